// Stand-in for the Minecraft server's API: only what the plug-in calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Piglin;

/**
 * An in-memory world over flat terrain. It keeps the blocks set in it and the entities spawned in
 * it.
 */
public class World {

    public enum Environment { NORMAL, NETHER }

    private final String name;
    private final Environment environment;
    private final Map<Location, Block> changedBlocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() { return name; }
    public Environment getEnvironment() { return environment; }
    public List<Entity> getEntities() { return entities; }

    /**
     * Every block that was set, by its location. Block.setType records itself here.
     */
    public Map<Location, Block> getChangedBlocks() { return changedBlocks; }

    public Block getBlockAt(int x, int y, int z) {
        Location location = new Location(this, x, y, z);
        Block block = changedBlocks.get(location);
        return block != null ? block : new Block(location, terrainAt(y));
    }

    // The overworld has grass at y 63 over dirt and stone; the Nether a netherrack floor up to y 31.
    private Material terrainAt(int y) {
        if (environment == Environment.NETHER) return y <= 31 ? Material.NETHERRACK : Material.AIR;
        if (y > 63) return Material.AIR;
        if (y == 63) return Material.GRASS_BLOCK;
        return y >= 60 ? Material.DIRT : Material.STONE;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = type == EntityType.PIGLIN ? new Piglin() : new Entity(type);
        entities.add(entity);
        return entity;
    }
}
