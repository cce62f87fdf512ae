// Stand-in for the Minecraft server's API: only what the plug-in calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * A chest block's state. Its 27-slot inventory stays with the block.
 */
public class Chest implements BlockState, InventoryHolder {

    private final Block block;
    private final Inventory inventory = new Inventory(this, 27);

    public Chest(Block block) {
        this.block = block;
    }

    @Override
    public Location getLocation() { return block.getLocation(); }

    @Override
    public Inventory getInventory() { return inventory; }
}
