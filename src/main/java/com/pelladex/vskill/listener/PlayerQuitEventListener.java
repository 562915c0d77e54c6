package com.pelladex.vskill.listener;

import com.pelladex.vskill.VSkill;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitEventListener implements Listener {

    private final VSkill plugin;

    public PlayerQuitEventListener(VSkill plugin) {
        this.plugin = plugin;
    }

    /**
     * Saves the player's levels and drops them from memory once they are saved.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // After this, the getters report 0 and 0 for the player until they join again.
        plugin.persistPlayerData(event.getPlayer().getUniqueId(), true);
    }

}
