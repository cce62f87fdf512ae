// Stand-in for the Minecraft server's API: only what the plug-in calls.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.Objects;

/**
 * Slots that hold no item are null.
 */
public class Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size) {
        this.holder = holder;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }

    public boolean isEmpty() {
        return Arrays.stream(items).allMatch(Objects::isNull);
    }

    public void clear() {
        Arrays.fill(items, null);
    }
}
