/*
 * Fires the SPRINT trigger across all of a player's equipment each time they start sprinting;
 * stopping a sprint does nothing.
 */
package com.garsanix.superEnchants.listeners

import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.triggers.TriggerType
import com.garsanix.superEnchants.util.EnchantProcessor
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerToggleSprintEvent
import org.bukkit.plugin.java.JavaPlugin

class SprintListener(
    private val plugin: JavaPlugin,
    private val enchantManager: EnchantManager
) : Listener {

    /**
     * MONITOR runs after other listeners, and ignoreCancelled skips cancelled toggles, so enchants
     * react only to sprints that really happen.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onSprint(event: PlayerToggleSprintEvent) {
        if (!event.isSprinting) return
        val player = event.player
        val context = ActionContext(player = player, plugin = plugin, event = event)
        EnchantProcessor.processAllEquipmentEnchants(player, TriggerType.SPRINT, context, enchantManager)
    }
}
