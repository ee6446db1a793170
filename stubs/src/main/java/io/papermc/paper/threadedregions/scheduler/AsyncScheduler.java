// Stand-in for the Paper server API: runs tasks off the server thread.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

public class AsyncScheduler {
    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
        ScheduledTask scheduled = new ScheduledTask(plugin, task, null, null, 0, 0);
        Thread thread = new Thread(() -> task.accept(scheduled), plugin.getName() + " async");
        thread.setDaemon(true);
        thread.start();
        return scheduled;
    }
}
