/*
 * Keeps a registry of custom enchants loaded from YAML files in the plugin's enchants folder,
 * along with the server permissions tied to them. loadAll drives everything. It drops the current
 * entries' permissions, empties the map, copies any missing bundled defaults to disk, parses every
 * .yml file and then registers permissions for the new set. Lookups and the exposed views all read
 * the same map, so they reflect the latest loadAll.
 */
package com.garsanix.superEnchants.enchants

import org.bukkit.permissions.Permission
import org.bukkit.permissions.PermissionDefault
import org.bukkit.plugin.java.JavaPlugin
import java.io.File

class EnchantManager(private val plugin: JavaPlugin) {

    /**
     * Keyed by each enchant's own id; a later file with the same id replaces the earlier entry.
     */
    private val registry = LinkedHashMap<String, CustomEnchant>()


    /**
     * Returns the map itself under a read-only type, not a copy, so holders see the results of
     * later reloads.
     */
    val enchants: Map<String, CustomEnchant> get() = registry

    companion object {

        /**
         * Names of bundled enchant files, each expected in the plugin jar as enchants/<name>.yml.
         */
        val DEFAULT_ENCHANTS = listOf(
            "blindness", "healthsteal", "bleed", "lightning", "teleport",
            "jetpack", "explosive", "excavator", "autosmelt", "freeze",
            "confusion", "dash", "bloodlust", "shockwave", "veinminer",
            "xpboost", "enlightened", "enderaura", "frostbite", "magnet",
            "speed", "leap", "growth", "detonate", "backstabber",
            "piercing", "deflecting", "bait", "angler", "abiding",
            "disarm", "archer", "farmer", "decapitation", "dismantle",
            "famine", "spotlight", "feast", "updraft", "lavawalker",
            "doublestrike", "timber", "missile", "critical", "inflame",
            "nightowl", "headshot", "arrowstorm", "hook", "gravity",
            "adrenaline", "resilience", "coward", "weaken", "withering",
            "heavy", "lightweight", "blastoff", "flippers", "harvester",
            "dragonhunter", "ascend", "hellhunter", "cubism", "vanish",
            "dodge", "predator", "slaughter", "skullcrusher", "ninja",
            "thanos", "consume", "autoreel", "soulbound", "lifeline",
            "tiller", "venom", "berserk", "anchor", "ironclad",
            "overload", "spiritlink", "entangle", "fortify", "rejuvenation",
            "ignite", "stealth", "vampiric", "martyrdom", "concussion",
            "warlord", "tempest", "aquabound", "retaliation", "fortress",
            "bounding", "windrunner", "nourished", "swapper"
        )
    }


    fun loadAll() {
        // Must run before the clear, because it finds the nodes to remove by walking the current
        // registry; on the first call only the admin node is removed.
        unregisterPermissions()
        registry.clear()
        val folder = File(plugin.dataFolder, "enchants")
        folder.mkdirs()


        for (name in DEFAULT_ENCHANTS) {
            val target = File(folder, "$name.yml")
            // Only missing files are copied, so edited defaults survive reloads and a deleted
            // default comes back on the next load.
            if (!target.exists()) {
                try {
                    plugin.saveResource("enchants/$name.yml", false)
                } catch (_: Exception) {
                    // A failed copy is logged and the loop continues with the next name.
                    plugin.logger.warning("Failed to save default enchant: $name")
                }
            }
        }


        // listFiles yields null when the folder can't be listed, and then nothing loads; files for
        // which the loader returns null are skipped.
        folder.listFiles { f -> f.extension == "yml" }?.forEach { file ->
            EnchantLoader.load(file, plugin.logger)?.let { enchant ->
                registry[enchant.id] = enchant
                plugin.logger.info("Loaded enchant: ${enchant.id}")
            }
        }
        plugin.logger.info("Loaded ${registry.size} custom enchant(s)")

        registerPermissions()
    }


    /**
     * Lowercases the query first, so "Bleed" and "bleed" look up the same key.
     */
    operator fun get(id: String): CustomEnchant? = registry[id.lowercase()]


    val all: Collection<CustomEnchant> get() = registry.values


    val ids: Set<String> get() = registry.keys

    private fun registerPermissions() {
        val pm = plugin.server.pluginManager


        val useChildren = mutableMapOf<String, Boolean>()
        val applyChildren = mutableMapOf<String, Boolean>()

        for (enchant in registry.values) {
            val usePerm = Permission(
                enchant.usePermission,
                "Use the ${enchant.id} enchantment",
                PermissionDefault.TRUE
            )
            val applyPerm = Permission(
                enchant.applyPermission,
                "Apply the ${enchant.id} enchantment",
                PermissionDefault.TRUE
            )
            // addPermission throws when the node already exists; the error is ignored and the
            // existing node is kept.
            try { pm.addPermission(usePerm) } catch (_: Exception) {}
            try { pm.addPermission(applyPerm) } catch (_: Exception) {}

            useChildren[enchant.usePermission] = true
            applyChildren[enchant.applyPermission] = true
        }


        // Attach every per-enchant permission to the wildcard permissions, if they are declared
        val useWildcard = pm.getPermission("superenchants.use.*")
        // A wildcard is extended only if it is already declared; recalculatePermissibles makes
        // current holders pick up the new children.
        if (useWildcard != null) {
            for ((child, value) in useChildren) {
                useWildcard.children[child] = value
            }
            useWildcard.recalculatePermissibles()
        }
        val applyWildcard = pm.getPermission("superenchants.apply.*")
        if (applyWildcard != null) {
            for ((child, value) in applyChildren) {
                applyWildcard.children[child] = value
            }
            applyWildcard.recalculatePermissibles()
        }


        val adminChildren = mapOf(
            "superenchants.enchant" to true,
            "superenchants.reload" to true,
            "superenchants.books" to true,
            "superenchants.give" to true,
            "superenchants.gui" to true,
            "superenchants.bypass.conflicts" to true
        )

        // The admin node defaults to operators and grants the listed command nodes;
        // unregisterPermissions removes it so that this add succeeds on each reload.
        try {
            pm.addPermission(
                Permission(
                    "superenchants.admin",
                    "All SuperEnchants command permissions",
                    PermissionDefault.OP,
                    adminChildren
                )
            )
        } catch (_: Exception) {}
    }

    private fun unregisterPermissions() {
        val pm = plugin.server.pluginManager
        for (enchant in registry.values) {
            pm.removePermission(enchant.usePermission)
            pm.removePermission(enchant.applyPermission)
        }
        pm.removePermission("superenchants.admin")
    }
}
