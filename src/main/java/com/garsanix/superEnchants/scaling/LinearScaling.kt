package com.garsanix.superEnchants.scaling

/**
 * Grows by perLevel for each level: base 0.1 and perLevel 0.05 give 0.25 at level 3.
 */
class LinearScaling(private val base: Double, private val perLevel: Double) : ScalingFunction {
    override fun compute(level: Int): Double = base + perLevel * level
}
