/*
 * Shows a fixed MiniMessage text to the acting player as a title, a subtitle or an action bar,
 * built from a config section. fromConfig reads the text, the kind and three fade timings, each
 * with a default, and execute parses the text on every call and routes it by kind. The timing
 * values only matter for the two title kinds, and the level passed to execute plays no part.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.title.Title
import org.bukkit.configuration.ConfigurationSection
import java.time.Duration

class SendTitleAction(
    private val text: String,
    private val type: TitleType,
    private val fadeIn: Int,
    private val stay: Int,
    private val fadeOut: Int
) : Action {

    enum class TitleType { TITLE, SUBTITLE, ACTIONBAR }

    private val mm = MiniMessage.miniMessage()

    override fun execute(context: ActionContext, level: Int) {
        val component = mm.deserialize(text)

        when (type) {
            TitleType.ACTIONBAR -> {
                context.player.sendActionBar(component)
            }
            TitleType.TITLE -> {
                // Config timings are in ticks and each is multiplied by 50 ms, so the default stay
                // of 70 becomes 3500 ms and the fade-in of 10 becomes 500 ms.
                val times = Title.Times.times(
                    Duration.ofMillis(fadeIn * 50L),
                    Duration.ofMillis(stay * 50L),
                    Duration.ofMillis(fadeOut * 50L)
                )
                // The subtitle slot gets an empty component, so only the main line shows.
                val title = Title.title(component, mm.deserialize(""), times)
                context.player.showTitle(title)
            }
            TitleType.SUBTITLE -> {
                val times = Title.Times.times(
                    Duration.ofMillis(fadeIn * 50L),
                    Duration.ofMillis(stay * 50L),
                    Duration.ofMillis(fadeOut * 50L)
                )
                // Here the main slot is left empty and the text goes on the smaller second line.
                val title = Title.title(mm.deserialize(""), component, times)
                context.player.showTitle(title)
            }
        }
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): SendTitleAction {
            // A missing text doesn't reject the action; it gives an empty string.
            val text = section.getString("text", "") ?: ""
            // The kind has its own key, as "type" names the action. Matching ignores case. An
            // unknown kind falls back to ACTIONBAR instead of disabling the action.
            val typeStr = section.getString("title_type", "ACTIONBAR")!!.uppercase()
            val type = try {
                TitleType.valueOf(typeStr)
            } catch (_: IllegalArgumentException) {
                TitleType.ACTIONBAR
            }
            // The defaults of 10, 70 and 20 ticks are half a second, 3.5 seconds and one second.
            val fadeIn = section.getInt("fade_in", 10)
            val stay = section.getInt("stay", 70)
            val fadeOut = section.getInt("fade_out", 20)
            return SendTitleAction(text, type, fadeIn, stay, fadeOut)
        }
    }
}
