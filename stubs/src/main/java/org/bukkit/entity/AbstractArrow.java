// Stand-in for the Paper server API: an arrow-like projectile.
package org.bukkit.entity;

import org.bukkit.Location;

public class AbstractArrow extends ProjectileEntity {
    public enum PickupStatus { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    private PickupStatus pickupStatus = PickupStatus.ALLOWED;
    private double damage = 2.0;
    private int pierceLevel;

    public AbstractArrow(EntityType type, Location location) { super(type, location); }

    public PickupStatus getPickupStatus() { return pickupStatus; }

    public void setPickupStatus(PickupStatus status) { pickupStatus = status; }

    public double getDamage() { return damage; }

    /**
     * Takes any amount here, including negatives, whereas the server's arrow rejects negative
     * damage.
     */
    public void setDamage(double damage) { this.damage = damage; }

    public int getPierceLevel() { return pierceLevel; }

    /**
     * Stores any level here, whereas the server's arrow rejects pierce levels outside 0 to 127.
     */
    public void setPierceLevel(int pierceLevel) { this.pierceLevel = pierceLevel; }
}
