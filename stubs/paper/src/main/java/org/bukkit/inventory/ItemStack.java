// Stand-in for the Paper API: getItemMeta hands out a copy, which shows on the stack once set again.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /**
     * Never null, unlike Paper for air.
     */
    public ItemMeta getItemMeta() {
        ItemMeta copy = new ItemMeta();
        copy.lore(meta.lore());
        return copy;
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta;
    }
}
