// Stand-in for the Paper server API: a villager with its profession.
package org.bukkit.entity;

import org.bukkit.Location;

public class Villager extends Mob implements Ageable {
    /**
     * The server's professions also include butcher, fletcher, mason, nitwit, shepherd and others.
     */
    public enum Profession { NONE, ARMORER, CARTOGRAPHER, CLERIC, FARMER, FISHERMAN, LIBRARIAN, WEAPONSMITH }

    private Profession profession = Profession.NONE;
    private boolean baby;

    public Villager(EntityType type, Location location) { super(type, location); }

    public Profession getProfession() { return profession; }

    public void setProfession(Profession profession) { this.profession = profession; }

    @Override
    public void setBaby() { baby = true; }

    @Override
    public boolean isAdult() { return !baby; }
}
