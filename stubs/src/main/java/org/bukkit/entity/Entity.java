// Stand-in for the Paper server API: an entity in a world. It keeps the messages sent to it and
// answers permissions from its explicit grants, then the registered nodes' defaults.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;
import org.bukkit.persistence.MapDataContainer;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.PluginManager;
import org.bukkit.util.Vector;

public class Entity implements CommandSender {
    private final UUID uniqueId = UUID.randomUUID();
    private final EntityType type;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean valid = true;
    private boolean glowing;
    private boolean op;
    private int fireTicks;
    private String customName;
    private final PersistentDataContainer dataContainer = new MapDataContainer();
    private final List<Component> received = new ArrayList<>();
    private final Map<String, Boolean> grants = new HashMap<>();

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    public EntityType getType() { return type; }

    public UUID getUniqueId() { return uniqueId; }

    public Location getLocation() { return location.clone(); }

    public World getWorld() { return location.getWorld(); }

    public Vector getVelocity() { return velocity.clone(); }

    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }

    public boolean isValid() { return valid; }

    public boolean isDead() { return !valid; }

    public void remove() {
        valid = false;
        getWorld().removeEntity(this);
    }

    public EntityScheduler getScheduler() { return new EntityScheduler(this, Bukkit.getServer().getTickQueue()); }

    public boolean isWithin(Location center, double x, double y, double z) {
        return center.getWorld() == getWorld() && Math.abs(location.getX() - center.getX()) <= x
            && Math.abs(location.getY() - center.getY()) <= y && Math.abs(location.getZ() - center.getZ()) <= z;
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : getWorld().getEntities()) if (e != this && e.isWithin(location, x, y, z)) found.add(e);
        return found;
    }

    /** Moves the entity at once; the answer is already complete. */
    public CompletableFuture<Boolean> teleportAsync(Location to) {
        World world = getWorld();
        location = to.clone();
        if (location.getWorld() == null) location.setWorld(world);
        if (location.getWorld() != world) {
            world.removeEntity(this);
            location.getWorld().addEntity(this);
        }
        // No teleport event fires and the answer is always true, whereas on Paper a player's
        // teleport fires PlayerTeleportEvent and a cancelled one completes with false.
        return CompletableFuture.completedFuture(true);
    }

    public boolean isGlowing() { return glowing; }

    public void setGlowing(boolean glowing) { this.glowing = glowing; }

    public int getFireTicks() { return fireTicks; }

    public void setFireTicks(int ticks) { fireTicks = ticks; }

    public PersistentDataContainer getPersistentDataContainer() { return dataContainer; }

    /** A name given with a name tag, which getName then answers. */
    public void setCustomName(String name) { customName = name; }

    @Override
    public String getName() {
        if (customName != null) return customName;
        // Only the first letter is raised, so WITHER_SKELETON reads "Wither skeleton", while Paper
        // answers the entity's translated display name, "Wither Skeleton".
        String n = type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    /**
     * Messages are stored for every entity, whereas Paper delivers them only to players and drops
     * them for other entities.
     */
    @Override
    public void sendMessage(Component message) { received.add(message); }

    @Override
    public List<Component> getReceivedMessages() { return received; }

    @Override
    public boolean isOp() { return op; }

    public void setOp(boolean op) { this.op = op; }

    /** Grants (true) or denies (false) a permission node and, through it, its children. */
    public void setPermission(String name, boolean value) { grants.put(name.toLowerCase(Locale.ROOT), value); }

    @Override
    public boolean hasPermission(String name) {
        PluginManager pm = Bukkit.getPluginManager();
        Map<String, Boolean> effective = new HashMap<>();
        for (Permission p : pm.getPermissions()) {
            if (p.getDefault().getValue(op)) grant(pm, effective, p.getName(), true, 0);
        }
        for (Map.Entry<String, Boolean> e : grants.entrySet()) grant(pm, effective, e.getKey(), e.getValue(), 0);
        Boolean value = effective.get(name.toLowerCase(Locale.ROOT));
        if (value != null) return value;
        Permission registered = pm.getPermission(name);
        return registered != null ? registered.getDefault().getValue(op) : op;
    }

    private static void grant(PluginManager pm, Map<String, Boolean> effective, String name, boolean value, int depth) {
        effective.put(name, value);
        Permission p = pm.getPermission(name);
        if (p == null || depth > 16) return;
        for (Map.Entry<String, Boolean> child : p.getChildren().entrySet()) {
            grant(pm, effective, child.getKey(), child.getValue() == value, depth + 1);
        }
    }
}
