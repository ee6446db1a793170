// Stand-in for the Paper server API: an entity that can be a baby.
package org.bukkit.entity;

public interface Ageable {
    void setBaby();

    boolean isAdult();
}
