// Stand-in for the Minecraft server's API: only what the plug-in calls.
package org.bukkit.command;

public interface CommandSender {

    boolean hasPermission(String permission);

    void sendMessage(String message);
}
