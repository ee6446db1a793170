// Stand-in for the Paper server API: runs tasks on the region that owns a location, by ticks.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public class RegionScheduler {
    private final TickQueue ticks;

    public RegionScheduler(TickQueue ticks) { this.ticks = ticks; }

    public ScheduledTask run(Plugin plugin, Location location, Consumer<ScheduledTask> task) {
        return ticks.schedule(plugin, task, null, null, 1, 0);
    }

    public ScheduledTask runDelayed(Plugin plugin, Location location, Consumer<ScheduledTask> task, long delayTicks) {
        return ticks.schedule(plugin, task, null, null, delayTicks, 0);
    }
}
