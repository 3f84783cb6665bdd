/*
 * Stand-in for L2Core's dev.xkmc.l2core.events.SchedulerHandler: tasks run later, when the host calls tick (L2Core
 * runs them at the end of the server tick).
 */
package dev.xkmc.l2core.events;

import java.util.ArrayList;
import java.util.List;

public final class SchedulerHandler {
    private static final List<Runnable> TASKS = new ArrayList<>();

    private SchedulerHandler() {
    }

    public static synchronized void schedule(Runnable task) { TASKS.add(task); }

    /** Runs the tasks scheduled before this call; tasks they schedule wait for the next call. */
    public static void tick() {
        List<Runnable> due;
        synchronized (SchedulerHandler.class) {
            due = new ArrayList<>(TASKS);
            TASKS.clear();
        }
        due.forEach(Runnable::run);
    }
}
