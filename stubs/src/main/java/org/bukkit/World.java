// Stand-in for the Paper server API: a world with a sparse block grid and its entities. Lightning,
// explosions, sounds and particles are kept in lists so that a caller can read them back.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World {
    public enum Environment { NORMAL, NETHER, THE_END }

    public record Explosion(Location location, float power, boolean fire, boolean breakBlocks, Entity source) {}
    public record SoundPlay(Location location, Sound sound, float volume, float pitch) {}
    public record ParticleSpawn(Particle particle, Location location, int count, Object data) {}

    private final String name;
    private final Environment environment;
    private long time;
    private final Map<Block, BlockData> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    public final List<Location> lightning = new ArrayList<>();
    public final List<Location> lightningEffects = new ArrayList<>();
    public final List<Explosion> explosions = new ArrayList<>();
    public final List<SoundPlay> sounds = new ArrayList<>();
    public final List<ParticleSpawn> particles = new ArrayList<>();

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() { return name; }

    public Environment getEnvironment() { return environment; }

    public long getTime() { return time; }

    public void setTime(long time) { this.time = time; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    public BlockData blockDataAt(Block block) {
        BlockData data = blocks.get(block);
        return data == null ? Material.AIR.createBlockData() : data;
    }

    public void setBlockData(Block block, BlockData data) {
        if (data.getMaterial().isAir()) blocks.remove(block); else blocks.put(block, data.clone());
    }

    public void addEntity(Entity entity) { entities.add(entity); }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = type.create(location);
        addEntity(entity);
        return entity;
    }

    /**
     * The item drops at the exact location, whereas Bukkit's dropItemNaturally adds a small random
     * offset.
     */
    public Item dropItemNaturally(Location location, ItemStack item) {
        Item drop = (Item) spawnEntity(location, EntityType.ITEM);
        drop.setItemStack(item.clone());
        return drop;
    }

    /**
     * The spot is only recorded: no entity spawns and nothing comes back, unlike Bukkit, which
     * returns the LightningStrike.
     */
    public void strikeLightning(Location location) { lightning.add(location.clone()); }

    public void strikeLightningEffect(Location location) { lightningEffects.add(location.clone()); }

    /**
     * Nothing is damaged or broken, and true comes back every time, whereas Bukkit returns false
     * for a cancelled explosion.
     */
    public boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks, Entity source) {
        explosions.add(new Explosion(location.clone(), power, setFire, breakBlocks, source));
        return true;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(new SoundPlay(location.clone(), sound, volume, pitch));
    }

    public void spawnParticle(Particle particle, Location location, int count) {
        particles.add(new ParticleSpawn(particle, location.clone(), count, null));
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, null);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                  double offsetZ, double extra, T data) {
        // Only missing data is rejected; data of the wrong type is recorded as given, where Bukkit
        // throws IllegalArgumentException.
        if (data == null && particle.getDataType() != Void.class) {
            throw new IllegalArgumentException("Particle " + particle + " needs data of " + particle.getDataType());
        }
        particles.add(new ParticleSpawn(particle, location.clone(), count, data));
    }

    public Collection<Player> getNearbyPlayers(Location location, double radius) {
        List<Player> found = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p && e.isWithin(location, radius, radius, radius)) found.add(p);
        }
        return found;
    }
}
