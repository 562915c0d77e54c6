// Stand-in for the Paper API: the materials that config.yml and the console name.
package org.bukkit;

/**
 * Far fewer values than Paper's Material.
 */
public enum Material {
    STONE, COBBLESTONE, COAL_ORE, IRON_ORE, GOLD_ORE, DIAMOND_ORE,
    DIRT, GRASS_BLOCK, SAND, GRAVEL, CLAY,
    OAK_LOG, BIRCH_LOG, SPRUCE_LOG, JUNGLE_LOG,
    WOODEN_SWORD, STONE_SWORD, IRON_SWORD, GOLDEN_SWORD, DIAMOND_SWORD, NETHERITE_SWORD,
    WOODEN_AXE, STONE_AXE, IRON_AXE, GOLDEN_AXE, DIAMOND_AXE, NETHERITE_AXE,
    COD, SALMON, TROPICAL_FISH, PUFFERFISH;

    /** Null when no material has exactly this name. */
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) return material;
        }
        return null;
    }
}
