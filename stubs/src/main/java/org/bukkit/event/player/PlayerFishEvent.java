// Stand-in for the Paper server API: a step of fishing, with the hook and what was caught.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

public class PlayerFishEvent extends CancellableEvent {
    public enum State { FISHING, CAUGHT_FISH, CAUGHT_ENTITY, IN_GROUND, FAILED_ATTEMPT, REEL_IN, BITE }

    private final Player player;
    private final Entity caught;
    private final FishHook hook;
    private final State state;
    /**
     * Starts at 0 here; on the server a caught fish already comes with experience set.
     */
    private int expToDrop;

    public PlayerFishEvent(Player player, Entity caught, FishHook hook, State state) {
        this.player = player;
        this.caught = caught;
        this.hook = hook;
        this.state = state;
    }

    public Player getPlayer() { return player; }

    public Entity getCaught() { return caught; }

    public FishHook getHook() { return hook; }

    public State getState() { return state; }

    public int getExpToDrop() { return expToDrop; }

    public void setExpToDrop(int exp) { expToDrop = exp; }
}
