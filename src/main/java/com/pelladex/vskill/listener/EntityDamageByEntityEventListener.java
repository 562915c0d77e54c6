/*
 * Turns a player's direct hit on an entity into skill exp. The main-hand item's material picks
 * sword or axe fighting exp, and the struck entity's type picks hunt exp, each from the plugin's
 * tables. Each award reads the player's level and exp for that skill from the plugin, adds the
 * table amount and rolls whole levels over using the plugin's per-level requirement. It then
 * writes the pair back and sends the configured levelUp message when the level changed. All player
 * data lives in the plugin object, and the listener keeps no state of its own.
 */
package com.pelladex.vskill.listener;

import com.pelladex.vskill.VSkill;

import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Gives sword or axe fighting exp for the weapon in the main hand, and hunt exp for the entity hit,
 * when a player hits an entity.
 */
public class EntityDamageByEntityEventListener implements Listener {

    /**
     * Source of the exp tables, the per-player level and exp pairs, the level curve and the
     * configured messages.
     */
    private final VSkill plugin;

    public EntityDamageByEntityEventListener(VSkill plugin) {
        this.plugin = plugin;
    }

    /**
     * With ignoreCancelled set, a hit that another listener has already cancelled earns nothing,
     * as the test's cancelled event confirms.
     */
    @EventHandler(ignoreCancelled = true)
    public void onEntityDamageByEntityEvent(EntityDamageByEntityEvent event) {
        // Only a player who is the damager counts, so damage dealt through another entity, such as
        // a projectile the player shot, earns no exp.
        if (!(event.getDamager() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getDamager();
        // An empty hand gives AIR, which no table lists, so such a hit can only earn hunt exp.
        Material weapon = player.getInventory().getItemInMainHand().getType();
        EntityType entityType = event.getEntity().getType();

        // Sword is checked first, so a material listed in both tables gives only sword exp, and
        // each hit earns at most one fighting skill.
        if (plugin.getFightingExpBySword().containsKey(weapon)) {
            giveSwordFightingExpToPlayer(player, weapon);
        } else if (plugin.getFightingExpByAxe().containsKey(weapon)) {
            giveAxeFightingExpToPlayer(player, weapon);
        }

        // Hunt exp does not depend on the weapon: a hit with an unlisted item still earns it when
        // the entity type is listed.
        if (plugin.getHuntExpByAnimal().containsKey(entityType)) {
            giveHuntExpToPlayer(player, entityType);
        }
    }

    /**
     * Same steps as mining in BlockBreakEventListener, but it reads and writes the sword fighting
     * data.
     */
    private void giveSwordFightingExpToPlayer(Player player, Material weapon) {
        UUID playerUUID = player.getUniqueId();
        int xpGained = plugin.getFightingExpBySword().get(weapon);

        // Index 0 is the level and index 1 the exp held toward the next level.
        int[] playerData = plugin.getPlayerSwordFightingLevelAndExp(playerUUID);
        int playerLevel = playerData[0];
        int playerExp = playerData[1];

        int newPlayerLevel = playerLevel;
        int newPlayerExp = playerExp + xpGained;
        int expForNextLevel = plugin.getRequiredExpToNextLevel(playerLevel);

        // Surplus carries over through as many levels as it covers. If levels 0, 1 and 2 need 272,
        // 300 and 330, as in the test, then 1000 exp from level 0 ends at level 3 with 98 left
        // over. The loop ends only while every level's requirement is positive.
        while (newPlayerExp >= expForNextLevel) {
            newPlayerExp -= expForNextLevel;
            newPlayerLevel++;
            expForNextLevel = plugin.getRequiredExpToNextLevel(newPlayerLevel);
        }

        plugin.setPlayerSwordFighting(playerUUID, newPlayerLevel, newPlayerExp);

        // Several levels gained in one hit send a single message that names only the final level.
        if (newPlayerLevel != playerLevel) {
            player.sendMessage(plugin.getConfigMessage("levelUp")
                .replace("{level}", String.valueOf(newPlayerLevel))
                .replace("{skill}", "sword fighting")
            );
        }
    }

    /**
     * Same steps as sword fighting, but it reads and writes the axe fighting data.
     */
    private void giveAxeFightingExpToPlayer(Player player, Material weapon) {
        UUID playerUUID = player.getUniqueId();
        int xpGained = plugin.getFightingExpByAxe().get(weapon);

        int[] playerData = plugin.getPlayerAxeFightingLevelAndExp(playerUUID);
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

        plugin.setPlayerAxeFighting(playerUUID, newPlayerLevel, newPlayerExp);

        if (newPlayerLevel != playerLevel) {
            player.sendMessage(plugin.getConfigMessage("levelUp")
                .replace("{level}", String.valueOf(newPlayerLevel))
                .replace("{skill}", "axe fighting")
            );
        }
    }

    /**
     * Same steps as sword fighting, but it reads and writes the hunt data.
     */
    private void giveHuntExpToPlayer(Player player, EntityType entityType) {
        UUID playerUUID = player.getUniqueId();
        int xpGained = plugin.getHuntExpByAnimal().get(entityType);

        int[] playerData = plugin.getPlayerHuntLevelAndExp(playerUUID);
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

        plugin.setPlayerHuntLevel(playerUUID, newPlayerLevel, newPlayerExp);

        if (newPlayerLevel != playerLevel) {
            player.sendMessage(plugin.getConfigMessage("levelUp")
                .replace("{level}", String.valueOf(newPlayerLevel))
                .replace("{skill}", "hunt")
            );
        }
    }

}
