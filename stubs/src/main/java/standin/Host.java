// The stand-in host's short start (not part of the Paper API): starts the stand-in server in a
// working folder, loads the plug-in jar named on the command line as the server would (plugin.yml's
// main class, its libraries from the local Maven repository, data folder plugins/<name>, commands
// and permissions, onEnable), joins one operator, then reads lines from standard input: a line that
// begins with / runs as that player, "join <name> [op]" joins another player, "hold <material>
// [amount]" puts that item in the player's main hand, "click <slot>" clicks that slot of the player's
// open window, an empty line does nothing, any other line runs as the console. After each line it
// advances the scheduler one tick and prints what the console and the players received, the server
// log, and what the player holds and the player's open window when either changed.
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
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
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

    private static String plain(Component c) { return PlainTextComponentSerializer.plainText().serialize(c); }

    /** The item's name: its display name, else its material. */
    private static String name(ItemStack item) {
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        return meta != null && meta.displayName() != null ? plain(meta.displayName()) : item.getType().name();
    }

    /** What the player holds: material, amount, name and lore lines. */
    private static String held(ItemStack item) {
        if (item.getType().isAir()) return "nothing";
        String name = name(item);
        StringBuilder out = new StringBuilder(item.getType() + " x" + item.getAmount() + (name.equals(item.getType().name()) ? "" : ", " + name));
        if (item.hasItemMeta() && item.getItemMeta().lore() != null) {
            for (Component line : item.getItemMeta().lore()) out.append(System.lineSeparator()).append("    ").append(plain(line));
        }
        return out.toString();
    }

    /** The open window: its title and each filled slot with the item's name. */
    private static String window(InventoryView view) {
        if (view == null) return "closed";
        StringBuilder out = new StringBuilder(plain(view.title()));
        for (int slot = 0; slot < view.getTopInventory().getSize(); slot++) {
            ItemStack item = view.getTopInventory().getItem(slot);
            if (item != null && !item.getType().isAir()) out.append(System.lineSeparator()).append("    slot ").append(slot).append(": ").append(name(item));
        }
        return out.toString();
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
        System.out.println("Steve (operator) has joined. Type /<command> to run it as Steve, join <name> [op] to join a player, hold <material> [amount] and click <slot> for Steve, anything else runs as the console; end with Ctrl-D.");
        String held = held(player.getInventory().getItemInMainHand());
        String window = window(player.getOpenInventory());

        Map<CommandSender, Integer> printed = new LinkedHashMap<>(Map.of(server.getConsoleSender(), 0, player, 0));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.strip().split(" +");
            if (words[0].equals("join") && words.length > 1) {
                Player joined = server.join(words[1], words.length > 2 && words[2].equals("op"), player.getLocation());
                printed.put(joined, 0);
            } else if (words[0].equals("hold") && words.length > 1) {
                Material material = Material.matchMaterial(words[1]);
                if (material == null || (words.length > 2 && !words[2].matches("[0-9]{1,9}"))) {
                    System.out.println("The stand-in knows no material " + words[1] + (words.length > 2 ? " or amount " + words[2] : "") + ".");
                } else {
                    player.getInventory().setItemInMainHand(new ItemStack(material, words.length > 2 ? Integer.parseInt(words[2]) : 1));
                }
            } else if (words[0].equals("click") && words.length > 1 && words[1].matches("[0-9]{1,9}")) {
                InventoryView view = player.getOpenInventory();
                int slot = Integer.parseInt(words[1]);
                if (view == null) System.out.println("Steve has no window open.");
                else if (slot >= view.getTopInventory().getSize() + view.getBottomInventory().getSize()) System.out.println("The window has no slot " + slot + ".");
                else server.getPluginManager().callEvent(new InventoryClickEvent(view, slot));
            } else if (!line.isBlank()) {
                server.dispatchCommand(line.startsWith("/") ? player : server.getConsoleSender(), line.strip());
            }
            server.tick();
            for (Map.Entry<CommandSender, Integer> e : printed.entrySet()) {
                List<Component> received = e.getKey().getReceivedMessages();
                String who = e.getKey() instanceof Player p ? p.getName() : "console";
                for (Component m : received.subList(e.getValue(), received.size())) {
                    System.out.println("[" + who + "] " + plain(m));
                }
                e.setValue(received.size());
            }
            String nowHeld = held(player.getInventory().getItemInMainHand());
            if (!nowHeld.equals(held)) System.out.println("[Steve holds] " + nowHeld);
            held = nowHeld;
            String nowWindow = window(player.getOpenInventory());
            if (!nowWindow.equals(window)) System.out.println("[Steve's window] " + nowWindow);
            window = nowWindow;
            System.out.flush();
        }
        plugin.onDisable();
    }
}
