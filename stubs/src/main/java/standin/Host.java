// Stand-in for the Minecraft server: loads the plug-in jar and plays its jobs from console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Two worlds, world and world_nether, and one player standing in world at 0, 64, 0. The player's
 * permissions are its operator status; the console has every permission.
 */
public class Host {

    private final File root;
    private final PrintStream out;
    private final Server server = new Server();
    private final Map<String, World> worlds = Map.of(
        "world", new World("world", World.Environment.NORMAL),
        "world_nether", new World("world_nether", World.Environment.NETHER));
    private final Set<String> loadedChunks = new HashSet<>();
    private final Console console = new Console();
    private final HostPlayer player = new HostPlayer();
    private JavaPlugin plugin;
    private Map<String, Map<String, Object>> commands;

    public Host(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(server);
        player.location = new Location(worlds.get("world"), 0, 64, 0);
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    /**
     * Loads the plug-in as a server does: reads plugin.yml through the loader, creates the main
     * class, gives it its name, its data folder plugins/name and the server, and enables it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        // Only name, main and commands are read from plugin.yml; a Bukkit server's loader also
        // requires a version and reads permissions and dependencies.
        String name = (String) description.get("name");
        commands = (Map<String, Map<String, Object>>) description.get("commands");
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(root, "plugins/" + name), server);
        // A Bukkit server calls onLoad before enabling a plug-in; this host goes straight to
        // onEnable.
        server.getPluginManager().enablePlugin(plugin);
        return plugin;
    }

    /**
     * Runs one console line. It returns false on stop.
     */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "" -> { }
            case "stop" -> { return false; }
            case "op" -> player.op = true;
            case "deop" -> player.op = false;
            case "tp" -> player.location = new Location(worlds.get(words[1]),
                Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            case "chunk" -> loadChunk(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            case "open" -> open(player.location.getWorld().getBlockAt(
                Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])));
            case "look" -> look(player.location.getWorld());
            default -> {
                boolean byPlayer = words[0].startsWith("/");
                String label = words[0].substring(byPlayer ? 1 : 0);
                String[] args = Arrays.copyOfRange(words, 1, words.length);
                if (!commands.containsKey(label)) {
                    out.println("Unknown command: " + label);
                } else if (!plugin.onCommand(byPlayer ? player : console, new Command(label), label, args)) {
                    out.println(String.valueOf(commands.get(label).get("usage")).replace("<command>", label));
                }
            }
        }
        return true;
    }

    // A chunk is new the first time it is loaded.
    private void loadChunk(int x, int z) {
        World world = player.location.getWorld();
        boolean isNew = loadedChunks.add(world.getName() + " " + x + " " + z);
        out.println("Loading " + (isNew ? "new " : "") + "chunk " + x + ", " + z + " of " + world.getName());
        server.getPluginManager().callEvent(new ChunkLoadEvent(new Chunk(world, x, z), isNew));
    }

    private void open(Block block) {
        if (!(block.getState() instanceof Chest chest)) {
            out.println("No chest there.");
            return;
        }
        // Only the inventory goes into the event; Bukkit's InventoryOpenEvent also carries the
        // player's view and can be cancelled to keep the chest shut.
        server.getPluginManager().callEvent(new InventoryOpenEvent(chest.getInventory()));
        Inventory inventory = chest.getInventory();
        out.println("Chest contents:");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) out.println("  slot " + slot + ": " + item.getType() + " x" + item.getAmount());
        }
    }

    private void look(World world) {
        Map<Material, Integer> blocks = new TreeMap<>();
        Map<String, Integer> entities = new TreeMap<>();
        for (Block block : world.getChangedBlocks().values()) {
            blocks.merge(block.getType(), 1, Integer::sum);
            Location l = block.getLocation();
            if (block.getType() == Material.CHEST) out.println("Chest at " + l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ());
        }
        for (Entity entity : world.getEntities()) entities.merge(entity.getType().name(), 1, Integer::sum);
        out.println("Blocks set in " + world.getName() + ": " + blocks);
        out.println("Entities: " + entities);
    }

    private class Console implements CommandSender {

        @Override
        public boolean hasPermission(String permission) { return true; }

        // Colour codes are left out of what is printed.
        @Override
        public void sendMessage(String message) { out.println(message.replaceAll("§.", "")); }
    }

    private class HostPlayer extends Console implements Player {

        private boolean op;
        private Location location;

        /**
         * Every permission node gets the same answer, granted only while op; on a Bukkit server a
         * permission can default to true for non-ops or be withheld from ops.
         */
        @Override
        public boolean hasPermission(String permission) { return op; }

        @Override
        public Location getLocation() { return location; }
    }

    /**
     * Starts with the plug-in jar's path and reads lines until stop or the end of input.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Host host = new Host(new File("."), System.out);
        host.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Host.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                if (!host.run(line)) break;
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
    }
}
