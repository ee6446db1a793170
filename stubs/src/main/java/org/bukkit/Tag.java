// Stand-in for the Paper server API: a named group of materials.
package org.bukkit;

public interface Tag<T> {
    Tag<Material> LOGS = m -> m.name().endsWith("_LOG") || m.name().endsWith("_WOOD");

    boolean isTagged(T item);
}
