// Stand-in for the Paper server API: a living entity with its own mind.
package org.bukkit.entity;

import org.bukkit.Location;

public class Mob extends LivingEntity {
    public Mob(EntityType type, Location location) { super(type, location); }
}
