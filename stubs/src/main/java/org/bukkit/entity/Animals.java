// Stand-in for the Paper server API: a passive animal.
package org.bukkit.entity;

import org.bukkit.Location;

public class Animals extends Mob implements Ageable {
    private boolean baby;

    public Animals(EntityType type, Location location) { super(type, location); }

    @Override
    public void setBaby() { baby = true; }

    @Override
    public boolean isAdult() { return !baby; }
}
