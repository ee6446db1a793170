package com.garsanix.superEnchants.listeners

import com.garsanix.superEnchants.items.EnchantApplicator
import com.garsanix.superEnchants.items.EnchantReader
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryType
import org.bukkit.event.inventory.PrepareGrindstoneEvent
import org.bukkit.inventory.meta.EnchantmentStorageMeta
import org.bukkit.plugin.java.JavaPlugin
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class GrindstoneListener(
    private val plugin: JavaPlugin
) : Listener {

    // Players whose grindstone result we produced ourselves; their inputs must be consumed manually
    private val pendingConsume = Collections.newSetFromMap(ConcurrentHashMap<UUID, Boolean>())

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onPrepareGrindstone(event: PrepareGrindstoneEvent) {
        // Only the first viewer is considered. With no player viewer, the result is still
        // rewritten but nothing is marked for consumption.
        val viewer = event.viewers.firstOrNull() as? Player
        // Always clear stale pending state from a previous prepare for this player
        if (viewer != null) pendingConsume.remove(viewer.uniqueId)

        // Without permission the vanilla result is left as it is.
        if (viewer != null && !viewer.hasPermission("superenchants.grindstone")) return

        val inv        = event.inventory
        val itemA      = inv.getItem(0)
        val itemB      = inv.getItem(1)
        // Either input slot carrying a custom enchant triggers the rewrite.
        val hadCustom  = EnchantReader.readEnchants(itemA).isNotEmpty()
            || EnchantReader.readEnchants(itemB).isNotEmpty()
        if (!hadCustom) return

        // Produce a result for a custom-enchanted item, even when vanilla
        // returns null due to there being no vanilla enchants to process
        val vanillaHadResult = event.result != null
        // With no vanilla result and an empty slot 0, or a slot 1 item that vanilla would not
        // combine with it, the event is left unchanged.
        val base   = event.result ?: itemA?.clone()?.takeIf { itemB == null || itemB.type.isAir } ?: return
        val result = base.clone()

        EnchantApplicator.clearAllCustomEnchants(result)

        // Grindstone never outputs an enchanted book when no vanilla enchants remain
        if (!vanillaHadResult && result.type == Material.ENCHANTED_BOOK) {
            val meta = result.itemMeta as? EnchantmentStorageMeta
            if (meta == null || meta.storedEnchants.isEmpty()) {
                // A stored-enchant book with nothing left becomes a plain book.
                result.type = Material.BOOK
            }
        }

        event.result = result

        // Mark for manual consume only when we fabricated the result
        // (vanilla left slots 0/1 intact; we must clear them ourselves)
        if (!vanillaHadResult && viewer != null) {
            // A mark lasts until the next prepare, a take from the result slot, or closing the
            // grindstone.
            pendingConsume.add(viewer.uniqueId)
        }
    }

    @EventHandler
    fun onTakeGrindstoneResult(event: InventoryClickEvent) {
        // Cancelled clicks are checked here by hand because this handler does not set
        // ignoreCancelled.
        if (event.isCancelled) return
        val inv = event.inventory
        if (inv.type != InventoryType.GRINDSTONE) return
        // Only intercept direct clicks on the result slot (slot 2)
        if (event.rawSlot != 2) return
        val result = inv.getItem(2) ?: return
        if (result.type == Material.AIR) return

        val player = event.whoClicked as? Player ?: return
        // remove() returns true only for a marked player and clears the mark in the same step, so
        // one take consumes the inputs once.
        if (!pendingConsume.remove(player.uniqueId)) return // vanilla handles it

        // Defer so the current click handling finishes first
        player.scheduler.run(plugin, { _ ->
            for (slot in 0..1) {
                // Each input loses one item: a stack shrinks by one and a single item empties its
                // slot.
                val item = inv.getItem(slot) ?: continue
                if (item.type == Material.AIR) continue
                if (item.amount > 1) {
                    item.amount -= 1
                    inv.setItem(slot, item)
                } else {
                    inv.setItem(slot, null)
                }
            }
        }, null)
    }

    @EventHandler
    fun onInventoryClose(event: InventoryCloseEvent) {
        if (event.inventory.type != InventoryType.GRINDSTONE) return
        // Dropping the mark on close stops a later grindstone session from consuming inputs it
        // never rewrote.
        pendingConsume.remove(event.player.uniqueId)
    }
}
