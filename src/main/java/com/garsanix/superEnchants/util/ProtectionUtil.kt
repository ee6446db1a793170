package com.garsanix.superEnchants.util

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.Bukkit
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.block.BlockBreakEvent

/**
 * Checks block protection by firing a test BlockBreakEvent, and tracks
 * which players currently have such a check in progress.
 */
object ProtectionUtil {
    private val checking = ConcurrentHashMap.newKeySet<UUID>()
    var enabled: Boolean = true

    fun isCheckingProtection(playerId: UUID): Boolean = checking.contains(playerId)

    /**
     * Fires a BlockBreakEvent and returns true unless a listener cancelled it.
     * While the event is dispatched, the player is reported by [isCheckingProtection].
     */
    fun canBreak(player: Player, block: Block): Boolean {
        // When disabled, every break is allowed and no event is fired.
        if (!enabled) return true

        // Listeners can call isCheckingProtection to tell this test event from a real break. The
        // finally clears the id even if a listener throws.
        checking.add(player.uniqueId)
        try {
            val event = BlockBreakEvent(block, player)
            Bukkit.getPluginManager().callEvent(event)
            return !event.isCancelled
        } finally {
            checking.remove(player.uniqueId)
        }
    }
}
