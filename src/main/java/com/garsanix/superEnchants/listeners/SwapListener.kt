/*
 * On each hand swap, runs ITEM_SWAP enchants for the item that moves into the off hand, with the
 * event in the context so actions can act on it.
 */
package com.garsanix.superEnchants.listeners

import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.triggers.TriggerType
import com.garsanix.superEnchants.util.EnchantProcessor
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerSwapHandItemsEvent
import org.bukkit.plugin.java.JavaPlugin

class SwapListener(
    private val plugin: JavaPlugin,
    private val enchantManager: EnchantManager
) : Listener {

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onSwapHands(event: PlayerSwapHandItemsEvent) {
        val player = event.player
        // offHandItem is the item that will end up in the off hand, which is the one held in the
        // main hand before the swap.
        val item = event.offHandItem
        val context = ActionContext(player = player, plugin = plugin, event = event)
        EnchantProcessor.processEnchants(player, item, TriggerType.ITEM_SWAP, context, enchantManager)
    }
}
