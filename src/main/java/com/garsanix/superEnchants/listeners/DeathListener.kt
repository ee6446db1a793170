/*
 * Keeps soulbound items across a death and fires DEATH and RESPAWN armor triggers. onDeath moves
 * soulbound drops into savedItems, keyed by player UUID; onDeathMonitor drops that entry when the
 * death keeps the inventory; onRespawn takes the entry out and adds the items back before
 * scheduling the RESPAWN trigger. The map is the only state the handlers share, and each entry is
 * removed when it is first used.
 */
package com.garsanix.superEnchants.listeners

import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.items.EnchantReader
import com.garsanix.superEnchants.triggers.TriggerType
import com.garsanix.superEnchants.util.EnchantProcessor

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.player.PlayerRespawnEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.java.JavaPlugin

class DeathListener(
    private val plugin: JavaPlugin,
    private val enchantManager: EnchantManager
) : Listener {

    /**
     * Holds at most one list per player. A death with soulbound drops replaces any earlier list,
     * while a death with none leaves an earlier entry in place.
     */
    private val savedItems: ConcurrentHashMap<UUID, List<ItemStack>> = ConcurrentHashMap()

    @EventHandler(priority = EventPriority.HIGH)
    fun onDeath(event: PlayerDeathEvent) {
        val player = event.entity

        // Process Soulbound — save items before drops are finalized
        val iterator = event.drops.iterator()
        val toKeep = mutableListOf<ItemStack>()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (EnchantReader.hasEnchant(item, "soulbound")) {
                toKeep.add(item)
                // Removing through the iterator takes the item out of the drops while they are
                // being walked, so afterwards it exists only in toKeep and does not fall to the
                // ground.
                iterator.remove()
            }
        }
        if (toKeep.isNotEmpty()) {
            // Only a non-empty list is stored.
            savedItems[player.uniqueId] = toKeep
        }

        // Process on_death armor enchants
        val context = ActionContext(
            player = player,
            event = event,
            plugin = plugin
        )
        EnchantProcessor.processArmorEnchants(player, TriggerType.DEATH, context, enchantManager)
    }

    @EventHandler(priority = EventPriority.MONITOR)
    fun onDeathMonitor(event: PlayerDeathEvent) {
        // If keepInventory is true, soulbound has no function — clear save
        if (event.keepInventory) {
            savedItems.remove(event.entity.uniqueId)
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    fun onRespawn(event: PlayerRespawnEvent) {
        val player = event.player

        // Re-apply soulbound items
        val items = savedItems.remove(player.uniqueId)
        // The entry was removed before the items are re-added, so a second respawn finds nothing
        // left to restore.
        if (items != null) {
            for (item in items) {
                player.inventory.addItem(item)
            }
        }

        // Process on_respawn armor enchants (delayed by 1 tick)
        player.scheduler.runDelayed(plugin, { _ ->
            val context = ActionContext(
                player = player,
                event = event,
                plugin = plugin
            )
            // The context is built inside the task and still carries the respawn event, which has
            // already finished dispatching by the time the task runs.
            EnchantProcessor.processArmorEnchants(player, TriggerType.RESPAWN, context, enchantManager)
        }, null, 1L)
    }
}
