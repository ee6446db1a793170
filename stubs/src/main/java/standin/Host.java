// The stand-in host's short start (not part of the Paper API): starts the stand-in server in a
// working folder, loads the plug-in jar named on the command line as the server would (plugin.yml's
// main class, its libraries from the local Maven repository, data folder plugins/<name>, commands
// and permissions, onEnable), joins one operator, then reads lines from standard input: a line that
// begins with / runs as that player, "join <name> [op]" joins another player, an empty line does
// nothing, any other line runs as the console. After each line it advances the scheduler one tick and
// prints what the console and the players received, and the server log.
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
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Host {
    private Host() {}

    /** Loads and enables the plug-in whose plugin.yml the class loader holds. */
    public static JavaPlugin loadPlugin(Server server, ClassLoader loader, File pluginsFolder) throws Exception {
        Map<String, Object> yml = readPluginYml(loader.getResourceAsStream("plugin.yml"));
        PluginMeta meta = new PluginMeta(String.valueOf(yml.get("name")), String.valueOf(yml.get("version")),
            String.valueOf(yml.get("main")));
        JavaPlugin plugin = (JavaPlugin) Class.forName(meta.getMainClass(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(server, meta, new File(pluginsFolder, meta.getName()));
        for (Map.Entry<String, Map<String, Object>> e : sections(yml.get("commands")).entrySet()) {
            PluginCommand command = new PluginCommand(e.getKey(), plugin);
            command.setUsage(String.valueOf(e.getValue().getOrDefault("usage", "")));
            Object permission = e.getValue().get("permission");
            command.setPermission(permission == null ? null : permission.toString());
            server.registerCommand(command);
        }
        for (Map.Entry<String, Map<String, Object>> e : sections(yml.get("permissions")).entrySet()) {
            Map<String, Boolean> children = new LinkedHashMap<>();
            if (e.getValue().get("children") instanceof Map<?, ?> c) c.forEach((k, v) -> children.put(k.toString(), !Boolean.FALSE.equals(v)));
            PermissionDefault def = PermissionDefault.getByName(String.valueOf(e.getValue().getOrDefault("default", "op")));
            server.getPluginManager().addPermission(new Permission(e.getKey(),
                String.valueOf(e.getValue().getOrDefault("description", "")), def == null ? PermissionDefault.OP : def, children));
        }
        plugin.getLogger().info("Enabling " + meta.getName() + " v" + meta.getVersion());
        plugin.onEnable();
        return plugin;
    }

    /** plugin.yml as SnakeYAML reads it: its keys, such as permission names, hold dots. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> readPluginYml(InputStream in) throws Exception {
        if (in == null) throw new IllegalArgumentException("The plug-in has no plugin.yml");
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return (Map<String, Object>) new Yaml().load(reader);
        }
    }

    private static List<String> libraries(Map<String, Object> yml) {
        List<String> list = new ArrayList<>();
        if (yml.get("libraries") instanceof List<?> l) for (Object o : l) list.add(o.toString());
        return list;
    }

    /** The entries of a map of maps, such as commands or permissions; an entry with no body gets an empty one. */
    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> sections(Object node) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        if (node instanceof Map<?, ?> m) m.forEach((k, v) -> out.put(k.toString(), v instanceof Map ? (Map<String, Object>) v : Map.of()));
        return out;
    }

    /** A class loader over the jar and the libraries its plugin.yml names, from the local Maven repository. */
    static ClassLoader classLoaderFor(File jar) throws Exception {
        List<URL> urls = new ArrayList<>(List.of(jar.toURI().toURL()));
        try (JarFile file = new JarFile(jar)) {
            File repo = new File(System.getProperty("maven.repo.local", System.getProperty("user.home") + "/.m2/repository"));
            for (String library : libraries(readPluginYml(file.getInputStream(file.getEntry("plugin.yml"))))) {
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
        System.setErr(System.out);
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

        File work = new File(args.length > 1 ? args[1] : "run").getAbsoluteFile();
        Server server = new Server();
        Bukkit.setServer(server);
        World world = server.createWorld("world", World.Environment.NORMAL);
        JavaPlugin plugin = loadPlugin(server, classLoaderFor(new File(args[0]).getAbsoluteFile()), new File(work, "plugins"));
        Player player = server.join("Steve", true, new Location(world, 0.5, 64, 0.5));
        server.tick();
        System.out.println("Steve (operator) has joined. Type /<command> to run it as Steve, join <name> [op] to join a player, anything else runs as the console; end with Ctrl-D.");

        Map<CommandSender, Integer> printed = new LinkedHashMap<>(Map.of(server.getConsoleSender(), 0, player, 0));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.strip().split(" +");
            if (words[0].equals("join") && words.length > 1) {
                Player joined = server.join(words[1], words.length > 2 && words[2].equals("op"), player.getLocation());
                printed.put(joined, 0);
            } else if (!line.isBlank()) {
                server.dispatchCommand(line.startsWith("/") ? player : server.getConsoleSender(), line.strip());
            }
            server.tick();
            for (Map.Entry<CommandSender, Integer> e : printed.entrySet()) {
                List<Component> received = e.getKey().getReceivedMessages();
                String who = e.getKey() instanceof Player p ? p.getName() : "console";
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
