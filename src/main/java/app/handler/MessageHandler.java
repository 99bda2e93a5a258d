/*
 * MessageHandler delivers finished background-task results on its looper. Only kind 2 has its own
 * handling; other kinds fall back to Handler's default. For a what-1 message it reads the first
 * data element of a TaskResult and checks the task against its AsyncLoader. A cancelled or
 * superseded task only releases the loader's cancelling slot and starts the pending task. The
 * loader's current task publishes its data to LiveData.
 */
package app.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;

import app.async.BackgroundTask;
import app.async.TaskResult;
import app.core.AsyncLoader;

import java.util.concurrent.CountDownLatch;

public class MessageHandler extends Handler {
    /**
     * This selects the handleMessage branch; any value other than 2 gets the plain Handler
     * behaviour.
     */
    public final int kind;

    public MessageHandler(Looper l, int k, boolean overloadMarker) {
        super(l);
        this.kind = k;
    }

    public MessageHandler(Looper l, Callback cb, int k) {
        super(l, cb);
        this.kind = k;
    }

    public MessageHandler(Looper l, int k) {
        super(l);
        this.kind = k;
        Looper.getMainLooper();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (this.kind) {
            default:
                super.handleMessage(msg);
                return;
            case 2:
                TaskResult taskResult = (TaskResult) msg.obj;
                // Only what 1 carries a result to deliver; any other code returns without touching
                // the task, its latch or its status.
                if (msg.what != 1) {
                    if (msg.what == 2) {
                        taskResult.getClass();
                        return;
                    }
                    return;
                }
                BackgroundTask task = taskResult.task;
                Object data = taskResult.data[0];
                // A cancelled task's data is dropped. If it was the loader's cancellingTask, that
                // slot is cleared so executePendingTask can start the queued work.
                if (task.cancelled.get()) {
                    CountDownLatch countDownLatch = task.finishedLatch;
                    try {
                        AsyncLoader loader = task.loader;
                        if (loader.cancellingTask == task) {
                            SystemClock.uptimeMillis();
                            loader.cancellingTask = null;
                            loader.executePendingTask();
                        }
                    } finally {
                        // The count-down is in finally, so threads waiting on the latch are
                        // released even if the loader calls throw.
                        countDownLatch.countDown();
                    }
                } else {
                    try {
                        AsyncLoader currentLoader = task.loader;
                        // A task that is no longer the loader's current one never publishes. If it
                        // was being cancelled, it is treated like the cancelled case above.
                        if (currentLoader.task == task) {
                            if (!currentLoader.abandoned) {
                                SystemClock.uptimeMillis();
                                currentLoader.task = null;
                                MutableLiveData liveData = currentLoader.liveData;
                                if (liveData != null) {
                                    // setValue is used on the main thread and postValue from any
                                    // other thread.
                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                        liveData.setValue(data);
                                    } else {
                                        liveData.postValue(data);
                                    }
                                }
                            }
                        } else if (currentLoader.cancellingTask == task) {
                            SystemClock.uptimeMillis();
                            currentLoader.cancellingTask = null;
                            currentLoader.executePendingTask();
                        }
                    } finally {
                        task.finishedLatch.countDown();
                    }
                }
                // This is reached only when no exception escaped the try blocks.
                task.status = 3;
                return;
        }
    }
}
