// Stand-in for the Paper server API: meta of an enchanted book with its stored vanilla enchants,
// which the stand-in does not model: there are none.
package org.bukkit.inventory.meta;

import java.util.Map;
import org.bukkit.enchantments.Enchantment;

public interface EnchantmentStorageMeta extends ItemMeta {
    Map<Enchantment, Integer> getStoredEnchants();
}
