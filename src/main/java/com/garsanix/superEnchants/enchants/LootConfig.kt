/*
 * Pairs an on/off flag with a weight for loot settings.
 */
package com.garsanix.superEnchants.enchants

data class LootConfig(
    val enabled: Boolean,
    val weight: Int
)
