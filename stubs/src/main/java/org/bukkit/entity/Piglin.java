// Stand-in for the Minecraft server's API: only what the plug-in calls.
package org.bukkit.entity;

public class Piglin extends Entity {

    private boolean immuneToZombification;

    public Piglin() {
        super(EntityType.PIGLIN);
    }

    public boolean isImmuneToZombification() { return immuneToZombification; }
    public void setImmuneToZombification(boolean immune) { immuneToZombification = immune; }
}
