/*
 * Fills chests placed by the structure generators with random loot the first time someone opens
 * them. On each inventory open the handler looks the chest's location up in the plugin's chest
 * registry and skips unknown, already filled or non-empty chests. Otherwise it builds a weighted
 * pool for the structure type and places 2 to 4 picks into random free slots. It then records the
 * location as looted, so later opens leave the contents alone.
 */
package com.yourname.ruinedstructures999;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class LootHandler implements Listener {

    private final RuinedStructures999 plugin;
    private final Random random = new Random();

    public LootHandler(RuinedStructures999 plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        // Inventories whose holder is not a Chest block state, such as player or entity
        // inventories, are ignored.
        if (!(event.getInventory().getHolder() instanceof Chest)) return;

        Chest chest = (Chest) event.getInventory().getHolder();
        Location loc = chest.getLocation();

        // Check if this chest belongs to one of our structures
        String structureType = plugin.getStructureTypeForChest(loc);
        // Unregistered chests return null and keep vanilla behaviour; the looted set stops a
        // registered chest from being refilled after it has been emptied.
        if (structureType == null || plugin.isChestLooted(loc)) return;

        // Skip chests that already contain items
        if (!chest.getInventory().isEmpty()) {
            // A non-empty chest is not marked looted, so it is checked again on the next open and
            // filled once it is found empty.
            return;
        }

        // Populate the chest
        fillChest(chest.getInventory(), structureType);

        // Mark as looted
        plugin.markChestAsLooted(loc);
        plugin.getLogger().info("Filled chest for structure '" + structureType + "' at " + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ());
    }

    private void fillChest(Inventory inventory, String structureType) {
        inventory.clear();
        // The pool is built once per chest, so each entry's stack amount is rolled once; picking
        // the same entry twice gives two stacks of equal size.
        Map<ItemStack, Integer> lootPool = getLootPool(structureType);

        // Simple loot table logic
        int itemsToPlace = 2 + random.nextInt(3); // 2-4 items

        // nextInt(3) gives 0 to 2, so 2 to 4 placements are tried; for example, a draw of 1 gives
        // 3.
        for (int i = 0; i < itemsToPlace; i++) {
            int slot = random.nextInt(inventory.getSize());
            int attempts = 0;
            // Up to 100 redraws look for an empty slot; if the last draw is still occupied, that
            // placement is skipped and fewer items land.
            while (inventory.getItem(slot) != null && attempts < 100) {
                slot = random.nextInt(inventory.getSize());
                attempts++;
            }

            if (inventory.getItem(slot) == null) {
                ItemStack item = getRandomItemFromPool(lootPool);
                if (item != null) {
                    inventory.setItem(slot, item);
                }
            }
        }
    }

    /**
     * Weights are relative, not percentages, and amounts are rolled here; arrows, for example, get
     * 5 + nextInt(11), so 5 to 15.
     */
    private Map<ItemStack, Integer> getLootPool(String structureType) {
        Map<ItemStack, Integer> pool = new HashMap<>();
        // Define loot tables with weights (higher is more common)
        if ("piglin_village".equals(structureType)) {
            pool.put(new ItemStack(Material.GOLD_INGOT, 1 + random.nextInt(3)), 20);
            pool.put(new ItemStack(Material.GILDED_BLACKSTONE, 1 + random.nextInt(2)), 15);
            pool.put(new ItemStack(Material.PORKCHOP, 1 + random.nextInt(4)), 10);
            pool.put(new ItemStack(Material.LEATHER, 1 + random.nextInt(3)), 10);
            pool.put(new ItemStack(Material.NETHER_WART, 1 + random.nextInt(2)), 5);
        } else if ("collapsed_watchtower".equals(structureType)) {
            pool.put(new ItemStack(Material.ARROW, 5 + random.nextInt(11)), 20);
            pool.put(new ItemStack(Material.BOW), 10);
            pool.put(new ItemStack(Material.IRON_INGOT, 1 + random.nextInt(3)), 15);
            pool.put(new ItemStack(Material.COBBLESTONE, 5 + random.nextInt(16)), 10);
            pool.put(new ItemStack(Material.ROTTEN_FLESH, 1 + random.nextInt(5)), 5);
        }
        return pool;
    }

    /**
     * Weighted pick by running sums. In the piglin pool the weights 20, 15, 10, 10 and 5 total 60,
     * so nextInt gives 0 to 59 and each entry owns a band as wide as its weight. Gold ingots
     * therefore come up 20 times in 60 in any HashMap order. An empty pool, as built for an
     * unrecognised type, makes nextInt(0) throw IllegalArgumentException.
     */
    private ItemStack getRandomItemFromPool(Map<ItemStack, Integer> pool) {
        int totalWeight = 0;
        for (int weight : pool.values()) {
            totalWeight += weight;
        }

        int randomValue = random.nextInt(totalWeight);
        int currentWeight = 0;

        for (Map.Entry<ItemStack, Integer> entry : pool.entrySet()) {
            currentWeight += entry.getValue();
            if (randomValue < currentWeight) {
                // The pool stack is cloned so each slot gets its own ItemStack rather than the
                // pool's instance.
                return entry.getKey().clone();
            }
        }
        return null;
    }
}
