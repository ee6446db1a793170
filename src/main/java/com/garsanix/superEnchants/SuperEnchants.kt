/*
 * Plugin entry point that wires the plugin together on enable. It loads configuration, initialises
 * namespaced keys and builds one EnchantManager that is shared by the applicator, listeners and
 * commands. It then registers event listeners, starts the passive task and the update check, and
 * attaches command executors. Steps run in order because later steps read earlier ones:
 * configManager is handed to several listeners, so it is loaded first. Disabling only logs a
 * message.
 */
package com.garsanix.superEnchants

import com.garsanix.superEnchants.commands.BooksCommand
import com.garsanix.superEnchants.commands.EnchantCommand
import com.garsanix.superEnchants.commands.EnchantGUICommand
import com.garsanix.superEnchants.commands.GiveCommand
import com.garsanix.superEnchants.commands.InfoCommand
import com.garsanix.superEnchants.commands.ListCommand
import com.garsanix.superEnchants.commands.ReloadCommand
import com.garsanix.superEnchants.commands.RemoveCommand
import com.garsanix.superEnchants.enchants.EnchantManager
import com.garsanix.superEnchants.items.EnchantApplicator
import com.garsanix.superEnchants.listeners.AnvilListener
import com.garsanix.superEnchants.listeners.BlockListener
import com.garsanix.superEnchants.listeners.CombatListener
import com.garsanix.superEnchants.listeners.ConsumeListener
import com.garsanix.superEnchants.listeners.DeathListener
import com.garsanix.superEnchants.listeners.EnchantingListener
import com.garsanix.superEnchants.listeners.FishingListener
import com.garsanix.superEnchants.listeners.GUIListener
import com.garsanix.superEnchants.listeners.GrindstoneListener
import com.garsanix.superEnchants.listeners.InteractListener
import com.garsanix.superEnchants.listeners.LootListener
import com.garsanix.superEnchants.listeners.PassiveListener
import com.garsanix.superEnchants.listeners.ProjectileListener
import com.garsanix.superEnchants.listeners.SneakListener
import com.garsanix.superEnchants.listeners.SprintListener
import com.garsanix.superEnchants.listeners.StealthListener
import com.garsanix.superEnchants.listeners.SwapListener
import com.garsanix.superEnchants.listeners.VillagerListener
import com.garsanix.superEnchants.util.NamespacedKeys
import org.bukkit.plugin.java.JavaPlugin

class SuperEnchants : JavaPlugin() {

    /**
     * Created in onEnable; as a lateinit, any use before then throws.
     */
    private lateinit var enchantManager: EnchantManager
    /**
     * The private setter means only this class assigns it; like the manager, it is unset until
     * onEnable runs.
     */
    lateinit var configManager: ConfigManager
        private set

    override fun onEnable() {
        // Config
        configManager = ConfigManager(this)
        // Loading runs before any listener is built, so listeners given configManager get values
        // from the file rather than the built-in defaults.
        configManager.load()

        // Namespaced Keys
        NamespacedKeys.init(this)

        // Enchant manager, shared with the applicator
        enchantManager = EnchantManager(this)
        // The applicator gets a reference to this same instance before loadAll runs, rather than
        // its own manager.
        EnchantApplicator.enchantManager = enchantManager

        enchantManager.loadAll()

        // Listener
        server.pluginManager.registerEvents(CombatListener(this, enchantManager), this)
        server.pluginManager.registerEvents(AnvilListener(this, enchantManager), this)
        server.pluginManager.registerEvents(EnchantingListener(enchantManager), this)
        server.pluginManager.registerEvents(GUIListener(enchantManager), this)
        server.pluginManager.registerEvents(BlockListener(this, enchantManager), this)
        server.pluginManager.registerEvents(InteractListener(this, enchantManager), this)
        server.pluginManager.registerEvents(ProjectileListener(this, enchantManager), this)
        server.pluginManager.registerEvents(FishingListener(this, enchantManager), this)
        server.pluginManager.registerEvents(SneakListener(this, enchantManager), this)
        server.pluginManager.registerEvents(DeathListener(this, enchantManager), this)
        server.pluginManager.registerEvents(SwapListener(this, enchantManager), this)
        server.pluginManager.registerEvents(StealthListener(enchantManager), this)
        // This is the only listener here built without the enchant manager.
        server.pluginManager.registerEvents(GrindstoneListener(this), this)
        server.pluginManager.registerEvents(SprintListener(this, enchantManager), this)
        server.pluginManager.registerEvents(ConsumeListener(this, enchantManager), this)
        server.pluginManager.registerEvents(VillagerListener(enchantManager, configManager), this)
        server.pluginManager.registerEvents(LootListener(enchantManager, configManager), this)

        // Passive Task
        val passiveListener = PassiveListener(this, enchantManager, configManager)
        // The listener is registered first, and then its task is started on the same instance.
        server.pluginManager.registerEvents(passiveListener, this)
        passiveListener.startPassiveTask()

        // Update Checker
        val updateChecker = UpdateChecker(this, configManager)
        server.pluginManager.registerEvents(updateChecker, this)
        // The checker is also registered as a listener, and the check is started once at enable
        // using the shared configManager.
        updateChecker.checkForUpdates()

        // Commands
        val enchantCmd = EnchantCommand(enchantManager)
        // getCommand returns null when the name is not declared in the plugin description, and the
        // ?. call then skips the wiring without an error.
        getCommand("superenchant")?.setExecutor(enchantCmd)
        // One instance acts as both executor and tab completer for the command.
        getCommand("superenchant")?.setTabCompleter(enchantCmd)
        // ReloadCommand receives the same ConfigManager instance the listeners were given, not a
        // new one.
        getCommand("sereload")?.setExecutor(ReloadCommand(enchantManager, configManager))
        getCommand("sebooks")?.setExecutor(BooksCommand(enchantManager))
        val giveCmd = GiveCommand(enchantManager)
        getCommand("segive")?.setExecutor(giveCmd)
        getCommand("segive")?.setTabCompleter(giveCmd)
        // sereload, sebooks and segui get only an executor, so no tab completer is attached to
        // them.
        getCommand("segui")?.setExecutor(EnchantGUICommand(enchantManager))

        // Info Commands
        val listCmd = ListCommand(enchantManager)
        getCommand("selist")?.setExecutor(listCmd)
        getCommand("selist")?.setTabCompleter(listCmd)

        val infoCmd = InfoCommand(enchantManager)
        getCommand("seinfo")?.setExecutor(infoCmd)
        getCommand("seinfo")?.setTabCompleter(infoCmd)

        // Management Commands
        val removeCmd = RemoveCommand(enchantManager)
        getCommand("seremove")?.setExecutor(removeCmd)
        getCommand("seremove")?.setTabCompleter(removeCmd)
    }

    override fun onDisable() {
        // Shutdown does nothing here beyond logging.
        logger.info("SuperEnchants disabled.")
    }
}
