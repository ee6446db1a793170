/*
 * Groups villager-trade settings: an on/off flag, a weight and an emerald cost range.
 */
package com.garsanix.superEnchants.enchants

data class VillagerTradeConfig(
    val enabled: Boolean,
    val weight: Int,
    val baseEmeraldCost: Int,
    val maxEmeraldCost: Int
)
