/*
 * Generates a Nether village of hollow nether-brick houses joined by paved paths, as one of the
 * plugin's Structure types. The spawning code first asks findValidSpawnLocation for a ground spot
 * in a chunk, then hands it to generate. That method lays a chain of houses, each offset from the
 * one placed before it and rejected if it is too close to any earlier house. Every house goes
 * through buildGenericHouse, which clears the space, builds floor, walls and roof, spawns piglins
 * and registers a chest for big houses. Finally each house gets an L-shaped path to its nearest
 * neighbour.
 */
package com.yourname.ruinedstructures999;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Piglin;

public class PiglinVillage extends RuinedStructures999.Structure {

    // Village layout defaults
    private static final int MIN_HOUSES = 3;
    private static final int MAX_HOUSES = 10;
    private static final int HOUSE_SIZE = 5;
    private static final int HOUSE_HEIGHT = 4;
    private static final int BIG_HOUSE_SIZE = 10;
    private static final int BIG_HOUSE_HEIGHT = 6;
    /**
     * Minimum straight-line distance between house base corners, compared squared (64) in
     * generate.
     */
    private static final int MIN_DISTANCE_BETWEEN_HOUSES = 8;
    
    private final Random rand = new Random();

    public PiglinVillage(String name, double spawnChance, Set<Biome> allowedBiomes) {
        super(name, spawnChance, allowedBiomes);
    }

    /**
     * Build a generic house at given base location with size, height, and optional loot.
     * Generates floor, walls, roof; adds piglins; optionally places a chest.
     */
    private void buildGenericHouse(World world, Location base, int size, int height, boolean hasChest) {
        int x0 = base.getBlockX();
        int y0 = base.getBlockY();
        int z0 = base.getBlockZ();

        // Clear the footprint with air from the floor level up to the roof level
        for (int x = 0; x < size; x++) {
            // The cleared box runs from y0-1 to y0+height, covering the floor layer, every wall
            // course and the roof layer, so no terrain is left inside the footprint.
            for (int y = -1; y <= height; y++) {
                for (int z = 0; z < size; z++) {
                    Block b = world.getBlockAt(x0 + x, y0 + y, z0 + z);
                    // Passing false skips physics updates, so neighbouring blocks are not updated
                    // while the house is assembled.
                    b.setType(Material.AIR, false);
                }
            }
        }

        // Floor randomized: 70% blackstone, 30% soul sand
        for (int x = 0; x < size; x++) {
            for (int z = 0; z < size; z++) {
                Block floor = world.getBlockAt(x0 + x, y0 - 1, z0 + z);
                floor.setType(rand.nextDouble() < 0.7 ? Material.BLACKSTONE : Material.SOUL_SAND, false);
            }
        }

        // Walls randomized: 50% nether bricks, 30% blackstone, 20% cracked nether bricks
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < size; x++) {
                for (int z = 0; z < size; z++) {
                    // Only perimeter cells get a wall block, leaving a hollow interior of (size-2)
                    // squared cells: 3x3 for a small house, 8x8 for a big one.
                    if (x == 0 || x == size - 1 || z == 0 || z == size - 1) {
                        double r = rand.nextDouble();
                        Material mat;
                        if (r < 0.5) mat = Material.NETHER_BRICKS;
                        else if (r < 0.8) mat = Material.BLACKSTONE;
                        else mat = Material.CRACKED_NETHER_BRICKS;

                        world.getBlockAt(x0 + x, y0 + y, z0 + z).setType(mat, false);
                    }
                }
            }
        }

        // Roof
        for (int x = -1; x <= size; x++) {
            // The roof runs from -1 to size on both axes, overhanging the walls by one block on
            // every side: a 7x7 slab for a 5-wide house.
            for (int z = -1; z <= size; z++) {
                world.getBlockAt(x0 + x, y0 + height, z0 + z).setType(Material.NETHER_BRICKS, false);
            }
        }

        // Spawn piglins inside the house
        Piglin p = (Piglin) world.spawnEntity(new Location(world, x0 + size / 2, y0, z0 + size / 2), EntityType.PIGLIN);
        // Without this flag a piglin outside the Nether turns into a zombified piglin, which
        // matters when the spawn command builds a village in another dimension.
        p.setImmuneToZombification(true);

        // Only big houses pass this test. For size 10, integer division puts the extra piglins at
        // (3,3) and (6,6) from the corner (10/3 = 3, 2*10/3 = 6), besides the one at the centre
        // (5,5).
        if (size > HOUSE_SIZE) {
            // For big houses spawn extra piglins
            p = (Piglin) world.spawnEntity(new Location(world, x0 + size / 3, y0, z0 + size / 3), EntityType.PIGLIN);
            p.setImmuneToZombification(true);

            p = (Piglin) world.spawnEntity(new Location(world, x0 + 2 * size / 3, y0, z0 + 2 * size / 3), EntityType.PIGLIN);
            p.setImmuneToZombification(true);
        }

        if (hasChest) {
            // Place a Piglin Brute guarding a chest
            world.spawnEntity(new Location(world, x0 + size / 2, y0, z0 + size / 2), EntityType.PIGLIN_BRUTE);
            // The chest sits one block in from the base corner, just inside the walls, at floor
            // height y0.
            Block chestBlock = world.getBlockAt(x0 + 1, y0, z0 + 1);
            chestBlock.setType(Material.CHEST, false);
            
            // The chest is registered under the structure name, which LootHandler later uses to
            // choose the loot pool. The static plugin field must already have been set by
            // onEnable.
            if (chestBlock.getState() instanceof Chest) {
                RuinedStructures999.plugin.addChest(chestBlock.getLocation(), this.getName());
            }
        }
    }

    private void buildHouse(World world, Location base) {
        buildGenericHouse(world, base, HOUSE_SIZE, HOUSE_HEIGHT, false);
    }

    private void buildBigHouse(World world, Location base) {
        // Big houses are the only ones built with a chest and a brute.
        buildGenericHouse(world, base, BIG_HOUSE_SIZE, BIG_HOUSE_HEIGHT, true);
    }

    @Override
    public Location findValidSpawnLocation(Chunk chunk) {
        World world = chunk.getWorld();
        // Outside the Nether no location is ever offered, so this structure spawns naturally only
        // there.
        if (world.getEnvironment() != World.Environment.NETHER) return null;

        // Scans the chunk's centre column downward from y=120 to y=11 and returns the first height
        // that passes every test. A failed test moves on to the next lower y instead of rejecting
        // the chunk.
        for (int y = 120; y > 10; y--) {
            int x = chunk.getX() * 16 + 8;
            int z = chunk.getZ() * 16 + 8;
            Block block = world.getBlockAt(x, y, z);
            Block blockAbove = world.getBlockAt(x, y + 1, z);
            Block blockBelow = world.getBlockAt(x, y - 1, z);

            if (block.getType() == Material.AIR && blockAbove.getType() == Material.AIR && !blockBelow.isPassable()) {
                int airCount = 0;
                // Counts air over the 11x11 square (121 cells) at the candidate height, centred on
                // the column; more than 25 is required, so cramped pockets are passed over.
                for (int dx = -5; dx <= 5; dx++) {
                    for (int dz = -5; dz <= 5; dz++) {
                        if (world.getBlockAt(x + dx, y, z + dz).getType() == Material.AIR) airCount++;
                    }
                }
                if (airCount > 25) {
                    // An empty allowed-biome set accepts any biome.
                    if (getAllowedBiomes().isEmpty() || getAllowedBiomes().contains(block.getBiome())) {
                        int touchingAir = 0;
                        if (world.getBlockAt(x + 1, y, z).isPassable()) touchingAir++;
                        if (world.getBlockAt(x - 1, y, z).isPassable()) touchingAir++;
                        if (world.getBlockAt(x, y, z + 1).isPassable()) touchingAir++;
                        if (world.getBlockAt(x, y, z - 1).isPassable()) touchingAir++;
                        if (world.getBlockAt(x, y + 1, z).isPassable()) touchingAir++;
                        if (world.getBlockAt(x, y - 1, z).isPassable()) touchingAir++;
                        // The block below was already required to be non-passable, so it never
                        // counts here. Reaching 5 of 6 therefore needs all four side neighbours
                        // and the block above to be passable.
                        if (touchingAir >= 5) {
                            // The returned base is the chunk's north-west corner at the found
                            // height, not the tested centre column, so the first house's corner
                            // lands there.
                            return new Location(world, chunk.getX() * 16, y, chunk.getZ() * 16);
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void generate(Location base) {
        World world = base.getWorld();
        int startX = base.getBlockX();
        int startY = base.getBlockY();
        int startZ = base.getBlockZ();

        // nextInt(8) gives 0 to 7, so a village aims for 3 to 10 houses; fewer are built if the
        // 200 placement attempts run out first.
        int houseCount = MIN_HOUSES + rand.nextInt(MAX_HOUSES - MIN_HOUSES + 1);

        // Keep track of house placements for path connections
        List<HouseInfo> houseInfos = new ArrayList<>();

        // Place the first house at the base location
        boolean firstBig = rand.nextDouble() < 0.25;
        // Each draw has a 25% chance of a big house with a chest; a big one fits beside fewer houses.
        int firstSize = firstBig ? BIG_HOUSE_SIZE : HOUSE_SIZE;
        Location firstLoc = new Location(world, startX, startY, startZ);
        houseInfos.add(new HouseInfo(firstLoc, firstSize, firstBig));
        // The first house is placed without any spacing test.
        buildGenericHouse(world, firstLoc, firstSize, firstBig ? BIG_HOUSE_HEIGHT : HOUSE_HEIGHT, firstBig);

        int attempts = 0;
        // Add remaining houses ensuring min distance
        while (houseInfos.size() < houseCount && attempts < 200) {
            attempts++;
            // Offset from the most recently placed house
            HouseInfo lastHouse = houseInfos.get(houseInfos.size() - 1);

            // Offsets are -8 to 7 on each axis from the last house added, so the village grows as
            // a wandering chain rather than around the base. Every house shares the base Y.
            int xOffset = rand.nextInt(16) - 8;
            int zOffset = rand.nextInt(16) - 8;
            int newX = lastHouse.location.getBlockX() + xOffset;
            int newZ = lastHouse.location.getBlockZ() + zOffset;
            int newY = startY;

            boolean isBig = rand.nextDouble() < 0.25;
            int size = isBig ? BIG_HOUSE_SIZE : HOUSE_SIZE;

            Location newLoc = new Location(world, newX, newY, newZ);

            // Check distance to other houses
            boolean tooClose = false;
            // Example: an existing big house at (0,0) with size 10 and a candidate at (8,1) are 65
            // apart squared, which clears the 64 limit. But 8 < 10 and 1 < 10 put the candidate's
            // corner inside the big footprint, so the candidate is rejected.
            for (HouseInfo hi : houseInfos) {
                // Base corners must be far enough apart, and the footprints must not overlap.
                if (newLoc.distanceSquared(hi.location) < (MIN_DISTANCE_BETWEEN_HOUSES * MIN_DISTANCE_BETWEEN_HOUSES)
                        || (newX < hi.location.getBlockX() + hi.size && hi.location.getBlockX() < newX + size
                            && newZ < hi.location.getBlockZ() + hi.size && hi.location.getBlockZ() < newZ + size)) {
                    tooClose = true;
                    break;
                }
            }

            // A rejected candidate still uses up one of the 200 attempts.
            if (tooClose) continue;

            houseInfos.add(new HouseInfo(newLoc, size, isBig));
            buildGenericHouse(world, newLoc, size, isBig ? BIG_HOUSE_HEIGHT : HOUSE_HEIGHT, isBig);
        }

        // Link each house to its nearest neighbour with a path
        if (houseInfos.size() > 1) {
            // Every house draws its own path to its nearest neighbour, so two houses that are each
            // other's nearest get two paths. The bend of each path depends on which house starts
            // it.
            for (int i = 0; i < houseInfos.size(); i++) {
                HouseInfo current = houseInfos.get(i);
                // Find the nearest other house
                HouseInfo nearest = null;
                double minDist = Double.MAX_VALUE;
                for (int j = 0; j < houseInfos.size(); j++) {
                    if (i == j) continue;
                    HouseInfo other = houseInfos.get(j);
                    // Distance is measured between base corners, not entrances; on ties the house
                    // earlier in the list wins.
                    double dist = current.location.distanceSquared(other.location);
                    if (dist < minDist) {
                        minDist = dist;
                        nearest = other;
                    }
                }

                if (nearest != null) {
                    connectHousesWithPath(world, current, nearest);
                }
            }
        }
    }

    /**
     * Placement record used for spacing checks and paths. The entrance is the midpoint of the
     * house's z0 edge, which is the wall row at base height.
     */
    private static class HouseInfo {
        Location location;
        int size;
        boolean isBig;
        Location entrance;

        public HouseInfo(Location location, int size, boolean isBig) {
            this.location = location;
            this.size = size;
            this.isBig = isBig;
            this.entrance = new Location(location.getWorld(), location.getBlockX() + size / 2, location.getBlockY(), location.getBlockZ());
        }
    }

    /**
     * Connect two houses with simple path blocks on the ground between their entrance points.
     */
    private void connectHousesWithPath(World world, HouseInfo h1, HouseInfo h2) {
        // Path from h1.entrance to h2.entrance
        Location start = h1.entrance;
        Location end = h2.entrance;

        int x1 = start.getBlockX();
        int z1 = start.getBlockZ();
        int x2 = end.getBlockX();
        int z2 = end.getBlockZ();
        // Paths are laid at the first house's floor level, one block below its base; the second
        // house's height is not used.
        int y = start.getBlockY() - 1;

        // Simple L-shaped path: along X first, then along Z
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int dz = -1; dz <= 1; dz++) {
                Block pathBlock = world.getBlockAt(x, y, z1 + dz);
                // Only air or liquid cells are paved, and only they get the two blocks above
                // cleared, so solid ground and house floors stay as they are.
                if (pathBlock.getType() == Material.AIR || pathBlock.isLiquid()) {
                    pathBlock.setType(Material.POLISHED_BLACKSTONE_BRICKS, false);
                    // Clear above for passage
                    world.getBlockAt(x, y + 1, z1 + dz).setType(Material.AIR, false);
                    world.getBlockAt(x, y + 2, z1 + dz).setType(Material.AIR, false);
                }
            }
        }
        for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
            for (int dx = -1; dx <= 1; dx++) {
                Block pathBlock = world.getBlockAt(x2 + dx, y, z);
                if (pathBlock.getType() == Material.AIR || pathBlock.isLiquid()) {
                    pathBlock.setType(Material.POLISHED_BLACKSTONE_BRICKS, false);
                    world.getBlockAt(x2 + dx, y + 1, z).setType(Material.AIR, false);
                    world.getBlockAt(x2 + dx, y + 2, z).setType(Material.AIR, false);
                }
            }
        }
    }
}
