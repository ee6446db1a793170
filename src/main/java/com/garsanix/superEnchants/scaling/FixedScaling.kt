/*
 * Scaling that returns its constructor value unchanged for every level.
 */
package com.garsanix.superEnchants.scaling

class FixedScaling(private val value: Double) : ScalingFunction {
    override fun compute(level: Int): Double = value
}
