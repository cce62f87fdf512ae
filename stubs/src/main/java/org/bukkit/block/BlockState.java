// Stand-in for the Minecraft server's API: only what the plug-in calls.
package org.bukkit.block;

import org.bukkit.Location;

public interface BlockState {

    Location getLocation();
}
