// Stand-in for the Paper API: the entity types that config.yml and the console name.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ITEM, COW, PIG, SHEEP, CHICKEN, RABBIT, ZOMBIE, SKELETON, SPIDER, CREEPER;

    /** Matches the entity's lower-case name in any case; null when unknown. */
    public static EntityType fromName(String name) {
        for (EntityType type : values()) {
            if (type.name().equalsIgnoreCase(name)) return type;
        }
        return null;
    }
}
