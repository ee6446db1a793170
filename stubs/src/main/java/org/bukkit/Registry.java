// Stand-in for the Paper server API: registries of sounds, potion effect types and attributes,
// looked up by their minecraft: key; an unknown key answers null.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import org.bukkit.attribute.Attribute;
import org.bukkit.potion.PotionEffectType;

/**
 * Only the keys in the lists below are registered, so a key that the game does register but that
 * is not listed answers null here.
 */
public final class Registry<T> {
    public static final Registry<Sound> SOUNDS = of(Sound::new,
        "entity.lightning_bolt.thunder entity.generic.explode entity.player.levelup entity.experience_orb.pickup "
        + "entity.enderman.teleport block.anvil.use entity.arrow.shoot entity.arrow.hit_player entity.blaze.shoot "
        + "item.trident.thunder entity.wither.shoot entity.player.attack.crit entity.player.attack.sweep "
        + "entity.player.attack.strong block.glass.break item.shield.block entity.firework_rocket.launch "
        + "entity.generic.eat entity.fishing_bobber.retrieve entity.fishing_bobber.splash entity.ender_dragon.growl "
        + "block.note_block.pling item.totem.use entity.iron_golem.attack block.beacon.activate "
        + "block.beacon.power_select entity.phantom.flap item.armor.equip_netherite item.armor.equip_iron "
        + "block.enchantment_table.use entity.zombie.attack_iron_door entity.player.burp entity.generic.drink "
        + "block.lava.extinguish entity.wolf.growl entity.evoker.cast_spell entity.illusioner.cast_spell "
        + "entity.wither.spawn entity.bat.takeoff entity.dolphin.swim entity.player.hurt block.grass.break "
        + "block.stone.break block.wood.break item.hoe.till item.crop.plant entity.item.pickup entity.chicken.egg "
        + "entity.player.splash entity.warden.sonic_boom entity.blaze.ambient entity.skeleton.shoot");

    public static final Registry<PotionEffectType> POTION_EFFECT_TYPE = of(PotionEffectType::new,
        "speed slowness haste mining_fatigue strength instant_health instant_damage jump_boost nausea "
        + "regeneration resistance fire_resistance water_breathing invisibility blindness night_vision "
        + "hunger weakness poison wither health_boost absorption saturation glowing levitation luck "
        + "unluck slow_falling conduit_power dolphins_grace bad_omen hero_of_the_village darkness");

    public static final Registry<Attribute> ATTRIBUTE = of(Attribute::new,
        "max_health movement_speed attack_damage jump_strength knockback_resistance armor_toughness "
        + "armor attack_speed attack_knockback luck safe_fall_distance gravity scale step_height "
        + "block_break_speed fall_damage_multiplier oxygen_bonus water_movement_efficiency");

    private final Map<NamespacedKey, T> entries = new LinkedHashMap<>();

    private static <T> Registry<T> of(Function<NamespacedKey, T> factory, String keys) {
        Registry<T> registry = new Registry<>();
        for (String k : keys.split(" ")) {
            NamespacedKey key = NamespacedKey.minecraft(k);
            registry.entries.put(key, factory.apply(key));
        }
        return registry;
    }

    public T get(NamespacedKey key) { return entries.get(key); }
}
