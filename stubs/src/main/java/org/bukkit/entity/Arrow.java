// Stand-in for the Paper server API: an arrow.
package org.bukkit.entity;

import org.bukkit.Location;

public class Arrow extends AbstractArrow {
    public Arrow(EntityType type, Location location) { super(type, location); }
}
