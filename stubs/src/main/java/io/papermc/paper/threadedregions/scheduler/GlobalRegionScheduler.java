// Stand-in for the Paper server API: runs tasks on the global region, by ticks.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

public class GlobalRegionScheduler {
    private final TickQueue ticks;

    public GlobalRegionScheduler(TickQueue ticks) { this.ticks = ticks; }

    public void execute(Plugin plugin, Runnable run) { ticks.schedule(plugin, t -> run.run(), null, null, 1, 0); }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) { return ticks.schedule(plugin, task, null, null, 1, 0); }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
        return ticks.schedule(plugin, task, null, null, delayTicks, 0);
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        // A period below 1 is raised to 1 here, whereas Paper throws IllegalArgumentException.
        return ticks.schedule(plugin, task, null, null, initialDelayTicks, Math.max(1, periodTicks));
    }
}
