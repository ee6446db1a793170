/*
 * Multiplies item drops from mob deaths, fishing catches and block breaks by a whole-number factor
 * computed from the level. fromConfig builds the action from a section, and execute dispatches on
 * the event type held in the context. For deaths, the extra copies are appended to the event's own
 * drop list. For fishing and block breaks, they are spawned into the world next to the player or
 * the block, and the event's own drops are left alone.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.Material
import org.bukkit.block.data.Ageable
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.EntityType
import org.bukkit.entity.Item
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.entity.EntityDeathEvent
import org.bukkit.event.player.PlayerFishEvent
import org.bukkit.inventory.ItemStack

/**
 * On mob death: duplicate non-equipment drops.
 * On block break: duplicate drops for fully-grown crops/mature plants.
 * On fish catch: duplicate caught item.
 */
class BonusDropsAction(
    private val multiplier: ScalingFunction,
    private val cropsOnly: Boolean = false,
    private val excludeSeeds: Boolean = false,
    private val entityTypes: Set<EntityType>? = null  // null = all entities
) : Action {

    companion object {
        /**
         * Checked only in the block branch, and only when crops_only is set.
         */
        private val CROP_BLOCKS = setOf(
            Material.WHEAT, Material.CARROTS, Material.POTATOES,
            Material.BEETROOTS, Material.NETHER_WART,
            Material.MELON, Material.PUMPKIN, Material.SUGAR_CANE, Material.COCOA,
            Material.SWEET_BERRY_BUSH, Material.PITCHER_CROP,
            Material.TORCHFLOWER_CROP
        )
        /**
         * Drops of these types get no extra copies when exclude_seeds is set.
         */
        private val SEED_MATERIALS = setOf(
            Material.WHEAT_SEEDS, Material.BEETROOT_SEEDS,
            Material.MELON_SEEDS, Material.PUMPKIN_SEEDS,
            Material.TORCHFLOWER_SEEDS, Material.PITCHER_POD
        )

        fun fromConfig(section: ConfigurationSection): BonusDropsAction? {
            val multiplier = parseScaling(section, "multiplier") ?: return null
            val cropsOnly = section.getBoolean("crops_only", false)
            val excludeSeeds = section.getBoolean("exclude_seeds", false)
            val entityTypeNames = section.getStringList("entity_types")
            // An absent or empty list gives null, which allows every entity. A non-empty list in
            // which every name fails gives an empty set, which matches no entity.
            val entityTypes = if (entityTypeNames.isNotEmpty()) {
                entityTypeNames.mapNotNull { runCatching { EntityType.valueOf(it.uppercase()) }.getOrNull() }.toSet()
            } else null

            return BonusDropsAction(multiplier, cropsOnly, excludeSeeds, entityTypes)
        }

        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            val sub = section.getConfigurationSection(key)
            if (sub != null) return ScalingFunction.fromConfig(sub)
            val raw = section.get(key) ?: return null
            return ScalingFunction.fromConfig(raw)
        }
    }

    override fun execute(context: ActionContext, level: Int) {
        // The computed value is truncated toward zero and floored at 1, so mult - 1 is the number
        // of extra copies: 2.7 gives 2 and one copy, 0.5 gives 1 and none.
        val mult = multiplier.compute(level).toInt().coerceAtLeast(1)

        when (val event = context.event) {
            is EntityDeathEvent -> {
                if (entityTypes != null && event.entity.type !in entityTypes) return

                // Get equipment to exclude
                val equipment = event.entity.equipment
                // Drops similar to these worn or held items, compared by type and meta but not
                // amount, are not duplicated.
                val equippedItems = if (equipment != null) {
                    listOfNotNull(
                        equipment.helmet?.takeIf { !it.type.isAir },
                        equipment.chestplate?.takeIf { !it.type.isAir },
                        equipment.leggings?.takeIf { !it.type.isAir },
                        equipment.boots?.takeIf { !it.type.isAir },
                        equipment.itemInMainHand.takeIf { !it.type.isAir },
                        equipment.itemInOffHand.takeIf { !it.type.isAir }
                    )
                } else emptyList()

                // Copies are collected separately and appended after the loop, so event.drops is
                // not changed while it is being iterated.
                val extraDrops = mutableListOf<ItemStack>()
                for (drop in event.drops) {
                    if (equippedItems.any { it.isSimilar(drop) }) continue
                    // Duplicate: add (mult - 1) extra copies
                    repeat(mult - 1) {
                        // Each clone keeps the stack's amount, so a stack of 3 with mult 3 adds
                        // two more stacks of 3.
                        extraDrops.add(drop.clone())
                    }
                }
                event.drops.addAll(extraDrops)
            }

            is PlayerFishEvent -> {
                // Duplicate the caught item
                val item = (event.caught as? Item)?.itemStack ?: return
                repeat(mult - 1) {
                    // The copies appear at the player's location rather than at the hook, and the
                    // catch itself is untouched.
                    context.player.world.dropItemNaturally(context.player.location, item.clone())
                }
            }

            is BlockBreakEvent -> {
                val block = context.block ?: return

                if (cropsOnly) {
                    if (block.type !in CROP_BLOCKS) return
                }

                // Check if block is a fully-grown crop (age = max age)
                val blockData = block.blockData
                // This age gate applies even when crops_only is off. Blocks without an age, such
                // as melons or pumpkins, skip it.
                if (blockData is Ageable) {
                    if (blockData.age < blockData.maximumAge) return
                }

                // Drops are computed for the tool in the main hand and serve only as the pattern
                // for the extra copies.
                val drops = block.getDrops(context.player.inventory.itemInMainHand)
                for (drop in drops) {
                    // Check if this is a seed drop and we should exclude it
                    if (excludeSeeds && drop.type in SEED_MATERIALS) continue

                    // Drop extra copies
                    repeat(mult - 1) {
                        block.world.dropItemNaturally(block.location, drop.clone())
                    }
                }
            }
        }
    }
}
