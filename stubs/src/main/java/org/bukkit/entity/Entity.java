// Stand-in for the Minecraft server's API: only what the plug-in calls.
package org.bukkit.entity;

public class Entity {

    private final EntityType type;

    public Entity(EntityType type) {
        this.type = type;
    }

    public EntityType getType() { return type; }
}
