/*
 * The type and sneaking checks come first, so armor enchants are read only for a sneaking player
 * targeted by a Monster; other mobs still target normally.
 */
package com.garsanix.superEnchants.listeners

import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.items.EnchantReader
import org.bukkit.entity.Monster
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityTargetLivingEntityEvent

/**
 * Implements the "stealth" armor enchant: while the player is sneaking,
 * hostile mobs will not target them.
 */
class StealthListener(
    private val enchantManager: EnchantManager
) : Listener {

    @EventHandler
    fun onMobTarget(event: EntityTargetLivingEntityEvent) {
        val target = event.target as? Player ?: return
        if (event.entity !is Monster) return
        if (!target.isSneaking) return

        val armorEnchants = EnchantReader.readArmorEnchants(target)
        // Only the presence of the stealth key matters, so any level gives the same effect.
        if (armorEnchants.containsKey("stealth")) {
            event.isCancelled = true
        }
    }
}
