// Stand-in for the Minecraft server's API: only what the plug-in calls.
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.plugin.PluginManager;

public class Server {

    private final PluginManager pluginManager = new PluginManager();

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BlockData createBlockData(Material material) {
        return new BlockData() { };
    }
}
