/*
 * Bundles a Bukkit particle type with its count, spread, speed and placement.
 */
package com.garsanix.superEnchants.enchants

import org.bukkit.Particle

data class ParticleConfig(
    val type: Particle,
    val count: Int,
    val spread: Double,
    val speed: Double,
    val location: ParticleLocation
)
