package com.yourname.ruinedstructures999;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Piglin;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockCanBuildEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/**
 * Each test loads the plug-in from plugin.yml through the stand-in host, as a server does, and
 * plays its jobs with console lines.
 */
class RuinedStructures999Test {

    /**
     * JUnit gives each test a new empty folder, and Host treats it as the server root, so
     * config.yml goes under plugins/ inside it.
     */
    @TempDir
    File dir;
    /**
     * Every Host a test starts writes here; run resets it so each call returns only its own lines.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Host host;
    private RuinedStructures999 plugin;

    // Both structures spawn on every new chunk.
    private static String config(String disabledWorlds, String towerBiomes) {
        // Both arguments are pasted raw into YAML flow lists, so an empty string gives an empty
        // list and "world" gives a one-item list.
        return "disabled-worlds: [" + disabledWorlds + "]\nstructures:\n"
            + "  piglin_village:\n    spawn-chance-per-chunk: 1.0\n"
            + "  collapsed_watchtower:\n    spawn-chance-per-chunk: 1.0\n    allowed-biomes: [" + towerBiomes + "]\n";
    }

    private void writeConfig(String text) throws Exception {
        File file = new File(dir, "plugins/RuinedStructures999/config.yml");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private void start(String configText) throws Exception {
        if (configText != null) writeConfig(configText);
        // Each call builds a new Host, and with it a new Server set into Bukkit, so listeners and
        // loaded chunks from an earlier start are dropped; with null, whatever config.yml the
        // folder already holds is left alone.
        host = new Host(dir, new PrintStream(output, true));
        // The test class loader is what finds plugin.yml and the main class.
        plugin = (RuinedStructures999) host.load(getClass().getClassLoader());
    }

    private String run(String... lines) {
        output.reset();
        for (String line : lines) host.run(line);
        return output.toString();
    }

    /**
     * Only blocks set through setType are counted; untouched flat terrain never enters the changed
     * map.
     */
    private long count(String world, Material type) {
        return host.getWorld(world).getChangedBlocks().values().stream().filter(b -> b.getType() == type).count();
    }

    private Inventory chestAt(int x, int y, int z) {
        // Throws ClassCastException where no chest stands, since the state of any other block is
        // not a Chest.
        return ((Chest) host.getWorld("world").getBlockAt(x, y, z).getState()).getInventory();
    }

    @Test
    void enableWritesTheConfigOnceAndRegistersEnabledStructures() throws Exception {
        start(null);
        assertTrue(new File(dir, "plugins/RuinedStructures999/config.yml").isFile());
        assertEquals(Set.of("piglin_village", "collapsed_watchtower"), plugin.getStructures().keySet());

        // A config already in the data folder is kept, and a disabled structure is not registered.
        start("structures:\n  piglin_village:\n    enabled: false\n");
        // config.yml exists from the first start, so this text is kept; the tower, which it does
        // not mention, still registers.
        assertEquals(Set.of("collapsed_watchtower"), plugin.getStructures().keySet());
        assertTrue(run("op", "/spawnstructure piglin_village").contains("Structure not found: piglin_village"));
    }

    @Test
    void spawnStructureBuildsAtThePlayersFeet() throws Exception {
        start(null);
        assertTrue(run("op", "tp world_nether 0 32 0", "/spawnstructure piglin_village")
            .contains("Force-spawned structure: piglin_village at your location."));
        World nether = host.getWorld("world_nether");
        // Block 0,31,0 was netherrack, the top of the Nether floor, so blackstone or soul sand
        // there shows the village was built under the player's feet.
        assertTrue(Set.of(Material.BLACKSTONE, Material.SOUL_SAND).contains(nether.getBlockAt(0, 31, 0).getType()));
        assertFalse(nether.getEntities().isEmpty());
        for (Entity entity : nether.getEntities()) {
            // Entities that are not piglins pass; every Piglin must be immune to zombification.
            assertTrue(!(entity instanceof Piglin piglin) || piglin.isImmuneToZombification());
        }
        // Houses never overlap, so no later house clears the chest of a big one before it.
        for (int i = 1; i <= 20; i++) run("tp world_nether " + i * 200 + " 32 0", "/spawnstructure piglin_village");
        // Twenty more villages 200 blocks apart along x; the check needs exactly one chest for
        // each brute over all 21.
        assertEquals(nether.getEntities().stream().filter(e -> e.getType() == EntityType.PIGLIN_BRUTE).count(),
            count("world_nether", Material.CHEST));

        run("tp world 0 64 0", "/spawnstructure collapsed_watchtower");
        World world = host.getWorld("world");
        // The tower puts its chest at its base, which is the player's location, 0 64 0.
        assertEquals("collapsed_watchtower", plugin.getStructureTypeForChest(new Location(world, 0, 64, 0)));
        // 2,64,2 is a corner of the 5 by 5 wall ring and every wall column is at least three
        // blocks tall, so its bottom block is always stone.
        assertTrue(Set.of(Material.COBBLESTONE, Material.MOSSY_COBBLESTONE).contains(world.getBlockAt(2, 64, 2).getType()));
    }

    @Test
    void spawnStructureRefusesAndExplains() throws Exception {
        start(null);
        // The player is not op yet, so this is refused.
        assertTrue(run("/spawnstructure piglin_village").contains("You don't have permission"));
        assertTrue(run("op", "/spawnstructure").contains("Usage: /spawnstructure <name>"));
        // The op from the previous call still holds, so this gets as far as the name lookup.
        assertTrue(run("/spawnstructure castle").contains("Structure not found: castle"));
        // The console gets no reply and nothing is built.
        assertEquals("", run("spawnstructure collapsed_watchtower"));
        assertTrue(host.getWorld("world").getChangedBlocks().isEmpty());
    }

    @Test
    void reloadAppliesTheEditedConfigToLaterChunks() throws Exception {
        start(config("", ""));
        // The edited file is not read until reload, so chunk 0 0 still gets a tower under the old
        // config.
        writeConfig(config("world", ""));
        run("chunk 0 0");
        assertEquals(1, count("world", Material.CHEST));

        assertTrue(run("/rs999 reload").contains("You don't have permission"));
        assertTrue(run("/rs999").contains("/rs999 reload"));
        // Only here does the player become op.
        assertTrue(run("op", "/rs999 reload").contains("config reloaded"));
        run("chunk 1 1");
        // After reload the world is disabled, so chunk 1 1 adds no second chest.
        assertEquals(1, count("world", Material.CHEST));
    }

    @Test
    void newChunksGetTheStructureOfTheirWorld() throws Exception {
        // An unknown biome name is dropped, which leaves every biome allowed.
        start(config("", "no_such_biome"));
        assertTrue(run("chunk 0 0").contains("Loading new chunk"));
        // Traced through the tower: chunk 0 0 gives x and z 8, the scan meets grass at y 63, so
        // the chest sits at y 64.
        assertEquals("collapsed_watchtower", plugin.getStructureTypeForChest(new Location(host.getWorld("world"), 8, 64, 8)));
        assertTrue(host.getWorld("world").getEntities().isEmpty());

        // Chunk 0 0 of the Nether is new too, since Host keys loaded chunks by world name as well.
        run("tp world_nether 0 32 0", "chunk 0 0");
        assertTrue(host.getWorld("world_nether").getEntities().stream().anyMatch(e -> e.getType() == EntityType.PIGLIN));
        // The tower refuses any world that is not the overworld, so the Nether gets no
        // cobblestone.
        assertEquals(0, count("world_nether", Material.COBBLESTONE) + count("world_nether", Material.MOSSY_COBBLESTONE));
    }

    @Test
    void noSpawnForOldChunksDisabledWorldsExcludedBiomesOrAVeto() throws Exception {
        start(config("world", ""));
        run("chunk 0 0", "tp world_nether 0 32 0", "chunk 2 2");
        // world is disabled, so chunk 0 0 there changes no block even though both structures spawn
        // on every new chunk.
        assertTrue(host.getWorld("world").getChangedBlocks().isEmpty());
        int piglins = host.getWorld("world_nether").getEntities().size();
        assertTrue(piglins > 0);
        run("chunk 2 2");
        // Chunk 2 2 is loaded a second time and is no longer new, so no more entities appear.
        assertEquals(piglins, host.getWorld("world_nether").getEntities().size());

        // This listener vetoes every BlockCanBuildEvent; chunk 3 3 is new, yet it must add no
        // entities.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void veto(BlockCanBuildEvent event) {
                event.setBuildable(false);
            }
        }, plugin);
        run("chunk 3 3");
        assertEquals(piglins, host.getWorld("world_nether").getEntities().size());

        // Biome names are read in any case.
        start(config("", "nether_wastes"));
        // The new Host drops the veto listener; overworld blocks report PLAINS here, so a tower
        // limited to nether_wastes finds no spot.
        run("chunk 0 0");
        assertTrue(host.getWorld("world").getChangedBlocks().isEmpty());
    }

    @Test
    void aRegisteredEmptyChestIsFilledFromItsPoolOnlyOnce() throws Exception {
        start(null);
        // open fires InventoryOpenEvent before printing, so the loot is already in place when the
        // slots are read below.
        run("op", "/spawnstructure collapsed_watchtower", "open 0 64 0");
        Inventory inventory = chestAt(0, 64, 0);
        int stacks = 0;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            stacks++;
            assertTrue(Set.of(Material.ARROW, Material.BOW, Material.IRON_INGOT, Material.COBBLESTONE, Material.ROTTEN_FLESH)
                .contains(item.getType()));
        }
        assertTrue(stacks >= 2 && stacks <= 4);
        inventory.clear();
        run("open 0 64 0");
        // Reopening the emptied chest must not refill it, so a chest is filled once at most.
        assertTrue(inventory.isEmpty());

        // A chest that no structure registered, and a registered one that already holds items.
        Block plain = host.getWorld("world").getBlockAt(20, 64, 20);
        // A chest set directly is never registered with the plug-in.
        plain.setType(Material.CHEST, false);
        run("open 20 64 20");
        assertTrue(chestAt(20, 64, 20).isEmpty());
        assertNull(plugin.getStructureTypeForChest(plain.getLocation()));

        run("tp world 40 64 40", "/spawnstructure collapsed_watchtower");
        chestAt(40, 64, 40).setItem(0, new ItemStack(Material.BOW));
        // endsWith shows the bow is the only slot printed, so nothing was added to a chest that
        // already held an item.
        assertTrue(run("open 40 64 40").endsWith("Chest contents:\n  slot 0: BOW x1\n"));
    }
}
