// Stand-in for the Paper server API: meta of a player head.
package org.bukkit.inventory.meta;

import org.bukkit.entity.Player;

public interface SkullMeta extends ItemMeta {
    Player getOwningPlayer();

    void setOwningPlayer(Player owner);
}
