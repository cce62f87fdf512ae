/*
 * Plugin entry point that builds the configured structure types, registers the spawning and loot
 * listeners, and keeps an in-memory registry of structure chests. onEnable must run first. It sets
 * the static plugin reference that structure code uses to register chests, and it reads the config
 * that decides which structures exist. Structure is the abstract base each type extends, pairing a
 * location finder with a generator. The listener calls both on new chunks, while the
 * spawnstructure command calls generate directly at the player.
 */
package com.yourname.ruinedstructures999;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.block.Biome;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class RuinedStructures999 extends JavaPlugin {

    /**
     * Static handle set in onEnable; PiglinVillage reaches the chest registry through it, so it is
     * null until the plugin is enabled.
     */
    public static RuinedStructures999 plugin;
    /**
     * Keyed by lowercase structure name; filled once in onEnable and not rebuilt on reload.
     */
    private final Map<String, Structure> structures = new HashMap<>();
    private FileConfiguration config;

    // To track chests, their structure type, and whether they have been looted
    private final Map<Location, String> chestLocations = new HashMap<>();
    /**
     * Both chest collections live only in memory, so registrations and looted marks last as long
     * as this plugin instance. Lookups need a Location equal to the registered one: same world and
     * block coordinates.
     */
    private final Set<Location> lootedChests = new HashSet<>();

    @Override
    public void onEnable() {
        plugin = this;
        // saveDefaultConfig writes the bundled config only when none exists; getConfig then loads
        // it.
        saveDefaultConfig();
        config = getConfig();

        // Structures are built before the listeners are registered, so the spawning listener sees
        // the full set from its first chunk.
        registerStructures();

        getServer().getPluginManager().registerEvents(new StructureSpawningListener(this), this);
        getServer().getPluginManager().registerEvents(new LootHandler(this), this);

        getLogger().info("RuinedStructures999 enabled with " + structures.size() + " structures.");
    }

    private void registerStructures() {
        // A type is on unless its enabled flag is false. The chance default here is stored on the
        // Structure, but the spawning listener reads the chance from config itself with its own
        // default.
        if (config.getBoolean("structures.piglin_village.enabled", true)) {
            structures.put("piglin_village", new PiglinVillage(
                "piglin_village",
                config.getDouble("structures.piglin_village.spawn-chance-per-chunk", 0.14),
                getBiomesFromConfig("structures.piglin_village.allowed-biomes")
            ));
        }
        if (config.getBoolean("structures.collapsed_watchtower.enabled", true)) {
            structures.put("collapsed_watchtower", new WatchTower(
                "collapsed_watchtower",
                config.getDouble("structures.collapsed_watchtower.spawn-chance-per-chunk", 0.12),
                getBiomesFromConfig("structures.collapsed_watchtower.allowed-biomes")
            ));
        }
        // Add more structures here.
    }

    private Set<Biome> getBiomesFromConfig(String path) {
        Set<Biome> biomes = new HashSet<>();
        List<String> list = config.getStringList(path);
        for (String s : list) {
            try {
                // Names are upper-cased to match the constant names, and unknown names are
                // dropped. An empty or missing list yields an empty set, which the village treats
                // as any biome.
                biomes.add(Biome.valueOf(s.toUpperCase()));
            } catch (Exception ignored) {
                // Invalid biome string, ignore
            }
        }
        return biomes;
    }

    public Structure getStructure(String name) {
        // Case-insensitive because registration keys are lowercase; returns null for unknown
        // names.
        return structures.get(name.toLowerCase());
    }

    public Map<String, Structure> getStructures() {
        return structures;
    }

    /*
     * Chest and Loot Management
     */
    public void addChest(Location location, String structureType) {
        chestLocations.put(location, structureType);
    }

    public String getStructureTypeForChest(Location location) {
        return chestLocations.get(location);
    }

    public boolean isChestLooted(Location location) {
        return lootedChests.contains(location);
    }

    public void markChestAsLooted(Location location) {
        lootedChests.add(location);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("spawnstructure")) {
            if (!sender.hasPermission("ruinedstructures999.spawnstructure")) {
                sender.sendMessage("§cYou don't have permission to use this command.");
                return true;
            }

            if (args.length < 1) {
                sender.sendMessage("§eUsage: /spawnstructure <name>");
                return true;
            }

            String name = args[0].toLowerCase();
            Structure s = getStructure(name);
            if (s == null) {
                sender.sendMessage("§cStructure not found: " + name);
                return true;
            }

            // Only players can spawn a structure, at their own position; other senders get no
            // message, but the command still counts as handled.
            if (sender instanceof Player) {
                Player player = (Player) sender;
                Location loc = player.getLocation();
                // generate runs directly without findValidSpawnLocation, so the Nether and biome
                // checks do not apply.
                s.generate(loc);
                sender.sendMessage("§aForce-spawned structure: " + s.getName() + " at your location.");
                getLogger().info("Force-spawned structure " + s.getName() + " at " + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ());
            }
            return true;
        } else if (command.getName().equalsIgnoreCase("rs999") && args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            // reloadConfig refreshes values read through getConfig at use time, such as the
            // per-chunk chance and disabled worlds. The config field and the structure set built
            // in onEnable keep their earlier state.
            if (!sender.hasPermission("ruinedstructures999.reload")) {
                sender.sendMessage("§cYou don't have permission to use this command.");
                return true;
            }
            reloadConfig();
            sender.sendMessage("§aRuinedStructures999 config reloaded.");
            return true;
        }
        // Returning false makes Bukkit show the command's usage text.
        return false;
    }

    // Structure base class
    public static abstract class Structure {
        private final String name;
        private final double spawnChance;
        private final Set<Biome> allowedBiomes;

        public Structure(String name, double spawnChance, Set<Biome> allowedBiomes) {
            this.name = name;
            this.spawnChance = spawnChance;
            // A null biome set becomes empty, which PiglinVillage reads as no restriction.
            this.allowedBiomes = allowedBiomes != null ? allowedBiomes : new HashSet<>();
        }

        public String getName() { return name; }
        public Set<Biome> getAllowedBiomes() { return allowedBiomes; }
        public double getSpawnChance() { return spawnChance; }

        public abstract Location findValidSpawnLocation(Chunk chunk);
        public abstract void generate(Location loc);
    }
}
