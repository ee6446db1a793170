/*
 * Groups enchanting-table settings: an on/off flag, a weight and a cost range.
 */
package com.garsanix.superEnchants.enchants

data class EnchantingTableConfig(
    val enabled: Boolean,
    val weight: Int,
    val minCost: Int,
    val maxCost: Int
)
