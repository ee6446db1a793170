/*
 * Plays one configured sound at the player or, when asked and a target exists, at the target.
 * fromConfig resolves the name through the sound registry under the minecraft namespace and
 * returns null when the name is missing or unknown. Volume and pitch default to 1.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import org.bukkit.NamespacedKey
import org.bukkit.Registry
import org.bukkit.Sound
import org.bukkit.configuration.ConfigurationSection

class SoundAction(
    private val sound: Sound,
    private val volume: Float,
    private val pitch: Float,
    private val playAtTarget: Boolean
) : Action {

    override fun execute(context: ActionContext, level: Int) {
        val loc = if (playAtTarget) {
            // With no target, play_at_target falls back to the player's location.
            context.target?.location ?: context.player.location
        } else {
            context.player.location
        }
        // The sound is played through the world, so nearby players hear it too.
        loc.world.playSound(loc, sound, volume, pitch)
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): SoundAction? {
            val soundName = section.getString("sound_type") ?: return null
            // The name is lowercased to form the key, so a value written in capitals still
            // matches.
            val sound = Registry.SOUNDS.get(NamespacedKey.minecraft(soundName.lowercase())) ?: return null
            val volume = section.getDouble("volume", 1.0).toFloat()
            val pitch = section.getDouble("pitch", 1.0).toFloat()
            val playAtTarget = section.getBoolean("play_at_target", false)
            return SoundAction(sound, volume, pitch, playAtTarget)
        }
    }
}
