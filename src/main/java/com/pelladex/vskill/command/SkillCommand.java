/*
 * Shows the sending player their own level, current exp and exp needed for the next level in each
 * of seven skills, filled into the configured "showLevels" message template. Console and other
 * non-player senders get a refusal instead. Each skill is read from the plugin as a two-element
 * array, and the requirement is computed from the level just read, so the three numbers for a
 * skill come from one lookup. Arguments and label are ignored.
 */
package com.pelladex.vskill.command;

import com.pelladex.vskill.VSkill;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SkillCommand implements CommandExecutor {

    /**
     * Plugin instance that supplies the per-skill stores, the exp curve and the message templates.
     */
    private final VSkill plugin;

    public SkillCommand(VSkill plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Stats are keyed by the player's UUID, so a sender that is not a Player cannot be looked
        // up; returning true marks the command as handled, so Bukkit does not also print the usage
        // text.
        if (!(sender instanceof Player)) {
            sender.sendMessage("This command should be executed by players only.");
            return true;
        }

        Player player = (Player) sender;

        // Index 0 holds the level and index 1 the exp gained toward the next level; every skill
        // below uses the same layout.
        int[] miningLevelAndXP = plugin.getPlayerMiningLevelAndExp(player.getUniqueId());
        int miningLevel = miningLevelAndXP[0];
        int miningExp = miningLevelAndXP[1];
        // The requirement depends only on the level, so a player at level 3 with 40 exp sees 40
        // against whatever getRequiredExpToNextLevel(3) returns.
        int miningExpRequiredForNextLevel = plugin.getRequiredExpToNextLevel(miningLevel);

        int[] excavationLevelAndXP = plugin.getPlayerExcavationLevelAndExp(player.getUniqueId());
        int excavationLevel = excavationLevelAndXP[0];
        int excavationExp = excavationLevelAndXP[1];
        int excavationExpRequiredForNextLevel = plugin.getRequiredExpToNextLevel(excavationLevel);

        int[] woodCuttingLevelAndXP = plugin.getPlayerWoodCuttingLevelAndExp(player.getUniqueId());
        int woodCuttingLevel = woodCuttingLevelAndXP[0];
        int woodCuttingExp = woodCuttingLevelAndXP[1];
        int woodCuttingExpRequiredForNextLevel = plugin.getRequiredExpToNextLevel(woodCuttingLevel);

        int[] huntLevelAndXP = plugin.getPlayerHuntLevelAndExp(player.getUniqueId());
        int huntLevel = huntLevelAndXP[0];
        int huntExp = huntLevelAndXP[1];
        int huntExpRequiredForNextLevel = plugin.getRequiredExpToNextLevel(huntLevel);

        int[] fishingLevelAndXP = plugin.getPlayerFishingLevelAndExp(player.getUniqueId());
        int fishingLevel = fishingLevelAndXP[0];
        int fishingExp = fishingLevelAndXP[1];
        int fishingExpRequiredForNextLevel = plugin.getRequiredExpToNextLevel(fishingLevel);

        int[] swordFightingAndXP = plugin.getPlayerSwordFightingLevelAndExp(player.getUniqueId());
        int swordFightingLevel = swordFightingAndXP[0];
        int swordFightingExp = swordFightingAndXP[1];
        int swordFightingExpRequiredForNextLevel = plugin.getRequiredExpToNextLevel(swordFightingLevel);

        int[] axeFightingAndXP = plugin.getPlayerAxeFightingLevelAndExp(player.getUniqueId());
        int axeFightingLevel = axeFightingAndXP[0];
        int axeFightingExp = axeFightingAndXP[1];
        int axeFightingExpRequiredForNextLevel = plugin.getRequiredExpToNextLevel(axeFightingLevel);

        // Each placeholder is substituted in turn with String.replace, which replaces every
        // occurrence and leaves the text untouched when a placeholder is absent, so the template
        // may use any subset of these keys in any order.
        player.sendMessage(
            plugin.getConfigMessage("showLevels")
                .replace("{player}", player.getName())
                .replace("{mining_level}", String.valueOf(miningLevel))
                .replace("{mining_current_xp}", String.valueOf(miningExp))
                .replace("{mining_required_xp}", String.valueOf(miningExpRequiredForNextLevel))
                .replace("{excavation_level}", String.valueOf(excavationLevel))
                .replace("{excavation_current_xp}", String.valueOf(excavationExp))
                .replace("{excavation_required_xp}", String.valueOf(excavationExpRequiredForNextLevel))
                .replace("{wood_cutting_level}", String.valueOf(woodCuttingLevel))
                .replace("{wood_cutting_current_xp}", String.valueOf(woodCuttingExp))
                .replace("{wood_cutting_required_xp}", String.valueOf(woodCuttingExpRequiredForNextLevel))
                .replace("{hunt_level}", String.valueOf(huntLevel))
                .replace("{hunt_current_xp}", String.valueOf(huntExp))
                .replace("{hunt_required_xp}", String.valueOf(huntExpRequiredForNextLevel))
                .replace("{fishing_level}", String.valueOf(fishingLevel))
                .replace("{fishing_current_xp}", String.valueOf(fishingExp))
                .replace("{fishing_required_xp}", String.valueOf(fishingExpRequiredForNextLevel))
                .replace("{sword_fighting_level}", String.valueOf(swordFightingLevel))
                .replace("{sword_fighting_current_xp}", String.valueOf(swordFightingExp))
                .replace("{sword_fighting_required_xp}", String.valueOf(swordFightingExpRequiredForNextLevel))
                .replace("{axe_fighting_level}", String.valueOf(axeFightingLevel))
                .replace("{axe_fighting_current_xp}", String.valueOf(axeFightingExp))
                .replace("{axe_fighting_required_xp}", String.valueOf(axeFightingExpRequiredForNextLevel))
        );

        // Returning true on success as well keeps Bukkit from showing the usage message.
        return true;
    }

}
