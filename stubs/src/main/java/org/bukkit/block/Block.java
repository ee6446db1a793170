// Stand-in for the Paper server API: a handle on one position of a world's block grid, equal by
// world and coordinates.
package org.bukkit.block;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    public Material getType() { return world.blockDataAt(this).getMaterial(); }

    public void setType(Material type) { world.setBlockData(this, type.createBlockData()); }

    public BlockData getBlockData() { return world.blockDataAt(this).clone(); }

    public void setBlockData(BlockData data) { world.setBlockData(this, data); }

    public Block getRelative(int dx, int dy, int dz) { return new Block(world, x + dx, y + dy, z + dz); }

    public Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }

    public Location getLocation() { return new Location(world, x, y, z); }

    public boolean isPassable() { return !getType().isSolid(); }

    /** One item of the block's own material; nothing for air and fluids. */
    public Collection<ItemStack> getDrops(ItemStack tool) {
        // The tool is ignored here, unlike Paper, where the block's loot table decides the drops
        // and a wrong tool can give none; stone, for instance, drops cobblestone on Paper but
        // stone here.
        Material type = getType();
        return type.isAir() || type == Material.WATER || type == Material.LAVA ? List.of() : List.of(new ItemStack(type));
    }

    public boolean breakNaturally(ItemStack tool) {
        if (getType().isAir()) return false;
        for (ItemStack drop : getDrops(tool)) world.dropItemNaturally(getLocation().add(0.5, 0.5, 0.5), drop);
        setType(Material.AIR);
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() { return Objects.hash(System.identityHashCode(world), x, y, z); }

    @Override
    public String toString() { return "Block{" + getType() + "@" + x + "," + y + "," + z + "}"; }
}
