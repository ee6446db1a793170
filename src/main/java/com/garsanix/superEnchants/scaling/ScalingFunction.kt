/*
 * Maps an enchant level to a Double. The Any? overload accepts raw config values such as numbers
 * and maps, and hands sections to the ConfigurationSection overload.
 */
package com.garsanix.superEnchants.scaling

import org.bukkit.configuration.ConfigurationSection

interface ScalingFunction {
    fun compute(level: Int): Double

    companion object {
        fun fromConfig(section: ConfigurationSection): ScalingFunction {
            // Only the exact lowercase string "fixed" picks FixedScaling; any other or missing
            // value falls to linear.
            val scaling = section.getString("scaling", "linear")!!
            return if (scaling == "fixed") {
                FixedScaling(section.getDouble("value"))
            } else {
                LinearScaling(section.getDouble("base", 0.0), section.getDouble("per_level", 0.0))
            }
        }

        fun fromConfig(value: Any?): ScalingFunction {
            // A bare number like 2.5 becomes a constant; any other type, including null or a
            // string, becomes a constant 0.0.
            return when (value) {
                is ConfigurationSection -> fromConfig(value)
                is Number -> FixedScaling(value.toDouble())
                is Map<*, *> -> {
                    @Suppress("UNCHECKED_CAST")
                    val map = value as Map<String, Any?>
                    val scaling = map["scaling"]?.toString() ?: "linear"
                    if (scaling == "fixed") {
                        // Non-numeric entries fall back to 0.0, so a "value" given as the string
                        // "5" yields FixedScaling(0.0).
                        FixedScaling((map["value"] as? Number)?.toDouble() ?: 0.0)
                    } else {
                        LinearScaling(
                            (map["base"] as? Number)?.toDouble() ?: 0.0,
                            (map["per_level"] as? Number)?.toDouble() ?: 0.0
                        )
                    }
                }
                else -> FixedScaling(0.0)
            }
        }
    }
}
