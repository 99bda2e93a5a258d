/*
 * A cancellable task marker carrying a priority and a timestamp, which disposes its attached
 * handle when cancelled.
 */
package app.lambdas;

import core.DisposableHandle;

public final class TaskHandle implements CancelToken {
   public final int priority;
   public final long timestamp;
   public boolean cancelled;
   public DisposableHandle disposable;

   public TaskHandle(int priority, long timestamp) {
      this.priority = priority;
      this.timestamp = timestamp;
   }

   @Override
   public final void cancel() {
      // The flag makes cancel take effect once: the handle is disposed at most once and then
      // dropped.
      if (!this.cancelled) {
         this.cancelled = true;
         DisposableHandle handle = this.disposable;
         if (handle != null) {
            handle.dispose();
         }

         this.disposable = null;
      }

   }
}
