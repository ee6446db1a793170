// Stand-in for the Paper server API: a potion effect type, known by its key.
package org.bukkit.potion;

import org.bukkit.NamespacedKey;

public final class PotionEffectType {
    private final NamespacedKey key;

    public PotionEffectType(NamespacedKey key) { this.key = key; }

    public NamespacedKey getKey() { return key; }

    @Override
    public String toString() { return key.toString(); }
}
