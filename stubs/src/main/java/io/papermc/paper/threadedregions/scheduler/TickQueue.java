// Stand-in for the Paper server API: the tasks of every scheduler, run on the thread that calls
// tick(). A task whose owning entity is gone runs its retired callback instead.
package io.papermc.paper.threadedregions.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public class TickQueue {
    private final List<ScheduledTask> tasks = new ArrayList<>();
    private long currentTick;

    public synchronized ScheduledTask schedule(Plugin plugin, Consumer<ScheduledTask> body, Entity owner, Runnable retired,
                                               long delay, long period) {
        ScheduledTask task = new ScheduledTask(plugin, body, owner, retired, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public void tick() {
        List<ScheduledTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.removeIf(ScheduledTask::isCancelled);
            for (ScheduledTask t : tasks) if (t.nextTick <= currentTick) due.add(t);
        }
        for (ScheduledTask t : due) {
            if (t.isCancelled()) continue;
            if (t.owner != null && !t.owner.isValid()) {
                t.cancel();
                if (t.retired != null) t.retired.run();
                continue;
            }
            t.body.accept(t);
            if (t.period > 0) t.nextTick = currentTick + t.period; else t.cancel();
        }
    }
}
