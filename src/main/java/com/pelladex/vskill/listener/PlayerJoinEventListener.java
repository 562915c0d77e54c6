/*
 * Resets a joining player's seven skills to level 0 with 0 exp, then asks the plugin to load their
 * saved data.
 */
package com.pelladex.vskill.listener;

import com.pelladex.vskill.VSkill;

import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinEventListener implements Listener {

    private final VSkill plugin;

    public PlayerJoinEventListener(VSkill plugin) {
       this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        UUID playerId = event.getPlayer().getUniqueId();

        plugin.setPlayerMiningLevel(playerId, 0, 0);
        plugin.setPlayerExcavationLevel(playerId, 0, 0);
        plugin.setPlayerWoodCuttingLevel(playerId, 0, 0);
        plugin.setPlayerFishingLevel(playerId, 0, 0);
        plugin.setPlayerHuntLevel(playerId, 0, 0);
        plugin.setPlayerSwordFighting(playerId, 0, 0);
        plugin.setPlayerAxeFighting(playerId, 0, 0);
        // Runs after the resets, so whatever it stores for this player takes precedence over the
        // zeros written above.
        plugin.loadPlayerData(playerId);
    }

}
