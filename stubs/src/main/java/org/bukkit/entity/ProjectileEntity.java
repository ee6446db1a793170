// Stand-in for the Paper server API: the shared part of the projectile entities.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class ProjectileEntity extends Entity implements Projectile {
    private ProjectileSource shooter;

    public ProjectileEntity(EntityType type, Location location) { super(type, location); }

    @Override
    public ProjectileSource getShooter() { return shooter; }

    @Override
    public void setShooter(ProjectileSource shooter) { this.shooter = shooter; }
}
