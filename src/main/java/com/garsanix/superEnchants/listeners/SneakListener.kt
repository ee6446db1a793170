/*
 * Runs sneak enchants on all of a player's equipment: SNEAK once when sneaking starts, then
 * SNEAK_HOLD every 4 ticks while it lasts. Each player has at most one repeating task, stored in
 * sneakHoldTasks by UUID. The task cancels itself once the player is offline or stands up, and
 * un-sneaking or quitting also cancels and removes it.
 */
package com.garsanix.superEnchants.listeners

import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.triggers.TriggerType
import com.garsanix.superEnchants.util.EnchantProcessor
import io.papermc.paper.threadedregions.scheduler.ScheduledTask
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.event.player.PlayerToggleSneakEvent
import org.bukkit.plugin.java.JavaPlugin
import java.util.UUID

class SneakListener(
    private val plugin: JavaPlugin,
    private val enchantManager: EnchantManager
) : Listener {

    /**
     * Holds at most one live sneak-hold task per player UUID; every stop path removes the entry.
     */
    private val sneakHoldTasks = mutableMapOf<UUID, ScheduledTask>()

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onSneak(event: PlayerToggleSneakEvent) {
        val player = event.player

        if (event.isSneaking) {
            val context = ActionContext(player = player, plugin = plugin, event = event)
            EnchantProcessor.processAllEquipmentEnchants(player, TriggerType.SNEAK, context, enchantManager)

            // Start sneak-hold ticker
            sneakHoldTasks.remove(player.uniqueId)?.cancel()
            // The earlier remove-and-cancel stops a repeated sneak event from leaving two tickers
            // for one player. The first run comes one tick after sneaking starts, and each tick's
            // context carries no event.
            val task = player.scheduler.runAtFixedRate(plugin, { t ->
                if (!player.isOnline || !player.isSneaking) {
                    t.cancel()
                    sneakHoldTasks.remove(player.uniqueId)
                    return@runAtFixedRate
                }

                val ctx = ActionContext(player = player, plugin = plugin)
                EnchantProcessor.processAllEquipmentEnchants(player, TriggerType.SNEAK_HOLD, ctx, enchantManager)
            }, null, 1L, 4L) // Run every 4 ticks (0.2 seconds)

            // Paper's entity scheduler returns null when the player entity is already retired, and
            // then nothing is stored.
            if (task != null) {
                sneakHoldTasks[player.uniqueId] = task
            }
        } else {
            // Stop sneak-hold ticker
            sneakHoldTasks.remove(player.uniqueId)?.cancel()
        }
    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) {
        sneakHoldTasks.remove(event.player.uniqueId)?.cancel()
    }
}
