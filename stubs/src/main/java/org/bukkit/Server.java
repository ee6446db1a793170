// Stand-in for the Paper server API: the server with its players, worlds, commands, schedulers
// and a tick counter that the host advances.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.TickQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final TickQueue ticks = new TickQueue();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final List<Player> players = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    public PluginManager getPluginManager() { return pluginManager; }

    public GlobalRegionScheduler getGlobalRegionScheduler() { return new GlobalRegionScheduler(ticks); }

    public RegionScheduler getRegionScheduler() { return new RegionScheduler(ticks); }

    public AsyncScheduler getAsyncScheduler() { return new AsyncScheduler(); }

    public TickQueue getTickQueue() { return ticks; }

    /** Advances the game by one tick, running the tasks that fall due. */
    public void tick() { ticks.tick(); }

    public ConsoleCommandSender getConsoleSender() { return console; }

    public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(players); }

    /**
     * Only an exact, case-insensitive name matches, whereas Bukkit's getPlayer also takes a name
     * prefix and picks the closest online match.
     */
    public Player getPlayer(String name) {
        for (Player p : players) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public World createWorld(String name, World.Environment environment) {
        return worlds.computeIfAbsent(name, n -> new World(n, environment));
    }

    /** Logs a player in at the location and fires PlayerJoinEvent. */
    public Player join(String name, boolean op, Location at) {
        Player player = new Player(name, at);
        player.setOp(op);
        players.add(player);
        at.getWorld().addEntity(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player);
        player.remove();
    }

    public void registerCommand(PluginCommand command) { commands.put(command.getName(), command); }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    /** Runs a command line, with or without its leading slash, as the sender; "say" is the server's own. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.trim().split(" +");
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null && parts[0].equalsIgnoreCase("say")) {
            Component said = Component.text("[" + sender.getName() + "] " + line.substring(3).trim());
            for (Player p : players) p.sendMessage(said);
            console.sendMessage(said);
            return true;
        }
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }
}
