/*
 * Runs custom enchant triggers from the main-hand item while a player fishes. A bite fires
 * FISH_BITE with no target. Catching a fish or an entity fires FISHING, with the caught entity as
 * target only when it is living. Every other fishing state does nothing.
 */
package com.garsanix.superEnchants.listeners

import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.triggers.TriggerType
import com.garsanix.superEnchants.util.EnchantProcessor
import org.bukkit.entity.LivingEntity
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerFishEvent
import org.bukkit.plugin.java.JavaPlugin

class FishingListener(
    private val plugin: JavaPlugin,
    private val enchantManager: EnchantManager
) : Listener {

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onFish(event: PlayerFishEvent) {
        val player = event.player
        val item = player.inventory.itemInMainHand

        when (event.state) {
            PlayerFishEvent.State.BITE -> {
                val context = ActionContext(
                    player = player,
                    event = event,
                    plugin = plugin
                )
                EnchantProcessor.processEnchants(player, item, TriggerType.FISH_BITE, context, enchantManager)
            }
            // For a fish catch, caught is the dropped item entity, so the as? cast leaves the
            // target null unless a living entity was hooked.
            PlayerFishEvent.State.CAUGHT_FISH, PlayerFishEvent.State.CAUGHT_ENTITY -> {
                val caught = event.caught
                val context = ActionContext(
                    player = player,
                    target = caught as? LivingEntity,
                    event = event,
                    plugin = plugin
                )
                EnchantProcessor.processEnchants(player, item, TriggerType.FISHING, context, enchantManager)
            }
            else -> {}
        }
    }
}
