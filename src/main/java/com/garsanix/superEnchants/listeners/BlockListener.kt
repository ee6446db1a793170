/*
 * Turns block breaks and placements into enchant triggers: each handler puts the player, the
 * block, the event and the plugin into an ActionContext and passes the main-hand item to
 * EnchantProcessor with BLOCK_BREAK or BLOCK_PLACE. Both run at HIGH priority and skip events that
 * are already cancelled.
 */
package com.garsanix.superEnchants.listeners

import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.triggers.TriggerType
import com.garsanix.superEnchants.util.EnchantProcessor
import com.garsanix.superEnchants.util.ProtectionUtil

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.plugin.java.JavaPlugin

class BlockListener(
    private val plugin: JavaPlugin,
    private val enchantManager: EnchantManager
) : Listener {

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onBlockBreak(event: BlockBreakEvent) {
        // No BLOCK_BREAK trigger runs for a break while ProtectionUtil reports the breaking
        // player's UUID as checking protection.
        if (ProtectionUtil.isCheckingProtection(event.player.uniqueId)) {
            return
        }

        val player = event.player
        // The main-hand item is read as it is, even when the hand is empty, and EnchantProcessor
        // is left to decide whether anything fires for it.
        val item = player.inventory.itemInMainHand

        val context = ActionContext(
            player = player,
            block = event.block,
            event = event,
            plugin = plugin
        )
        EnchantProcessor.processEnchants(player, item, TriggerType.BLOCK_BREAK, context, enchantManager)
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onBlockPlace(event: BlockPlaceEvent) {
        val player = event.player
        // The placed block is in the context, but the enchants come from the main-hand item as it
        // is when the event fires.
        val item = player.inventory.itemInMainHand

        val context = ActionContext(
            player = player,
            block = event.block,
            event = event,
            plugin = plugin
        )
        EnchantProcessor.processEnchants(player, item, TriggerType.BLOCK_PLACE, context, enchantManager)
    }
}
