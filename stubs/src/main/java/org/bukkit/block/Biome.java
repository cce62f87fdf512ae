// Stand-in for the Minecraft server's API: only what the plug-in calls.
package org.bukkit.block;

public enum Biome {
    PLAINS, NETHER_WASTES
}
