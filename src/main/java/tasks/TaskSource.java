/*
 * Owns one Task and completes it by storing an outcome under the task's lock. setResult and
 * setStatus call checkNotComplete first, while trySetException returns quietly if the task is
 * already complete. After each completion the lock is released before the task's RequestState
 * listeners are flushed, so listener code never runs while the lock is held.
 */
package tasks;

import tasks.internal.Task;
import tasks.state.RequestState;
import tasks.status.Status;
import tasks.util.Checks;

public final class TaskSource {
    public final Task task;

    public TaskSource() {
        Task task = new Task();
        task.lock = new Object();
        // The listener queue must exist before any completion call flushes it.
        task.listeners = new RequestState(2);
        this.task = task;
    }

    public final void setStatus(Status status) {
        Task task = this.task;
        synchronized (task.lock) {
            task.checkNotComplete();
            task.complete = true;
            // A Status goes into the same exception field that trySetException fills.
            task.exception = status;
        }
        ((RequestState) task.listeners).flush(task);
    }

    public final void setResult(Object result) {
        Task task = this.task;
        synchronized (task.lock) {
            task.checkNotComplete();
            task.complete = true;
            task.result = result;
        }
        ((RequestState) task.listeners).flush(task);
    }

    public final void trySetException(Exception exception) {
        Task task = this.task;
        Checks.checkNotNull(exception, "Exception must not be null");
        synchronized (task.lock) {
            // an already completed task keeps its outcome
            if (task.complete) {
                return;
            }
            task.complete = true;
            task.exception = exception;
        }
        ((RequestState) task.listeners).flush(task);
    }
}
