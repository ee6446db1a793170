/*
 * Scales the experience an event will drop by a multiplier computed from the enchant level. When
 * the event isn't one of the three types with a drop amount, it grants experience directly
 * instead. fromConfig needs a "multiplier" key and returns null without it.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.entity.EntityDeathEvent
import org.bukkit.event.player.PlayerFishEvent

class XPBonusAction(private val multiplier: ScalingFunction) : Action {

    companion object {
        fun fromConfig(section: ConfigurationSection): XPBonusAction? {
            val multiplier = parseScaling(section, "multiplier") ?: return null
            return XPBonusAction(multiplier)
        }

        /**
         * Tries the key as a nested section first, then as a plain value. A missing key gives
         * null.
         */
        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            section.getConfigurationSection(key)?.let { return ScalingFunction.fromConfig(it) }
            val raw = section.get(key) ?: return null
            return ScalingFunction.fromConfig(raw)
        }
    }

    override fun execute(context: ActionContext, level: Int) {
        val mult = multiplier.compute(level)
        val event = context.event

        when (event) {
            is EntityDeathEvent -> {
                // The product is truncated toward zero, so 7 XP at a 1.5 multiplier becomes 10,
                // not 11.
                event.droppedExp = (event.droppedExp * mult).toInt()
            }
            is BlockBreakEvent -> {
                event.expToDrop = (event.expToDrop * mult).toInt()
            }
            is PlayerFishEvent -> {
                event.expToDrop = (event.expToDrop * mult).toInt()
            }
            else -> {
                // For any other event type, the multiplier itself is the amount of XP given,
                // truncated; 2.9 gives 2 points.
                context.player.giveExp(mult.toInt())
            }
        }
    }
}
