// Stand-in for the Paper server API: runs tasks with an entity, by ticks; once the entity is gone
// a task runs its retired callback instead, and nothing is scheduled for a gone entity.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public class EntityScheduler {
    private final Entity entity;
    private final TickQueue ticks;

    public EntityScheduler(Entity entity, TickQueue ticks) {
        this.entity = entity;
        this.ticks = ticks;
    }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return runAtFixedRate(plugin, task, retired, 1, 0);
    }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
        return runAtFixedRate(plugin, task, retired, delayTicks, 0);
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired,
                                        long initialDelayTicks, long periodTicks) {
        if (!entity.isValid()) return null;
        return ticks.schedule(plugin, task, entity, retired, initialDelayTicks, periodTicks);
    }
}
