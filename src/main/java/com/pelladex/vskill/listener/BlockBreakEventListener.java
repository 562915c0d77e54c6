/*
 * Awards skill exp when a survival-mode player breaks a block whose type appears in one of the
 * plugin's mining, excavation or wood cutting exp tables. The handler picks a single skill by
 * checking the tables in that order. The matching helper then adds the table's exp, rolls it over
 * into as many levels as it covers, stores the result and announces any level change. The three
 * helpers share the same level-up arithmetic and differ only in the table, store and skill name
 * they use.
 */
package com.pelladex.vskill.listener;

import com.pelladex.vskill.VSkill;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class BlockBreakEventListener implements Listener {

    private final VSkill plugin;

    public BlockBreakEventListener(VSkill plugin) {
        this.plugin = plugin;
    }

    /**
     * ignoreCancelled skips breaks that another listener has already cancelled, so no exp is given
     * for blocks that stay in place.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBlockBreakEvent(BlockBreakEvent event) {
        Player player = event.getPlayer();

        // Creative, adventure and spectator breaks earn nothing.
        if (player.getGameMode() != GameMode.SURVIVAL) {
            return;
        }

        Material blockType = event.getBlock().getType();

        // The else-if chain means a block type listed in several tables only ever feeds the first
        // match: mining is checked before excavation, and excavation before wood cutting.
        if (plugin.getMiningExpByBlock().containsKey(blockType)) {
            giveMiningExpToPlayer(player, blockType);
        } else if (plugin.getExcavationExpByBlock().containsKey(blockType)) {
            giveExcavationExpToPlayer(player, blockType);
        } else if (plugin.getWoodCuttingExpByBlock().containsKey(blockType)) {
            giveWoodCuttingExpToPlayer(player, blockType);
        }
    }
    
    private void giveMiningExpToPlayer(Player player, Material blockType) {
        UUID playerUUID = player.getUniqueId();
        // The handler only calls this after containsKey succeeded on the same table, so get
        // returns the amount configured for this block.
        int xpGained = plugin.getMiningExpByBlock().get(blockType);

        int[] playerData = plugin.getPlayerMiningLevelAndExp(playerUUID);
        int playerLevel = playerData[0];
        int playerExp = playerData[1];

        int newPlayerLevel = playerLevel;
        int newPlayerExp = playerExp + xpGained;
        int expForNextLevel = plugin.getRequiredExpToNextLevel(playerLevel);

        // Carries exp across several levels in one break. For example, at level 2 with 80 exp, a
        // gain of 50 gives 130; if level 2 needs 100, the loop leaves level 3 with 30 and then
        // compares 30 to the level-3 requirement. getRequiredExpToNextLevel must return a positive
        // value for each level reached, or the loop never ends.
        while (newPlayerExp >= expForNextLevel) {
            newPlayerExp -= expForNextLevel;
            newPlayerLevel++;
            expForNextLevel = plugin.getRequiredExpToNextLevel(newPlayerLevel);
        }

        // The stored exp is the remainder below the new level's requirement, which matches the
        // layout the read above returned.
        plugin.setPlayerMiningLevel(playerUUID, newPlayerLevel, newPlayerExp);

        // Sends one message per break, showing the final level even when several levels were
        // gained.
        if (newPlayerLevel != playerLevel) {
            player.sendMessage(plugin.getConfigMessage("levelUp")
                .replace("{level}", String.valueOf(newPlayerLevel))
                .replace("{skill}", "mining")
            );
        }
    }

    private void giveExcavationExpToPlayer(Player player, Material blockType) {
        UUID playerUUID = player.getUniqueId();
        int xpGained = plugin.getExcavationExpByBlock().get(blockType);

        int[] playerData = plugin.getPlayerExcavationLevelAndExp(playerUUID);
        int playerLevel = playerData[0];
        int playerExp = playerData[1];

        int newPlayerLevel = playerLevel;
        int newPlayerExp = playerExp + xpGained;
        int expForNextLevel = plugin.getRequiredExpToNextLevel(playerLevel);

        while (newPlayerExp >= expForNextLevel) {
            newPlayerExp -= expForNextLevel;
            newPlayerLevel++;
            expForNextLevel = plugin.getRequiredExpToNextLevel(newPlayerLevel);
        }

        plugin.setPlayerExcavationLevel(playerUUID, newPlayerLevel, newPlayerExp);

        if (newPlayerLevel != playerLevel) {
            player.sendMessage(plugin.getConfigMessage("levelUp")
                .replace("{level}", String.valueOf(newPlayerLevel))
                .replace("{skill}", "excavation")
            );
        }
    }

    private void giveWoodCuttingExpToPlayer(Player player, Material blockType) {
        UUID playerUUID = player.getUniqueId();
        int xpGained = plugin.getWoodCuttingExpByBlock().get(blockType);

        int[] playerData = plugin.getPlayerWoodCuttingLevelAndExp(playerUUID);
        int playerLevel = playerData[0];
        int playerExp = playerData[1];

        int newPlayerLevel = playerLevel;
        int newPlayerExp = playerExp + xpGained;
        int expForNextLevel = plugin.getRequiredExpToNextLevel(playerLevel);

        while (newPlayerExp >= expForNextLevel) {
            newPlayerExp -= expForNextLevel;
            newPlayerLevel++;
            expForNextLevel = plugin.getRequiredExpToNextLevel(newPlayerLevel);
        }

        plugin.setPlayerWoodCuttingLevel(playerUUID, newPlayerLevel, newPlayerExp);

        if (newPlayerLevel != playerLevel) {
            player.sendMessage(plugin.getConfigMessage("levelUp")
                .replace("{level}", String.valueOf(newPlayerLevel))
                .replace("{skill}", "wood cutting")
            );
        }
    }

}
