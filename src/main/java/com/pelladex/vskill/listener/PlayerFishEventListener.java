/*
 * On a fish-catch event, gives the caught item a random weight in its lore and awards fishing exp
 * from the plugin's per-fish table plus a bonus based on that weight. It uses the same level
 * rollover as the block listener. Catches that are not items, or whose material has no entry in
 * the table, are ignored.
 */
package com.pelladex.vskill.listener;

import com.pelladex.vskill.VSkill;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PlayerFishEventListener implements Listener {

    private VSkill plugin;

    public PlayerFishEventListener(VSkill plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerFishEvent(PlayerFishEvent event) {
        // Each numbered info line marks which exit or step the handler reached.
        plugin.getLogger().info("onPlayerFishEvent");

        // Other states, such as casting, reeling in an empty hook or hooking an entity, leave the
        // event alone.
        if (event.getState() != PlayerFishEvent.State.CAUGHT_FISH) {
            plugin.getLogger().info("onPlayerFishEvent:1");
            return;
        }

        if(!(event.getCaught() instanceof Item)) {
            plugin.getLogger().info("onPlayerFishEvent:2");
            return;
        }


        Item caughtItem = (Item) event.getCaught();
        ItemStack itemStack = caughtItem.getItemStack();
        Material fish = itemStack.getType();


        Player player = event.getPlayer();
        if (!plugin.getFishingExpByFish().containsKey(fish))
        {
            plugin.getLogger().info("onPlayerFishEvent:3");
            return;
        }

        // FISH

        Random random = new Random();

        int minWeight = 1;
        int maxWeight = plugin.getIntConfigValue("fish.maxWeight", 300);

        // nextInt(maxWeight) yields 0 to maxWeight-1, so weights run from 1 to maxWeight kg
        // inclusive, which is 1 to 300 with the default; the configured value must be positive or
        // nextInt throws.
        int fishWeight = random.nextInt(maxWeight) + minWeight;

        ItemMeta meta = itemStack.getItemMeta();
        List<Component> lore;

        // Any existing lore is kept, and the weight line is appended after it.
        if (meta.hasLore()) {
            lore = meta.lore();
        } else {
            lore = new ArrayList<>();
        }

        lore.add(Component.text().append(Component.text("Weight: ").color(NamedTextColor.GOLD)).decoration(TextDecoration.ITALIC, false).append(Component.text(fishWeight + "kg").color(NamedTextColor.WHITE)).decoration(TextDecoration.ITALIC, false).build());

        meta.lore(lore);
        itemStack.setItemMeta(meta);

        // EXP

        UUID playerUUID = player.getUniqueId();
        // Integer division gives one bonus point per full 4 kg: a 203 kg fish adds 50 to the table
        // amount, while a 3 kg fish adds nothing.
        int xpGained = plugin.getFishingExpByFish().get(fish) + fishWeight / 4;

        int[] playerData = plugin.getPlayerFishingLevelAndExp(playerUUID);
        int playerLevel = playerData[0];
        int playerExp = playerData[1];

        int newPlayerLevel = playerLevel;
        int newPlayerExp = playerExp + xpGained;
        int expForNextLevel = plugin.getRequiredExpToNextLevel(playerLevel);

        // Same rollover as for mining: exp beyond each level's requirement carries into the next
        // level, and only the final level is announced.
        while (newPlayerExp >= expForNextLevel) {
            newPlayerExp -= expForNextLevel;
            newPlayerLevel++;
            expForNextLevel = plugin.getRequiredExpToNextLevel(newPlayerLevel);
        }

        plugin.getLogger().info("onPlayerFishEvent:4");
        plugin.setPlayerFishingLevel(playerUUID, newPlayerLevel, newPlayerExp);

        if (newPlayerLevel != playerLevel) {
            player.sendMessage(plugin.getConfigMessage("levelUp")
                .replace("{level}", String.valueOf(newPlayerLevel))
                .replace("{skill}", "fishing")
            );
        }
    }

}
