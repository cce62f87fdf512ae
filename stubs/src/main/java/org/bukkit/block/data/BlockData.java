// Stand-in for the Minecraft server's API: only what the plug-in calls.
package org.bukkit.block.data;

/**
 * What a block would become. Nothing here reads it, so it holds nothing.
 */
public interface BlockData {
}
