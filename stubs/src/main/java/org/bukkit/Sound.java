// Stand-in for the Paper server API: a sound event, known by its key.
package org.bukkit;

public final class Sound {
    private final NamespacedKey key;

    public Sound(NamespacedKey key) { this.key = key; }

    public NamespacedKey getKey() { return key; }

    @Override
    public String toString() { return key.toString(); }
}
