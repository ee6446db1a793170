// Stand-in for the Paper server API: the vanilla loot tables; only fishing is kept.
package org.bukkit.loot;

import java.util.List;
import org.bukkit.Material;

public enum LootTables {
    FISHING(new LootTable(List.of(Material.COD, Material.COD, Material.COD, Material.SALMON, Material.SALMON,
        Material.TROPICAL_FISH, Material.PUFFERFISH)));

    private final LootTable lootTable;

    LootTables(LootTable lootTable) { this.lootTable = lootTable; }

    public LootTable getLootTable() { return lootTable; }
}
