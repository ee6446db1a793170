/*
 * Checks whether adding an enchant clashes with ones already present, in both directions,
 * returning the first clashing existing id or null.
 */
package com.garsanix.superEnchants.util

import com.garsanix.superEnchants.enchants.CustomEnchant
import com.garsanix.superEnchants.enchants.EnchantManager

object ConflictChecker {

    fun hasConflict(existingEnchants: Map<String, Int>, newEnchantId: String, enchantManager: EnchantManager): String? {
        // An id unknown to the manager never conflicts.
        val newEnchant = enchantManager.get(newEnchantId) ?: return null

        for (existingId in existingEnchants.keys) {
            if (existingId != newEnchantId && newEnchant.conflicts.contains(existingId)) {
                return existingId
            }
        }

        // Catches one-sided declarations: if only the existing enchant lists the new id, it still
        // counts.
        for (existingId in existingEnchants.keys) {
            if (existingId != newEnchantId) {
                enchantManager.get(existingId)?.let { existingEnchant ->
                    if (existingEnchant.conflicts.contains(newEnchantId)) {
                        return existingId
                    }
                }
            }
        }

        return null
    }
}
