/*
 * Keeps one keyed attribute modifier on the player, with an amount that scales with level. execute
 * removes any modifier with the same key before adding the new one, so repeated calls replace the
 * modifier instead of stacking. remove deletes it. Both build the key from the plugin, the "se_"
 * prefix and modifierKey, so they match only when given the same plugin. fromConfig resolves the
 * attribute and the operation from a config section.
 */
package com.garsanix.superEnchants.actions.impl

import com.garsanix.superEnchants.actions.Action
import com.garsanix.superEnchants.actions.ActionContext
import com.garsanix.superEnchants.scaling.ScalingFunction
import org.bukkit.NamespacedKey
import org.bukkit.Registry
import org.bukkit.attribute.Attribute
import org.bukkit.attribute.AttributeModifier
import org.bukkit.configuration.ConfigurationSection

/**
 * Applies an attribute modifier to the player.
 * The modifier is keyed by modifierKey so it can be replaced or removed later.
 */
class AttributeModifierAction(
    private val attribute: Attribute,
    private val amount: ScalingFunction,
    private val operation: AttributeModifier.Operation,
    val modifierKey: String
) : Action {

    override fun execute(context: ActionContext, level: Int) {
        val player = context.player
        // A player without this attribute is left unchanged.
        val attr = player.getAttribute(attribute) ?: return

        val value = amount.compute(level)
        // For example, a modifierKey of "speed" becomes se_speed in the plugin's namespace.
        val key = NamespacedKey(context.plugin, "se_$modifierKey")

        // Remove existing modifier with same key
        attr.modifiers.find { it.key == key }?.let { attr.removeModifier(it) }

        // Because the old modifier was removed first, a level change replaces the amount instead
        // of adding a second modifier.
        val modifier = AttributeModifier(key, value, operation)
        attr.addModifier(modifier)
    }

    /**
     * Remove this modifier from the player's attribute.
     */
    fun remove(context: ActionContext) {
        val player = context.player
        val attr = player.getAttribute(attribute) ?: return
        val key = NamespacedKey(context.plugin, "se_$modifierKey")
        // If no modifier with the key is present, nothing happens.
        attr.modifiers.find { it.key == key }?.let { attr.removeModifier(it) }
    }

    companion object {
        fun fromConfig(section: ConfigurationSection): AttributeModifierAction? {
            val attrName = section.getString("attribute") ?: return null
            val attribute = resolveAttribute(attrName) ?: return null
            val amount = parseScaling(section, "amount") ?: return null
            val opName = section.getString("operation", "ADD_NUMBER")!!
            // An operation name that does not match any constant falls back to ADD_NUMBER instead
            // of rejecting the config.
            val operation = try {
                AttributeModifier.Operation.valueOf(opName.uppercase())
            } catch (e: Exception) {
                AttributeModifier.Operation.ADD_NUMBER
            }
            // When no key is set it defaults to the lowercased attribute name, so two actions on
            // one attribute without keys overwrite each other's modifier.
            val modifierKey = section.getString("key", attrName.lowercase())!!

            return AttributeModifierAction(attribute, amount, operation, modifierKey)
        }

        /**
         * The name is tried as given, then with a "generic." prefix; "max_health" tries
         * minecraft:max_health and then minecraft:generic.max_health, and the result is null if
         * neither exists.
         */
        internal fun resolveAttribute(name: String): Attribute? {
            val key = NamespacedKey.minecraft(name.lowercase())
            val attr = Registry.ATTRIBUTE.get(key)
            if (attr != null) return attr
            // Try with generic prefix
            return Registry.ATTRIBUTE.get(NamespacedKey.minecraft("generic.${name.lowercase()}"))
        }

        private fun parseScaling(section: ConfigurationSection, key: String): ScalingFunction? {
            val sub = section.getConfigurationSection(key)
            if (sub != null) return ScalingFunction.fromConfig(sub)
            return section.get(key)?.let { ScalingFunction.fromConfig(it) }
        }
    }
}
