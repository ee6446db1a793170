/*
 * Checks what the plug-in does on start-up: with no config.yml it copies the bundled one and
 * checks for updates at the bundled address, it gives every plugin.yml command an executor and
 * registers per-enchant use and apply permissions, and a first start writes and loads 99 default
 * enchant files with no warning. The update check runs in the background, so tests poll the
 * StandIn log through waitFor before asserting. Against a local HTTP server reporting a newer
 * version, operators who join afterwards are told of it.
 */
package com.garsanix.superEnchants

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.ProxySelector
import org.bukkit.permissions.PermissionDefault
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StartTest {

    /**
     * Polls the condition every 20 ms and fails with an IllegalStateException naming what once 15
     * seconds have passed; a condition that already holds returns without sleeping.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    @Test
    fun `enable writes config yml and wires every plugin yml command and the per-enchant permissions`() {
        // With no config.yml the update check runs against the bundled address; a dead proxy on
        // this machine keeps the request here.
        val previous = ProxySelector.getDefault()
        ProxySelector.setDefault(ProxySelector.of(InetSocketAddress("127.0.0.1", 9)))
        try {
            val s = StandIn(config = null)
            val written = File(s.plugin.dataFolder, "config.yml")
            // The written file must equal the classpath resource's text exactly.
            assertEquals(javaClass.classLoader.getResource("config.yml")!!.readText(), written.readText())
            val commands = listOf("superenchant", "sereload", "sebooks", "segive", "segui", "selist", "seinfo", "seremove")
            // getCommand is null for a name absent from plugin.yml, so a missing entry and a
            // missing executor both fail, reported under the command's name.
            for (name in commands) assertNotNull(s.plugin.getCommand(name)?.executor, name)
            val pm = s.server.pluginManager
            assertEquals(PermissionDefault.TRUE, pm.getPermission("superenchants.use.lightning")!!.default)
            assertNotNull(pm.getPermission("superenchants.apply.timber"))
            assertEquals(true, pm.getPermission("superenchants.use.*")!!.children["superenchants.use.lightning"])
            assertEquals(PermissionDefault.OP, pm.getPermission("superenchants.admin")!!.default)
            assertEquals(PermissionDefault.TRUE, pm.getPermission("superenchants.anvil")!!.default)
            // Waiting for the failure keeps the background request inside the try, while the dead
            // proxy is still installed.
            waitFor("the update check") { s.log.any { it.message.startsWith("Failed to check for updates") } }
        } finally {
            ProxySelector.setDefault(previous)
        }
    }

    @Test
    fun `a first start writes the 99 default enchant files and loads them all without a warning`() {
        val s = StandIn()
        assertEquals(99, File(s.plugin.dataFolder, "enchants").listFiles()!!.size)
        assertTrue(s.log.any { it.message == "Loaded 99 custom enchant(s)" })
        assertEquals(emptyList<String>(), s.warnings.map { it.message })
    }

    @Test
    fun `an operator who joins after the check is told of the newer version`() {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/versions") { exchange ->
            val body = """[{"version_number": "2.0.0", "changelog": "Faster\nFewer bugs"}]""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        http.start()
        try {
            val s = StandIn("update-checker:\n  url: http://127.0.0.1:${http.address.port}/versions\n")
            waitFor("the update check") { s.log.any { it.message.startsWith("A new version of SuperEnchants") } }
            val op = s.join("Alex", op = true)
            val guest = s.join("Bob", op = false)
            // Nothing arrives in the first 39 ticks after the joins; the 40th tick brings the
            // notice, to the operator only.
            s.tick(39)
            assertTrue(op.receivedMessages.isEmpty())
            s.tick()
            val told = op.receivedMessages.map(::plain)
            assertTrue(told.any { it.endsWith("A new version of SuperEnchants is available!") }, told.toString())
            assertTrue(told.any { it.endsWith("Current: 1.0.0 → Latest: 2.0.0") }, told.toString())
            assertTrue(told.containsAll(listOf("  Faster", "  Fewer bugs")), told.toString())
            assertTrue(told.any { it.endsWith("Download: Modrinth | CurseForge") }, told.toString())
            assertTrue(guest.receivedMessages.isEmpty())
        } finally {
            http.stop(0)
        }
    }
}
