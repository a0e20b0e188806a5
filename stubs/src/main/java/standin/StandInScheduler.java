/* Stand-in for the Paper server: the scheduler, a tick counter that runs due tasks when the console says so. */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Ticks only advance in {@link #tick()}; nothing runs on another thread. */
final class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();
    private long now;

    StandInScheduler(StandInServer server) {
        this.server = server;
    }

    /** A task due at tick {@code next}, then every {@code period} ticks (0: once). */
    private final class Task implements BukkitTask {
        private final Runnable work;
        private final long period;
        private long next;

        Task(Runnable work, long next, long period) {
            this.work = work;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() {
            tasks.remove(this);
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return add(new Task(task, now + 1, 0));
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period repeats every tick here; Bukkit runs such a task only once.
        return add(new Task(task, now + Math.max(1, delay), Math.max(1, period)));
    }

    private Task add(Task task) {
        tasks.add(task);
        return task;
    }

    /** Advances one tick and runs the tasks due at or before it, in the order they were scheduled. */
    void tick() {
        now++;
        for (Task task : List.copyOf(tasks)) {
            if (task.next > now || !tasks.contains(task)) {
                continue;
            }
            if (task.period == 0) {
                tasks.remove(task);
            } else {
                task.next += task.period;
            }
            try {
                task.work.run();
            } catch (RuntimeException ex) {
                server.print("[standin] task threw " + ex);
            }
        }
    }

    /** Lets the seconds pass in real time, a tick each 50 ms. */
    void waitSeconds(double seconds) {
        for (long i = Math.round(seconds * 20); i > 0; i--) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            }
            tick();
        }
    }
}
