// Stand-in for the Paper server API: an entity that something shot. Every projectile class of the
// stand-in extends ProjectileEntity, so the entity members named here are those of Entity.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.projectiles.ProjectileSource;

public interface Projectile {
    ProjectileSource getShooter();

    void setShooter(ProjectileSource shooter);

    Location getLocation();

    void remove();

    PersistentDataContainer getPersistentDataContainer();
}
