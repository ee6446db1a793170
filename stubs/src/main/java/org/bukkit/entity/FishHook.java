// Stand-in for the Paper server API: a fishing bobber.
package org.bukkit.entity;

import org.bukkit.Location;

public class FishHook extends ProjectileEntity {
    public FishHook(EntityType type, Location location) { super(type, location); }
}
