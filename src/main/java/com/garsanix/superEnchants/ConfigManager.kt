/*
 * Reads config.yml into typed properties that other code reads, each starting at a built-in
 * default so a value exists before the first load. load writes the bundled default file only if
 * none exists, re-reads it from disk and overwrites every property; reload is the same call.
 */
package com.garsanix.superEnchants

import com.garsanix.superEnchants.util.ProtectionUtil
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.plugin.java.JavaPlugin

class ConfigManager(private val plugin: JavaPlugin) {

    /**
     * One parser, reused for the default prefix and on every load.
     */
    private val mm = MiniMessage.miniMessage()

    var updateCheckerEnabled: Boolean = true
        private set
    var updateCheckerUrl: String = "https://api.modrinth.com/v2/project/superenchants/version"
        private set
    var passiveTickInterval: Long = 20L
        private set
    var debug: Boolean = false
        private set
    var prefix: Component = mm.deserialize("<gradient:#FF6B6B:#FFD93D><bold>SuperEnchants</bold></gradient> <dark_gray>»</dark_gray> ")
        private set

    var regionProtectionEnabled: Boolean = true
        private set

    var villagerTradesEnabled: Boolean = true
        private set
    /**
     * Matches the 0.30 fallback used in load, so the value is the same whether or not load has
     * run.
     */
    var villagerTradesChance: Double = 0.30
        private set
    var villagerTradesBaseEmeraldCost: Int = 10
        private set
    var villagerTradesMaxEmeraldCost: Int = 32
        private set

    var lootGenerationEnabled: Boolean = true
        private set
    var lootGenerationChance: Double = 0.15
        private set

    fun load() {
        plugin.saveDefaultConfig()
        // This drops the cached copy, so edits made on disk since startup are seen on a reload.
        plugin.reloadConfig()
        val config = plugin.config

        updateCheckerEnabled = config.getBoolean("update-checker.enabled", true)
        // A missing key gives null, which keeps the current value: the built-in default on first
        // load, but the last loaded URL on later reloads.
        updateCheckerUrl = config.getString("update-checker.url") ?: updateCheckerUrl
        passiveTickInterval = config.getLong("passive-tick-interval", 20L)
        debug = config.getBoolean("debug", false)

        val prefixText = config.getString("prefix")
            ?: "<gradient:#FF6B6B:#FFD93D><bold>SuperEnchants</bold></gradient> <dark_gray>»</dark_gray> "
        // The prefix is parsed into a Component once per load, not at each message.
        prefix = mm.deserialize(prefixText)

        // Region protection
        regionProtectionEnabled = config.getBoolean("region-protection.enabled", true)
        // ProtectionUtil holds its own copy of the flag, so it only changes when load runs.
        ProtectionUtil.enabled = regionProtectionEnabled

        // Villager trades
        villagerTradesEnabled = config.getBoolean("villager-trades.enabled", true)
        villagerTradesChance = config.getDouble("villager-trades.chance", 0.30)
        villagerTradesBaseEmeraldCost = config.getInt("villager-trades.base-emerald-cost", 10)
        villagerTradesMaxEmeraldCost = config.getInt("villager-trades.max-emerald-cost", 32)

        // Loot generation
        lootGenerationEnabled = config.getBoolean("loot-generation.enabled", true)
        lootGenerationChance = config.getDouble("loot-generation.chance", 0.15)
    }

    fun reload() {
        load()
    }
}
