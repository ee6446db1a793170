package com.garsanix.superEnchants.listeners

import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.triggers.TriggerType
import com.garsanix.superEnchants.util.EnchantProcessor
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.block.Action
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.plugin.java.JavaPlugin

@Suppress("unused")
class InteractListener(private val plugin: JavaPlugin, private val enchantManager: EnchantManager) : Listener {

    @EventHandler(priority = EventPriority.HIGH)
    fun onInteract(event: PlayerInteractEvent) {
        // Only right-clicks, in the air or on a block
        if (event.action != Action.RIGHT_CLICK_AIR && event.action != Action.RIGHT_CLICK_BLOCK) return
        // A click in the air arrives cancelled from the server; a cancelled block click is skipped.
        if (event.isCancelled && event.action == Action.RIGHT_CLICK_BLOCK) return

        val player = event.player
        // event.hand is null for interactions without a hand, which are skipped; otherwise the
        // event fires once per hand, so each hand's item is checked separately.
        val item = when (event.hand) {
            EquipmentSlot.HAND     -> player.inventory.itemInMainHand
            EquipmentSlot.OFF_HAND -> player.inventory.itemInOffHand
            else -> return
        }

        val ctx = ActionContext(player, event = event, plugin = plugin)
        EnchantProcessor.processEnchants(player, item, TriggerType.RIGHT_CLICK, ctx, enchantManager)
        // Armor enchants run once a click, on the main hand's event, sharing the same context.
        if (event.hand == EquipmentSlot.HAND) {
            EnchantProcessor.processArmorEnchants(player, TriggerType.RIGHT_CLICK, ctx, enchantManager)
        }
    }
}
