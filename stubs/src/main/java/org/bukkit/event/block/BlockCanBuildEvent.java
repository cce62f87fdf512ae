// Stand-in for the Minecraft server's API: only what the plug-in calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.Event;

/**
 * Asks the listeners whether a block may be placed; any of them may veto it. Nothing here reads
 * the block or its data, so they are not kept.
 */
public class BlockCanBuildEvent extends Event {

    private boolean buildable;

    public BlockCanBuildEvent(Block block, BlockData blockData, boolean buildable) {
        this.buildable = buildable;
    }

    public boolean isBuildable() { return buildable; }
    public void setBuildable(boolean buildable) { this.buildable = buildable; }
}
