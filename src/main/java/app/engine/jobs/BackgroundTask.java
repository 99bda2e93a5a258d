/*
 * Runs one of two jobs chosen by variant, and reads the three constructor objects as different
 * types for each job. Variant 0 passes a process, a file and a list to
 * LocalDiffusionEngineImpl.pumpProcessOutput. Any other variant looks up a provider from a
 * request, hands it the executor and registers the callback. Failures in that path are reported to
 * the callback.
 */
package app.engine.jobs;

import com.veldafen.ai.data.engine.LocalDiffusionEngineImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import n2.f0_2;

import n7.a_2;

import o5.g_2;

import u3.l_2;
import u3.q_2;
import u3.r_2;

public final class BackgroundTask implements Runnable {
    public final int variant;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    public BackgroundTask(Object obj, Object obj2, Object obj3, int i) {
        this.variant = i;
        this.primary = obj;
        this.secondary = obj2;
        this.tertiary = obj3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Which field holds what depends on variant. For 0, primary is the Process, secondary the
        // File and tertiary the list. Otherwise primary is the request, secondary the callback and
        // tertiary the executor.
        int i = this.variant;
        Object obj = this.secondary;
        Object obj2 = this.tertiary;
        Object obj3 = this.primary;
        switch (i) {
            case 0:
                LocalDiffusionEngineImpl.pumpProcessOutput((Process) obj3, (File) obj, (ArrayList) obj2);
                return;
            default:
                g_2 request = (g_2) obj3;
                a_2 callback = (a_2) obj;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) obj2;
                try {
                    r_2 lookupProvider = f0_2.v(request.a);
                    if (lookupProvider == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    q_2 providerState = (q_2) lookupProvider.a;
                    // The executor is stored while holding the lock on providerState.d, so code
                    // that synchronizes on the same object sees it.
                    synchronized (providerState.d) {
                        providerState.f = executor;
                    }
                    lookupProvider.a.a(new l_2(callback, executor));
                    return;
                } catch (Throwable th) {
                    callback.I(th);
                    executor.shutdown();
                    return;
                }
        }
    }
}
