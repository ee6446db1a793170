package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.configuration.ConfigurationSection

class SendMessageAction(
    private val message: String,
    private val radius: Double
) : Action {

    private val miniMessage = MiniMessage.miniMessage()

    override fun execute(context: ActionContext, level: Int) {
        val player = context.player
        // With no target, "{target}" is replaced by an empty string.
        val targetName = context.target?.name ?: ""

        // Placeholders are substituted in the raw string before MiniMessage parsing. The target's
        // name may come from a name tag, so its tags are escaped and it shows as typed.
        val formatted = message
            .replace("{player}", player.name)
            .replace("{target}", miniMessage.escapeTags(targetName))
            .replace("{level}", level.toString())

        val component = miniMessage.deserialize(formatted)

        // Zero or negative sends only to the acting player. A positive radius sends to every
        // player in range, which includes the sender.
        if (radius > 0) {
            player.location.world.getNearbyPlayers(player.location, radius)
                .forEach { nearby -> nearby.sendMessage(component) }
        } else {
            player.sendMessage(component)
        }
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): SendMessageAction? {
            // A missing message disables the action. The radius defaults to 0.
            val message = section.getString("message") ?: return null
            val radius = section.getDouble("radius", 0.0)
            return SendMessageAction(message, radius)
        }
    }
}
