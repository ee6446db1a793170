// Stand-in for the Paper server API: an entity attribute, known by its key, with its default value.
package org.bukkit.attribute;

import java.util.Map;
import org.bukkit.NamespacedKey;

public final class Attribute {
    private static final Map<String, Double> DEFAULTS = Map.of(
        "max_health", 20.0, "movement_speed", 0.1, "attack_damage", 1.0, "jump_strength", 0.42,
        "attack_speed", 4.0, "gravity", 0.08, "scale", 1.0, "step_height", 0.6, "block_break_speed", 1.0,
        "fall_damage_multiplier", 1.0);

    private final NamespacedKey key;

    public Attribute(NamespacedKey key) { this.key = key; }

    public double getDefaultValue() { return DEFAULTS.getOrDefault(key.getKey(), 0.0); }

    @Override
    public String toString() { return key.toString(); }
}
