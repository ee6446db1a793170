// Stand-in for the Paper server API: particle types; BLOCK takes BlockData as its data, ITEM an
// ItemStack.
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public enum Particle {
    FLAME, SOUL_FIRE_FLAME, HEART, CRIT, ENCHANTED_HIT, SMOKE, LARGE_SMOKE, EXPLOSION, EXPLOSION_EMITTER,
    PORTAL, CLOUD, SNOWFLAKE, SWEEP_ATTACK, DAMAGE_INDICATOR, TOTEM_OF_UNDYING, WITCH, ENCHANT,
    HAPPY_VILLAGER, ANGRY_VILLAGER, DRIPPING_LAVA, FALLING_WATER, BUBBLE, SPLASH, END_ROD, DRAGON_BREATH,
    ELECTRIC_SPARK, SCULK_SOUL, LAVA, NOTE, FIREWORK, INSTANT_EFFECT, EFFECT, ITEM_SNOWBALL, SOUL,
    WAX_ON, GLOW, SQUID_INK, POOF, BLOCK(BlockData.class), ITEM(ItemStack.class);

    private final Class<?> dataType;

    Particle() { this(Void.class); }

    Particle(Class<?> dataType) { this.dataType = dataType; }

    public Class<?> getDataType() { return dataType; }
}
