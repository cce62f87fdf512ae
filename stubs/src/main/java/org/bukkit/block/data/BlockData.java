// Stand-in for the Minecraft server's API: only what the plug-in calls.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {

    Material getMaterial();
}
