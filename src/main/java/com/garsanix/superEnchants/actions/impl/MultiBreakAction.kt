/*
 * Breaks the solid blocks in a cube around the context block. When the held item also has
 * veinminer, ores in that cube are set aside in a first pass and then mined as veins in a second.
 * The cube's half-width comes from a level-scaled radius. All vein calls share one visited set,
 * and each ore is checked against that set before its vein is mined. fromConfig builds the action
 * from a radius given either as a nested section or as a raw value.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.items.EnchantReader
import com.garsanix.superEnchants.scaling.ScalingFunction
import com.garsanix.superEnchants.util.BlockBreakUtil
import com.garsanix.superEnchants.util.ProtectionUtil
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.configuration.ConfigurationSection

class MultiBreakAction(
    private val radius: ScalingFunction,
) : Action {

    override fun execute(context: ActionContext, level: Int) {
        val block = context.block ?: return
        val player = context.player
        // Fractional radii truncate toward zero, so 1.9 gives 1. A radius of 0 leaves only the
        // centre offset, which is skipped, so nothing breaks in the first pass.
        val r = radius.compute(level).toInt()

        val item = player.inventory.itemInMainHand
        val veinminerLevel = EnchantReader.getEnchantLevel(item, "veinminer")
        val doVeinmine = veinminerLevel > 0
        // The vein cap grows by 8 per veinminer level: level 1 allows 16 blocks and level 3 allows
        // 32.
        val maxVeinBlocks = if (doVeinmine) 8 + (veinminerLevel * 8) else 0

        // The set starts with the centre block already marked as visited, and the same set is
        // handed to every veinmine call below.
        val veinVisited = if (doVeinmine) mutableSetOf(block) else null
        val oreBlocksToVein = if (doVeinmine) mutableListOf<Block>() else null

        // Phase 1: Break all blocks in radius (skip veinminer ore blocks if veinminer active)
        for (x in -r..r) {
            for (y in -r..r) {
                for (z in -r..r) {
                    // The centre block itself is skipped; only its neighbours are handled here.
                    if (x == 0 && y == 0 && z == 0) continue
                    val nearby = block.getRelative(x, y, z)
                    // A negative hardness marks an unbreakable material, so those blocks are
                    // skipped along with air and bedrock.
                    if (nearby.type == Material.AIR || nearby.type == Material.BEDROCK || nearby.type.hardness < 0) continue
                    if (!ProtectionUtil.canBreak(player, nearby)) continue

                    // With veinminer active, ores are only collected here so the vein pass can
                    // take them. Without veinminer they fall through to a normal autosmelt break.
                    if (doVeinmine && BlockBreakUtil.oreTypes.contains(nearby.type)) {
                        oreBlocksToVein!!.add(nearby)
                    } else {
                        BlockBreakUtil.breakWithAutosmelt(nearby, player, item, context.plugin)
                    }
                }
            }
        }

        // Phase 2: Veinmine each ore found in radius
        if (doVeinmine && oreBlocksToVein != null && veinVisited != null) {
            for (oreBlock in oreBlocksToVein) {
                // An ore already recorded in the shared set by an earlier vein is skipped, so two
                // ores of one vein inside the cube are not mined twice.
                if (veinVisited.contains(oreBlock)) continue
                // The same set object goes to every call, so anything one call records in it is
                // seen by the check above for later ores.
                BlockBreakUtil.veinmine(oreBlock, player, item, maxVeinBlocks, veinVisited, true, context.plugin)
            }
        }
    }

    companion object {
        /**
         * Returns null when the radius key is absent.
         */
        fun fromConfig(section: ConfigurationSection): MultiBreakAction? {
            val radius = parseScaling(section, "radius") ?: return null
            return MultiBreakAction(radius)
        }

        /**
         * A nested section under the key takes priority. Otherwise the raw value, for example a
         * plain number, goes to the other fromConfig overload. Null is returned when the key is
         * missing altogether.
         */
        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            val sub = section.getConfigurationSection(key)
            if (sub != null) return ScalingFunction.fromConfig(sub)
            val raw = section.get(key) ?: return null
            return ScalingFunction.fromConfig(raw)
        }
    }
}
