package com.yourname.ruinedstructures999;

import java.util.Random;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;

/**
 * A collapsed cobblestone watchtower with fallen rubble beside it and a chest inside.
 */
public class WatchTower extends RuinedStructures999.Structure {

    // Tower layout defaults
    /**
     * The tower is 5 by 5, centred on its base, so its walls stand 2 blocks from the centre.
     */
    private static final int HALF_SIZE = 2;
    private static final int MIN_WALL_HEIGHT = 3;
    private static final int MAX_WALL_HEIGHT = 9;
    private static final int RUBBLE_COUNT = 12;
    private static final int RUBBLE_RADIUS = 5;
    private static final double MOSSY_CHANCE = 0.3;

    private final Random rand = new Random();

    public WatchTower(String name, double spawnChance, Set<Biome> allowedBiomes) {
        super(name, spawnChance, allowedBiomes);
    }

    @Override
    public Location findValidSpawnLocation(Chunk chunk) {
        World world = chunk.getWorld();
        // Only overworld worlds can host the tower.
        if (world.getEnvironment() != World.Environment.NORMAL) return null;

        int x = chunk.getX() * 16 + 8;
        int z = chunk.getZ() * 16 + 8;
        // This scans the chunk's centre column downward from 255 to the first ground block.
        for (int y = 255; y > -64; y--) {
            Block ground = world.getBlockAt(x, y, z);
            if (ground.isPassable() || ground.isLiquid()) continue;

            // An empty biome set allows every biome.
            if (!getAllowedBiomes().isEmpty() && !getAllowedBiomes().contains(ground.getBiome())) return null;
            // The tower stands on the air block over the ground.
            return new Location(world, x, y + 1, z);
        }
        return null;
    }

    @Override
    public void generate(Location base) {
        World world = base.getWorld();
        int x0 = base.getBlockX();
        int y0 = base.getBlockY();
        int z0 = base.getBlockZ();

        // Hollow walls: each column breaks off at its own height, so the top is uneven.
        for (int dx = -HALF_SIZE; dx <= HALF_SIZE; dx++) {
            for (int dz = -HALF_SIZE; dz <= HALF_SIZE; dz++) {
                boolean wall = Math.abs(dx) == HALF_SIZE || Math.abs(dz) == HALF_SIZE;
                int height = wall ? MIN_WALL_HEIGHT + rand.nextInt(MAX_WALL_HEIGHT - MIN_WALL_HEIGHT + 1) : MAX_WALL_HEIGHT;
                for (int y = 0; y < height; y++) {
                    world.getBlockAt(x0 + dx, y0 + y, z0 + dz).setType(wall ? randomStone() : Material.AIR, false);
                }
            }
        }

        // The fallen stones lie on the ground around the tower, never inside it.
        for (int i = 0; i < RUBBLE_COUNT; i++) {
            int dx = rand.nextInt(2 * RUBBLE_RADIUS + 1) - RUBBLE_RADIUS;
            int dz = rand.nextInt(2 * RUBBLE_RADIUS + 1) - RUBBLE_RADIUS;
            if (Math.abs(dx) <= HALF_SIZE && Math.abs(dz) <= HALF_SIZE) continue;
            world.getBlockAt(x0 + dx, y0, z0 + dz).setType(randomStone(), false);
        }

        // The chest stands at the tower's centre, at ground level.
        Block chestBlock = world.getBlockAt(x0, y0, z0);
        chestBlock.setType(Material.CHEST, false);

        // Registration is what lets LootHandler fill this chest on its first open.
        if (chestBlock.getState() instanceof Chest) {
            RuinedStructures999.plugin.addChest(chestBlock.getLocation(), this.getName());
        }
    }

    private Material randomStone() {
        return rand.nextDouble() < MOSSY_CHANCE ? Material.MOSSY_COBBLESTONE : Material.COBBLESTONE;
    }
}
