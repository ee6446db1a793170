// Stand-in for the Paper server API: entity types, each with the class its entities take.
package org.bukkit.entity;

import org.bukkit.Location;

public enum EntityType {
    /**
     * Many types share one generic class here, such as Monster or Animals, so a spawned zombie is
     * only a Monster; on Paper each of these types has its own interface, such as Zombie or Cow.
     */
    ZOMBIE(Monster.class), HUSK(Monster.class), DROWNED(Monster.class), SKELETON(Monster.class),
    STRAY(Monster.class), WITHER_SKELETON(Monster.class), CREEPER(Monster.class), SPIDER(Monster.class),
    CAVE_SPIDER(Monster.class), ENDERMAN(Monster.class), BLAZE(Monster.class), GHAST(Mob.class),
    MAGMA_CUBE(Mob.class), SLIME(Mob.class), PIGLIN(Monster.class), ZOMBIFIED_PIGLIN(Monster.class),
    HOGLIN(Animals.class), WITCH(Monster.class), PILLAGER(Monster.class), VINDICATOR(Monster.class),
    EVOKER(Monster.class), VEX(Monster.class), SILVERFISH(Monster.class), ENDERMITE(Monster.class),
    PHANTOM(Mob.class), GUARDIAN(Monster.class), ELDER_GUARDIAN(Monster.class), WARDEN(Monster.class),
    WITHER(Monster.class), ENDER_DRAGON(Mob.class), SHULKER(Mob.class),
    COW(Animals.class), PIG(Animals.class), SHEEP(Animals.class), CHICKEN(Animals.class), WOLF(Animals.class),
    CAT(Animals.class), HORSE(Animals.class), RABBIT(Animals.class), FOX(Animals.class), BEE(Animals.class),
    LLAMA(Animals.class), GOAT(Animals.class),
    VILLAGER(Villager.class), IRON_GOLEM(Mob.class), SNOW_GOLEM(Mob.class), BAT(Mob.class),
    PLAYER(Player.class), ARROW(Arrow.class), ITEM(Item.class), LIGHTNING_BOLT(Entity.class),
    FISHING_BOBBER(FishHook.class), SMALL_FIREBALL(SmallFireball.class), FIREBALL(Entity.class),
    TNT(Entity.class), EXPERIENCE_ORB(Entity.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) { this.entityClass = entityClass; }

    public static EntityType ofClass(Class<?> kind) {
        for (EntityType t : values()) if (t.entityClass == kind) return t;
        throw new IllegalArgumentException("No entity type for " + kind);
    }

    /** A new entity of this type at the location, not yet in its world. */
    public Entity create(Location location) {
        if (this == PLAYER) throw new IllegalArgumentException("Players join; they are not spawned");
        try {
            return entityClass.getConstructor(EntityType.class, Location.class).newInstance(this, location);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
