// Stand-in for the Paper API: an item's lore lines.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

public class ItemMeta {

    private List<Component> lore;

    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    /** A copy of the lore, or null when there is none. */
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void lore(List<Component> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }
}
