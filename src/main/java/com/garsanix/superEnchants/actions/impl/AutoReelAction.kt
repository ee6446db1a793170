package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.Registry
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.enchantments.Enchantment
import org.bukkit.event.player.PlayerFishEvent
import org.bukkit.inventory.meta.Damageable
import org.bukkit.loot.LootContext
import org.bukkit.loot.LootTables
import java.util.Random

/**
 * Automatically reels in the fishing bobber and gives the player loot.
 *
 * The action schedules a task 1 tick later to reel. Vanilla fishing loot
 * is generated via LootTables.FISHING, and XP is given directly.
 */
class AutoReelAction : Action {

    override fun execute(context: ActionContext, level: Int) {
        // Only fishing events are handled; any other event is ignored.
        val event = context.event as? PlayerFishEvent ?: return
        val player = context.player
        val hook = event.hook
        // The rod is the fishing rod in either hand, taken now, so a hotbar switch before the task
        // runs does not move the damage onto another item.
        val rod = player.inventory.itemInMainHand.takeIf { it.type == Material.FISHING_ROD }
            ?: player.inventory.itemInOffHand

        // Schedule the reel-in logic 1 tick later
        player.scheduler.runDelayed(context.plugin, { _ ->
            if (hook.isDead) return@runDelayed

            // Generate vanilla fishing loot using LootTables
            val lootTable = LootTables.FISHING.lootTable
            // Both the plain and the "generic." luck keys are tried so either registry naming
            // resolves.
            val luckAttr = Registry.ATTRIBUTE.get(NamespacedKey.minecraft("luck"))
                ?: Registry.ATTRIBUTE.get(NamespacedKey.minecraft("generic.luck"))
            // A missing attribute, or a player without it, fishes with zero luck.
            val luckValue = luckAttr?.let { player.getAttribute(it)?.value?.toFloat() ?: 0.0f } ?: 0.0f
            val context = LootContext.Builder(hook.location)
                .killer(player)
                .luck(luckValue)
                .build()

            // Add loot items to the player's inventory
            for (item in lootTable.populateLoot(Random(), context)) {
                // addItem returns whatever did not fit, and those leftovers drop at the player's
                // feet.
                val overflow = player.inventory.addItem(item)
                for (leftover in overflow.values) {
                    player.world.dropItemNaturally(player.location, leftover)
                }
            }

            // Give XP directly
            player.giveExp((1..6).random())

            // Apply rod durability damage. An item with no durability takes no damage, but the hook
            // is still removed.
            if (rod.type.maxDurability <= 0) {
                hook.remove()
                return@runDelayed
            }
            val unbreaking = rod.getEnchantmentLevel(Enchantment.UNBREAKING)
            // Unbreaking damages with probability 1/(level+1), so level 3 gives a 25% chance.
            val shouldDamage = unbreaking == 0 || Math.random() < 1.0 / (unbreaking + 1)
            if (shouldDamage) {
                val meta = rod.itemMeta as? Damageable ?: return@runDelayed
                meta.damage = meta.damage + 1
                rod.itemMeta = meta
                // Damage reaching the max durability breaks the rod, which leaves an empty stack.
                if (meta.damage >= rod.type.maxDurability) rod.amount = 0
            }

            // Remove the hook
            hook.remove()
        }, null, 1L)
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): AutoReelAction {
            return AutoReelAction()
        }
    }
}
