// Stand-in for the Paper server API: a loot table that draws one item from its entries, each
// entry as likely as the others.
package org.bukkit.loot;

import java.util.Collection;
import java.util.List;
import java.util.Random;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class LootTable {
    private final List<Material> entries;

    public LootTable(List<Material> entries) { this.entries = entries; }

    public Collection<ItemStack> populateLoot(Random random, LootContext context) {
        return List.of(new ItemStack(entries.get(random.nextInt(entries.size()))));
    }
}
