// Stand-in for the Paper server API: where and for whom loot is drawn; the stand-in's tables draw
// the same whatever it holds.
package org.bukkit.loot;

import org.bukkit.Location;
import org.bukkit.entity.HumanEntity;

public class LootContext {
    private final Location location;
    private final HumanEntity killer;
    private final float luck;

    private LootContext(Location location, HumanEntity killer, float luck) {
        this.location = location;
        this.killer = killer;
        this.luck = luck;
    }

    public static class Builder {
        private final Location location;
        private HumanEntity killer;
        private float luck;

        public Builder(Location location) { this.location = location; }

        public Builder killer(HumanEntity killer) {
            this.killer = killer;
            return this;
        }

        public Builder luck(float luck) {
            this.luck = luck;
            return this;
        }

        public LootContext build() { return new LootContext(location, killer, luck); }
    }
}
