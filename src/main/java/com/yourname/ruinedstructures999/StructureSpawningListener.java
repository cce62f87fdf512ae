/*
 * Rolls for and spawns structures when the server creates a new chunk. For each registered
 * structure it draws against the configured per-chunk chance and asks the structure for a
 * location. It then skips liquid spots and fires a BlockCanBuildEvent so other listeners can veto
 * the spot. Only then does it generate the structure there.
 */
package com.yourname.ruinedstructures999;

import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockCanBuildEvent;
import org.bukkit.event.world.ChunkLoadEvent;

public class StructureSpawningListener implements Listener {

    private final RuinedStructures999 plugin;
    private final Random random = new Random();

    public StructureSpawningListener(RuinedStructures999 plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        // Only freshly generated chunks qualify; loading an existing chunk again never spawns
        // anything.
        if (!event.isNewChunk()) return;

        if (plugin.getConfig().getStringList("disabled-worlds").contains(event.getWorld().getName())) return;

        for (RuinedStructures999.Structure structure : plugin.getStructures().values()) {
            // Each structure rolls independently, so one chunk can get several. The chance is read
            // from config on every roll and defaults to 0.01 when the key is missing.
            if (random.nextDouble() < plugin.getConfig().getDouble("structures." + structure.getName() + ".spawn-chance-per-chunk", 0.01)) {
                Location loc = structure.findValidSpawnLocation(event.getChunk());
                if (loc == null) continue;

                Block block = loc.getBlock();
                if (block.isLiquid()) continue;

                // Check if the block is buildable using Bukkit API
                BlockCanBuildEvent canBuild = new BlockCanBuildEvent(block,
                        plugin.getServer().createBlockData(Material.STONE), true);

                // The event only asks other listeners; if any of them marks it unbuildable, the
                // spot is skipped.
                Bukkit.getPluginManager().callEvent(canBuild);
                if (!canBuild.isBuildable()) continue;

                // Generate the ruin at the valid location
                structure.generate(loc);
                plugin.getLogger().info("Spawned structure " + structure.getName() + " at " + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ());
            }
        }
    }
}
