// Stand-in for the Paper server API: a task handed to one of the schedulers.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public class ScheduledTask {
    final Consumer<ScheduledTask> body;
    final Entity owner;
    final Runnable retired;
    final long period;
    long nextTick;
    private volatile boolean cancelled;

    ScheduledTask(Plugin plugin, Consumer<ScheduledTask> body, Entity owner, Runnable retired, long nextTick, long period) {
        this.body = body;
        this.owner = owner;
        this.retired = retired;
        this.nextTick = nextTick;
        this.period = period;
    }

    /**
     * This returns nothing, unlike Paper's cancel, which returns a CancelledState.
     */
    public void cancel() { cancelled = true; }

    public boolean isCancelled() { return cancelled; }
}
