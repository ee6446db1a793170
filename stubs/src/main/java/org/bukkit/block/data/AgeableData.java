// Stand-in for the Paper server API: the block data of a crop, with its age.
package org.bukkit.block.data;

import org.bukkit.Material;

public class AgeableData extends SimpleBlockData implements Ageable {
    private int age;

    public AgeableData(Material material) { super(material); }

    @Override
    public int getAge() { return age; }

    @Override
    public void setAge(int age) { this.age = age; }

    @Override
    public int getMaximumAge() { return getMaterial().getMaxAge(); }

    @Override
    public AgeableData clone() { return (AgeableData) super.clone(); }

    @Override
    public String toString() { return super.toString() + "[age=" + age + "]"; }
}
