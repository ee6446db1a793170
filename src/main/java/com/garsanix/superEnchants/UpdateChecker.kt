/*
 * Fetches a JSON array of releases from a configured URL on an async thread and keeps the first
 * entry's version number and changelog. It sets updateAvailable when that version string differs
 * from the running plugin's version. As a join listener, it then shows operators a delayed chat
 * notice built from those stored fields. checkForUpdates has to finish before any join can show
 * the notice.
 */
package com.garsanix.superEnchants

import com.google.gson.JsonParser
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.plugin.java.JavaPlugin

class UpdateChecker(
    private val plugin: JavaPlugin,
    private val configManager: ConfigManager
) : Listener {

    private val mm = MiniMessage.miniMessage()
    private var latestVersion: String? = null
    private var changelog: String? = null
    /**
     * Readable from outside but written only by checkForUpdates, so it stays false until a check
     * succeeds.
     */
    var updateAvailable = false
        private set

    fun checkForUpdates() {
        // When the checker is disabled, no request is sent and updateAvailable stays false, so
        // joins never show a notice.
        if (!configManager.updateCheckerEnabled) return

        // The blocking HTTP send runs on the async scheduler rather than the server's main thread.
        plugin.server.asyncScheduler.runNow(plugin) { _ ->
            try {
                val client = HttpClient.newHttpClient()
                val request =
                    HttpRequest.newBuilder()
                        .uri(URI.create(configManager.updateCheckerUrl))
                        .header(
                            "User-Agent",
                            "SuperEnchants/${plugin.pluginMeta.version}"
                        )
                        .timeout(Duration.ofSeconds(10))
                        .GET()
                        .build()

                val response = client.send(request, HttpResponse.BodyHandlers.ofString())
                // A body that is not a JSON array throws here and ends in the warning below.
                val json = JsonParser.parseString(response.body()).asJsonArray

                // An empty array leaves latestVersion as it was, which is null on a first check,
                // so no update is reported.
                if (json.size() > 0) {
                    val latest = json[0].asJsonObject
                    latestVersion = latest["version_number"].asString
                    // A missing or JSON null changelog becomes null, which later skips the changelog
                    // block.
                    changelog = latest["changelog"]?.takeUnless { it.isJsonNull }?.asString
                }

                val currentVersion = plugin.pluginMeta.version
                // This is plain inequality, not ordering: running 1.2.0 against a latest of 1.1.0
                // still counts as an update.
                updateAvailable = latestVersion != null && latestVersion != currentVersion

                if (updateAvailable) {
                    plugin.logger.info(
                        "A new version of SuperEnchants is available: $latestVersion" +
                                " (current: $currentVersion)"
                    )
                }
            } catch (e: Exception) {
                // Any failure is only logged, and fields set by an earlier check are kept.
                plugin.logger.warning("Failed to check for updates: ${e.message}")
            }
        }
    }

    @EventHandler
    fun onPlayerJoin(event: PlayerJoinEvent) {
        if (!updateAvailable) return
        if (!event.player.isOp) return

        val player = event.player
        val currentVersion = plugin.pluginMeta.version

        // The task runs 40 ticks after the join on the player's own scheduler; with a null retired
        // callback, nothing runs if the player is gone by then.
        player.scheduler.runDelayed(plugin, { _ ->
            val prefix = configManager.prefix
            player.sendMessage(Component.empty())
            player.sendMessage(
                prefix.append(
                    mm.deserialize(
                        "<yellow>A new version of SuperEnchants is available!"
                    )
                )
            )
            player.sendMessage(
                prefix.append(
                    mm.deserialize(
                        "<gray>Current: <red>$currentVersion</red>" +
                                " <dark_gray>→</dark_gray> Latest: <green>$latestVersion</green>"
                    )
                )
            )

            if (!changelog.isNullOrBlank()) {
                player.sendMessage(prefix.append(mm.deserialize("<gray>Changelog:")))
                // Each changelog line goes out as its own indented message without the prefix.
                changelog!!.lines().forEach { line ->
                    player.sendMessage(mm.deserialize("  <gray>$line"))
                }
            }

            // MiniMessage click and hover tags turn the two names into links that open their
            // download pages.
            player.sendMessage(
                prefix.append(
                    mm.deserialize(
                        "<gray>Download: " +
                                "<green><bold><click:open_url:'https://modrinth.com/plugin/superenchants'><hover:show_text:'<gray>Click to open Modrinth'>Modrinth</hover></click></bold></green>" +
                                " <dark_gray>|</dark_gray> " +
                                "<gold><bold><click:open_url:'https://www.curseforge.com/minecraft/bukkit-plugins/superenchants'><hover:show_text:'<gray>Click to open CurseForge'>CurseForge</hover></click></bold></gold>"
                    )
                )
            )
        }, null, 40L)
    }
}
