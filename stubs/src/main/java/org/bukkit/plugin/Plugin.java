// Stand-in for the Minecraft server's API: only what the plug-in calls.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {

    Server getServer();
}
