// Stand-in for the Paper server API: a living entity shoots a bow.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.ItemStack;

public class EntityShootBowEvent extends CancellableEvent {
    private final LivingEntity entity;
    private final ItemStack bow;
    private Entity projectile;

    public EntityShootBowEvent(LivingEntity entity, ItemStack bow, Entity projectile) {
        this.entity = entity;
        this.bow = bow;
        this.projectile = projectile;
    }

    public LivingEntity getEntity() { return entity; }

    public ItemStack getBow() { return bow; }

    public Entity getProjectile() { return projectile; }

    public void setProjectile(Entity projectile) { this.projectile = projectile; }
}
