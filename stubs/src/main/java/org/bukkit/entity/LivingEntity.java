// Stand-in for the Paper server API: an entity with health, potion effects, attributes and
// equipment.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class LivingEntity extends Entity implements ProjectileSource {
    private double health = 20;
    private Player killer;
    private boolean gliding, swimming;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final PlayerInventory equipment = new PlayerInventory();

    public LivingEntity(EntityType type, Location location) { super(type, location); }

    public double getHealth() { return health; }

    public void setHealth(double health) { this.health = health; }

    /** Fires the damage event, as the server does, and takes what it leaves from the health. */
    public void damage(double amount, Entity source) {
        EntityDamageEvent event = new EntityDamageByEntityEvent(source, this, EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        health = Math.max(0, health - event.getFinalDamage());
        // At zero health nothing dies here: no death event fires and the entity stays valid,
        // whereas on Paper it dies and is then removed.
        if (health == 0 && source instanceof Player p) killer = p;
    }

    public Player getKiller() { return killer; }

    public void setKiller(Player killer) { this.killer = killer; }

    public boolean addPotionEffect(PotionEffect effect) {
        // Effects stay until replaced and never run out here, since nothing counts their duration
        // down; Paper also fires EntityPotionEffectEvent first.
        effects.put(effect.getType(), effect);
        return true;
    }

    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }

    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public EntityEquipment getEquipment() { return equipment; }

    protected PlayerInventory inventory() { return equipment; }

    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }

    public boolean isGliding() { return gliding; }

    public void setGliding(boolean gliding) { this.gliding = gliding; }

    public boolean isSwimming() { return swimming; }

    public void setSwimming(boolean swimming) { this.swimming = swimming; }

    /** Walks the look direction from the eye and answers the first block that is not passable. */
    public RayTraceResult rayTraceBlocks(double maxDistance, FluidCollisionMode mode) {
        Location eye = getEyeLocation();
        Vector dir = eye.getDirection();
        Block previous = eye.getBlock();
        for (double d = 0; d <= maxDistance; d += 0.05) {
            Location at = eye.clone().add(dir.clone().multiply(d));
            Block block = at.getBlock();
            if (block.equals(previous)) continue;
            boolean fluid = block.getType() == Material.WATER || block.getType() == Material.LAVA;
            // Every fluid block stops the ray unless the mode is NEVER, so SOURCE_ONLY acts as
            // ALWAYS here, whereas Paper then stops only at source blocks.
            if (!block.isPassable() || (fluid && mode != FluidCollisionMode.NEVER)) {
                return new RayTraceResult(block, faceToward(block, previous));
            }
            previous = block;
        }
        return null;
    }

    private static BlockFace faceToward(Block hit, Block from) {
        int dx = Integer.signum(from.getX() - hit.getX()), dy = Integer.signum(from.getY() - hit.getY());
        int dz = Integer.signum(from.getZ() - hit.getZ());
        for (BlockFace face : BlockFace.values()) {
            if (dx != 0 ? face.getModX() == dx : dy != 0 ? face.getModY() == dy : face.getModZ() == dz) return face;
        }
        return BlockFace.SELF;
    }

    @Override
    public <T extends Projectile> T launchProjectile(Class<? extends T> kind) {
        Entity launched = getWorld().spawnEntity(getEyeLocation(), EntityType.ofClass(kind));
        launched.setVelocity(getLocation().getDirection());
        ((Projectile) launched).setShooter(this);
        return kind.cast(launched);
    }
}
