// Stand-in for the Paper server API: a small fireball.
package org.bukkit.entity;

import org.bukkit.Location;

public class SmallFireball extends ProjectileEntity {
    public SmallFireball(EntityType type, Location location) { super(type, location); }
}
