// Stand-in for the Paper API: only the main hand is held.
package org.bukkit.inventory;

public class PlayerInventory {

    private ItemStack itemInMainHand;

    /**
     * Null until set, whereas Paper returns an air stack.
     */
    public ItemStack getItemInMainHand() {
        return itemInMainHand;
    }

    public void setItemInMainHand(ItemStack item) {
        itemInMainHand = item;
    }
}
