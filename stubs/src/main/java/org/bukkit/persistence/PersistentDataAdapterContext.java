// Stand-in for the Paper server API: makes new, empty persistent data containers.
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
    PersistentDataContainer newPersistentDataContainer();
}
