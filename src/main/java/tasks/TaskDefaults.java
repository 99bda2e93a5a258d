/*
 * Exposes a single static Scheduler, created once at class load, for shared use.
 */
package tasks;

import tasks.scheduler.Scheduler;

public abstract class TaskDefaults {
    public static final Scheduler sharedScheduler = new Scheduler(4);
}
