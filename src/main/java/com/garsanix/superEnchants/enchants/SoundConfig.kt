/*
 * Bundles a Bukkit Sound with a float volume and pitch.
 */
package com.garsanix.superEnchants.enchants

import org.bukkit.Sound

data class SoundConfig(
    val type: Sound,
    val volume: Float,
    val pitch: Float
)
