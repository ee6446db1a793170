package com.garsanix.superEnchants

import java.io.File
import java.nio.file.Files
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.Server
import org.bukkit.World
import org.bukkit.command.CommandSender
import org.bukkit.entity.EntityType
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.inventory.ItemStack
import standin.Host

fun plain(c: Component): String = PlainTextComponentSerializer.plainText().serialize(c)

/**
 * One stand-in server with the plug-in loaded from plugin.yml, as the host loads it, and the
 * operator Steve at 0.5, 64, 0.5 on a stone floor. The config.yml written before enabling
 * switches the update check off; a null [config] writes none.
 */
class StandIn(config: String? = "update-checker:\n  enabled: false\n", before: (File) -> Unit = {}) {
    val dir: File = Files.createTempDirectory("superenchants").toFile()
    val server = Server()
    val world: World
    val log = mutableListOf<LogRecord>()
    val plugin: SuperEnchants
    val player: Player

    init {
        Bukkit.setServer(server)
        world = server.createWorld("world", World.Environment.NORMAL)
        for (x in -8..8) for (z in -8..8) world.getBlockAt(x, 63, z).type = Material.STONE
        val data = File(dir, "plugins/SuperEnchants").apply { mkdirs() }
        if (config != null) File(data, "config.yml").writeText(config)
        before(data)
        Logger.getLogger("SuperEnchants").useParentHandlers = false
        Logger.getLogger("SuperEnchants").addHandler(object : Handler() {
            override fun publish(record: LogRecord) { synchronized(log) { log.add(record) } }
            override fun flush() {}
            override fun close() {}
        })
        plugin = Host.loadPlugin(server, javaClass.classLoader, File(dir, "plugins")) as SuperEnchants
        player = join("Steve", op = true)
    }

    val warnings get() = synchronized(log) { log.filter { it.level.intValue() >= Level.WARNING.intValue() } }

    fun join(name: String, op: Boolean, x: Double = 0.5, z: Double = 0.5): Player =
        server.join(name, op, Location(world, x, 64.0, z))

    /** Runs the line as the sender and answers the plain text of the messages it got back. */
    fun cmd(sender: CommandSender, line: String): List<String> {
        val before = sender.receivedMessages.size
        server.dispatchCommand(sender, line)
        return sender.receivedMessages.drop(before).map(::plain)
    }

    /**
     * An item of the material that carries the enchants, applied by /superenchant from Steve's
     * hand (a BOOK comes back as an enchanted book).
     */
    fun enchanted(material: Material, vararg enchants: Pair<String, Int>): ItemStack {
        val held = player.inventory.itemInMainHand
        player.inventory.setItemInMainHand(ItemStack(material))
        for ((id, level) in enchants) {
            val reply = cmd(player, "/superenchant $id $level")
            check(reply.single().let { it.startsWith("Applied") || it.startsWith("Created") }) { reply }
        }
        return player.inventory.itemInMainHand.also { player.inventory.setItemInMainHand(held) }
    }

    fun <T : Event> fire(event: T): T = event.also { server.pluginManager.callEvent(it) }

    fun tick(times: Int = 1) = repeat(times) { server.tick() }

    fun mob(type: EntityType, x: Double = 2.5, z: Double = 0.5): LivingEntity =
        world.spawnEntity(Location(world, x, 64.0, z), type) as LivingEntity
}
