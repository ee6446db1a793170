/*
 * Wears down one equipment slot of the acting player by a level-scaled amount through the server's
 * own item-damage call; the companion reads the amount as a nested section or plain value and maps
 * the slot name case-insensitively onto an equipment slot.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.inventory.EquipmentSlot

/**
 * Reduces the durability of the held item (or armor piece) by the configured amount.
 *
 * YAML:
 * ```yaml
 * amount: 10
 * slot: HAND    # HAND (default), MAIN_HAND, OFF_HAND, HEAD, CHEST, LEGS, FEET
 * ```
 */
class DurabilityAction(
    private val amount: ScalingFunction,
    private val slot: EquipmentSlot
) : Action {

    override fun execute(context: ActionContext, level: Int) {
        // Truncated, then raised to 1, so every trigger costs at least one point.
        val dmg = amount.compute(level).toInt().coerceAtLeast(1)
        context.player.damageItemStack(slot, dmg)
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): DurabilityAction? {
            val amt = parseScaling(section, "amount") ?: return null
            // A missing key falls back to HAND, and uppercasing lets "feet" match FEET.
            val slotStr = section.getString("slot", "HAND")!!.uppercase()
            // HAND, MAIN_HAND and any unknown name such as "BODY" all end up as the main hand.
            val slot = when (slotStr) {
                "MAIN_HAND" -> EquipmentSlot.HAND
                "OFF_HAND" -> EquipmentSlot.OFF_HAND
                "HEAD" -> EquipmentSlot.HEAD
                "CHEST" -> EquipmentSlot.CHEST
                "LEGS" -> EquipmentSlot.LEGS
                "FEET" -> EquipmentSlot.FEET
                else -> EquipmentSlot.HAND
            }
            return DurabilityAction(amt, slot)
        }

        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            section.getConfigurationSection(key)?.let { return ScalingFunction.fromConfig(it) }
            return section.get(key)?.let { ScalingFunction.fromConfig(it) }
        }
    }
}
