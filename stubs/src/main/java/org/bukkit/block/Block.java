// Stand-in for the Minecraft server's API: only what the plug-in calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * One block of a world. A world has one biome: PLAINS in the overworld, NETHER_WASTES in the
 * Nether.
 */
public class Block {

    private final Location location;
    private Material type;
    private Chest chest;

    public Block(Location location, Material type) {
        this.location = location;
        this.type = type;
    }

    public Location getLocation() { return location; }
    public Material getType() { return type; }

    /**
     * Nothing here falls or flows, so applyPhysics changes nothing. A chest block gets a new, empty
     * chest.
     */
    public void setType(Material type, boolean applyPhysics) {
        this.type = type;
        chest = type == Material.CHEST ? new Chest(this) : null;
        location.getWorld().getChangedBlocks().put(location, this);
    }

    public boolean isLiquid() {
        return type == Material.WATER || type == Material.LAVA;
    }

    public boolean isPassable() {
        return type == Material.AIR || isLiquid();
    }

    public Biome getBiome() {
        return location.getWorld().getEnvironment() == World.Environment.NETHER ? Biome.NETHER_WASTES : Biome.PLAINS;
    }

    public BlockState getState() {
        return chest != null ? chest : () -> location;
    }
}
