/*
 * Fires the CONSUME trigger when a player finishes eating: the eaten item's own enchants go
 * through processEnchants, then worn armor through processArmorEnchants, both with the same
 * ActionContext.
 */
package com.garsanix.superEnchants.listeners

import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.triggers.TriggerType
import com.garsanix.superEnchants.util.EnchantProcessor

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerItemConsumeEvent
import org.bukkit.plugin.java.JavaPlugin

class ConsumeListener(
    private val plugin: JavaPlugin,
    private val enchantManager: EnchantManager
) : Listener {

    /**
     * At MONITOR priority the trigger runs after other listeners have had their say, and cancelled
     * consumptions are skipped.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onConsume(event: PlayerItemConsumeEvent) {
        val item = event.item
        // Consumables that are not edible, such as potions and milk, return here without any
        // trigger.
        if (!item.type.isEdible) return

        val player = event.player
        val context = ActionContext(
            player = player,
            event = event,
            plugin = plugin
        )
        EnchantProcessor.processEnchants(player, item, TriggerType.CONSUME, context, enchantManager)
        EnchantProcessor.processArmorEnchants(player, TriggerType.CONSUME, context, enchantManager)
    }
}
