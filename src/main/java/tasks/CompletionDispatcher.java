/*
 * Decides whether a finished task is handed to an executor, based on which constructor built the
 * dispatcher. Each constructor fixes kind and stores its listener; dispatch then wraps this
 * dispatcher and the task in a DispatchTask and queues it on the executor: for kind 0 every time,
 * for kind 1 only when the task is unsuccessful, and for kind 2 only when it succeeded.
 */
package tasks;

import androidx.credentials.playservices.a_2;

import tasks.dispatch.DispatchTask;
import tasks.internal.Task;

import java.util.concurrent.Executor;

public final class CompletionDispatcher {
    public final int kind;
    public final Executor executor;
    /**
     * Typed as Object so that one field can hold any of the three listener types; kind records
     * which one it holds.
     */
    public final Object listener;
    public final Object lock;

    public final void dispatch(Task task) {
        switch (kind) {
            case 0:
                synchronized (lock) {
                }
                executor.execute(new DispatchTask(6, this, task, false));
                return;
            case 1:
                if (!task.isSuccessful()) {
                    synchronized (lock) {
                    }
                    executor.execute(new DispatchTask(7, this, task, false));
                }
                return;
            default:
                if (task.isSuccessful()) {
                    synchronized (lock) {
                    }
                    executor.execute(new DispatchTask(8, this, task, false));
                }
                return;
        }
    }

    public CompletionDispatcher(Executor executor, CompletionListener completionListener) {
        this.kind = 0;
        this.lock = new Object();
        this.executor = executor;
        this.listener = completionListener;
    }

    public CompletionDispatcher(Executor executor, CompletionCallback completionCallback) {
        this.kind = 1;
        this.lock = new Object();
        this.executor = executor;
        this.listener = completionCallback;
    }

    public CompletionDispatcher(Executor executor, a_2 callback) {
        this.kind = 2;
        this.lock = new Object();
        this.executor = executor;
        this.listener = callback;
    }
}
