/*
 * Single-method callback interface that receives a Task when it is notified.
 */
package tasks;

import tasks.internal.Task;

public interface CompletionListener {
    void onComplete(Task task);
}
