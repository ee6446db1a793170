/*
 * Breaks blocks for mining enchants: breakWithAutosmelt swaps a block's drop for its smelted
 * result when the tool has autosmelt, and veinmine walks a connected vein of one ore type,
 * breaking each block through breakWithAutosmelt. Passing a plugin schedules each break on the
 * region scheduler instead of running it immediately.
 */
package com.garsanix.superEnchants.util

import com.garsanix.superEnchants.items.EnchantReader
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.java.JavaPlugin

object BlockBreakUtil {

    /**
     * Source block to smelted drop; unlisted blocks break normally even with autosmelt.
     */
    val smeltMap = mapOf(
        Material.IRON_ORE to Material.IRON_INGOT,
        Material.DEEPSLATE_IRON_ORE to Material.IRON_INGOT,
        Material.GOLD_ORE to Material.GOLD_INGOT,
        Material.DEEPSLATE_GOLD_ORE to Material.GOLD_INGOT,
        Material.COPPER_ORE to Material.COPPER_INGOT,
        Material.DEEPSLATE_COPPER_ORE to Material.COPPER_INGOT,
        Material.COBBLESTONE to Material.STONE,
        Material.SAND to Material.GLASS,
        Material.ANCIENT_DEBRIS to Material.NETHERITE_SCRAP,
        Material.RAW_IRON to Material.IRON_INGOT,
        Material.RAW_GOLD to Material.GOLD_INGOT,
        Material.RAW_COPPER to Material.COPPER_INGOT
    )

    val oreTypes = setOf(
        Material.COAL_ORE, Material.DEEPSLATE_COAL_ORE,
        Material.IRON_ORE, Material.DEEPSLATE_IRON_ORE,
        Material.GOLD_ORE, Material.DEEPSLATE_GOLD_ORE,
        Material.DIAMOND_ORE, Material.DEEPSLATE_DIAMOND_ORE,
        Material.EMERALD_ORE, Material.DEEPSLATE_EMERALD_ORE,
        Material.LAPIS_ORE, Material.DEEPSLATE_LAPIS_ORE,
        Material.REDSTONE_ORE, Material.DEEPSLATE_REDSTONE_ORE,
        Material.COPPER_ORE, Material.DEEPSLATE_COPPER_ORE,
        Material.NETHER_GOLD_ORE, Material.NETHER_QUARTZ_ORE,
        Material.ANCIENT_DEBRIS
    )

    fun breakWithAutosmelt(block: Block, player: Player, item: ItemStack, plugin: JavaPlugin? = null) {
        // Autosmelt and the block type are read when the action runs, not when scheduled; a
        // smelted break drops one item at the block centre and sets air.
        val action = {
            val smelted = if (EnchantReader.hasEnchant(item, "autosmelt")) smeltMap[block.type] else null
            if (smelted != null) {
                block.world.dropItemNaturally(block.location.add(0.5, 0.5, 0.5), ItemStack(smelted))
                block.type = Material.AIR
            } else {
                block.breakNaturally(item)
            }
        }
        if (plugin != null) {
            // Runs on the region thread owning the block's location, so the break may happen after
            // this call returns.
            plugin.server.regionScheduler.run(plugin, block.location) { _ -> action() }
        } else {
            action()
        }
    }

    fun veinmine(
        startBlock: Block,
        player: Player,
        item: ItemStack,
        maxBlocks: Int,
        externalVisited: MutableSet<Block> = mutableSetOf(),
        breakStart: Boolean = false,
        plugin: JavaPlugin? = null
    ) {
        val targetType = startBlock.type
        // Neighbours must match the start's exact type, so an IRON_ORE vein does not spread into
        // DEEPSLATE_IRON_ORE.
        if (targetType !in oreTypes) return

        val queue = ArrayDeque<Block>()
        // externalVisited can be shared across calls so claimed blocks are neither queued nor
        // broken again; a start already in it makes this a no-op.
        if (startBlock !in externalVisited) {
            externalVisited.add(startBlock)
            queue.add(startBlock)
        }

        var broken = 0
        // maxBlocks caps breaks, not visits: with maxBlocks 3 and breakStart false, the start is
        // skipped and three neighbours break, leaving the rest queued but marked visited.
        while (queue.isNotEmpty() && broken < maxBlocks) {
            val current = queue.removeFirst()

            if (current != startBlock || breakStart) {
                // A protected block is skipped without expanding its neighbours, so ore reachable
                // only through it is not mined.
                if (!ProtectionUtil.canBreak(player, current)) continue
                breakWithAutosmelt(current, player, item, plugin)
                broken++
            }

            for (x in -1..1) {
                for (y in -1..1) {
                    for (z in -1..1) {
                        if (x == 0 && y == 0 && z == 0) continue
                        val neighbor = current.getRelative(x, y, z)
                        if (neighbor.type == targetType && neighbor !in externalVisited) {
                            externalVisited.add(neighbor)
                            queue.add(neighbor)
                        }
                    }
                }
            }
        }
    }
}
