// Stand-in for the Paper server API: the plain block data of a material.
package org.bukkit.block.data;

import org.bukkit.Material;

public class SimpleBlockData implements BlockData {
    private final Material material;

    public SimpleBlockData(Material material) { this.material = material; }

    @Override
    public Material getMaterial() { return material; }

    @Override
    public SimpleBlockData clone() {
        try {
            return (SimpleBlockData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) { return o instanceof SimpleBlockData d && d.toString().equals(toString()); }

    @Override
    public int hashCode() { return toString().hashCode(); }

    @Override
    public String toString() { return material.name(); }
}
