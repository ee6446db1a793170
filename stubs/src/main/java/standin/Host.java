// The stand-in host's short start (not part of the Paper API): starts the stand-in server in a
// working folder, loads the plug-in jar named on the command line as the server would (plugin.yml's
// main class, its libraries from the local Maven repository, data folder plugins/<name>, commands
// and permissions, onEnable), joins one operator, then reads lines from standard input: a line that
// begins with / runs as that player, any other line as the console. After each line it advances the
// scheduler one tick and prints what the console and the player received, and the server log.
package standin;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;

public final class Host {
    private Host() {}

    /** Loads and enables the plug-in whose plugin.yml the class loader holds. */
    public static JavaPlugin loadPlugin(Server server, ClassLoader loader, File pluginsFolder) throws Exception {
        YamlConfiguration yml = readPluginYml(loader.getResourceAsStream("plugin.yml"));
        PluginMeta meta = new PluginMeta(yml.getString("name"), yml.getString("version"), yml.getString("main"),
            yml.getStringList("libraries"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(meta.getMainClass(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(server, meta, new File(pluginsFolder, meta.getName()));
        ConfigurationSection commands = yml.getConfigurationSection("commands");
        for (String name : commands == null ? List.<String>of() : commands.getKeys(false)) {
            PluginCommand command = new PluginCommand(name, plugin);
            ConfigurationSection c = commands.getConfigurationSection(name);
            if (c != null) {
                command.setUsage(c.getString("usage", ""));
                command.setPermission(c.getString("permission"));
            }
            server.registerCommand(command);
        }
        ConfigurationSection permissions = yml.getConfigurationSection("permissions");
        for (String name : permissions == null ? List.<String>of() : permissions.getKeys(false)) {
            ConfigurationSection p = permissions.getConfigurationSection(name);
            Map<String, Boolean> children = new LinkedHashMap<>();
            ConfigurationSection c = p == null ? null : p.getConfigurationSection("children");
            for (String child : c == null ? List.<String>of() : c.getKeys(false)) children.put(child, c.getBoolean(child, true));
            PermissionDefault def = PermissionDefault.getByName(p == null ? "op" : p.getString("default", "op"));
            server.getPluginManager().addPermission(new Permission(name, p == null ? "" : p.getString("description", ""),
                def == null ? PermissionDefault.OP : def, children));
        }
        plugin.getLogger().info("Enabling " + meta.getName() + " v" + meta.getVersion());
        plugin.onEnable();
        return plugin;
    }

    private static YamlConfiguration readPluginYml(InputStream in) throws Exception {
        if (in == null) throw new IllegalArgumentException("The plug-in has no plugin.yml");
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return YamlConfiguration.loadConfiguration(reader);
        }
    }

    /** A class loader over the jar and the libraries its plugin.yml names, from the local Maven repository. */
    static ClassLoader classLoaderFor(File jar) throws Exception {
        List<URL> urls = new ArrayList<>(List.of(jar.toURI().toURL()));
        try (JarFile file = new JarFile(jar)) {
            File repo = new File(System.getProperty("maven.repo.local", System.getProperty("user.home") + "/.m2/repository"));
            for (String library : readPluginYml(file.getInputStream(file.getEntry("plugin.yml"))).getStringList("libraries")) {
                String[] gav = library.split(":");
                File lib = new File(repo, gav[0].replace('.', '/') + "/" + gav[1] + "/" + gav[2] + "/" + gav[1] + "-" + gav[2] + ".jar");
                if (!lib.isFile()) throw new IllegalStateException("Library " + library + " is not in " + repo);
                urls.add(lib.toURI().toURL());
            }
        }
        return new URLClassLoader(urls.toArray(URL[]::new), Host.class.getClassLoader());
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: java -cp <stand-in classpath> standin.Host <plug-in jar> [working folder]");
            System.exit(2);
        }
        Logger root = Logger.getLogger("");
        for (var h : root.getHandlers()) root.removeHandler(h);
        ConsoleHandler log = new ConsoleHandler();
        log.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord r) {
                return "[" + r.getLevel() + "] [" + r.getLoggerName() + "] " + r.getMessage() + System.lineSeparator()
                    + (r.getThrown() == null ? "" : r.getThrown() + System.lineSeparator());
            }
        });
        root.addHandler(log);
        System.setErr(System.out);

        File work = new File(args.length > 1 ? args[1] : "run").getAbsoluteFile();
        Server server = new Server();
        Bukkit.setServer(server);
        World world = server.createWorld("world", World.Environment.NORMAL);
        JavaPlugin plugin = loadPlugin(server, classLoaderFor(new File(args[0]).getAbsoluteFile()), new File(work, "plugins"));
        Player player = server.join("Steve", true, new Location(world, 0.5, 64, 0.5));
        server.tick();
        System.out.println("Steve (operator) has joined. Type /<command> to run it as Steve, anything else runs as the console; end with Ctrl-D.");

        Map<CommandSender, Integer> printed = new LinkedHashMap<>(Map.of(server.getConsoleSender(), 0, player, 0));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            server.dispatchCommand(line.startsWith("/") ? player : server.getConsoleSender(), line.strip());
            server.tick();
            for (Map.Entry<CommandSender, Integer> e : printed.entrySet()) {
                List<Component> received = e.getKey().getReceivedMessages();
                String who = e.getKey() == player ? player.getName() : "console";
                for (Component m : received.subList(e.getValue(), received.size())) {
                    System.out.println("[" + who + "] " + PlainTextComponentSerializer.plainText().serialize(m));
                }
                e.setValue(received.size());
            }
            System.out.flush();
        }
        plugin.onDisable();
    }
}
