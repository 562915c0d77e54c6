// Stand-in for the Paper API: a dropped item entity.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class Item extends Entity {

    private final ItemStack itemStack;

    public Item(ItemStack itemStack) {
        super(EntityType.ITEM);
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }
}
