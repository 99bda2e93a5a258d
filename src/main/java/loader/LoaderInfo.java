/*
 * Ties one LoaderRequest to the lifecycle machinery of e0_2. It registers itself as the request's
 * only listener. Starting resets the request and runs a new LoadTask, and stopping clears the
 * active flag. The stored owner and observer let reattach attach the observer again.
 */
package loader;

import androidx.lifecycle.e0_2;
import androidx.lifecycle.f0_2;
import androidx.lifecycle.w_2;
import app.core.LoaderRequest;
import bitmaps.BitmapCache;
import debug.DragHitTester;
import loading.LoadTask;

public final class LoaderInfo extends e0_2 {
    public w_2 owner;
    public BitmapCache pending;
    public final LoaderRequest loader;

    public LoaderInfo(LoaderRequest loaderRequest) {
        this.loader = loaderRequest;
        if (loaderRequest.listener != null) {
            // A request can have only one listener, so wrapping a request that already has one
            // throws.
            throw new IllegalStateException("There is already a listener registered");
        }
        loaderRequest.listener = this;
    }

    // Marks the loader started and runs a fresh load task.
    @Override
    public final void e() {
        LoaderRequest loaderRequest = this.loader;
        loaderRequest.active = true;
        loaderRequest.paused = false;
        loaderRequest.stopped = false;
        // Clears any permits left from an earlier run, and cancelPending runs before the new task
        // is created.
        loaderRequest.permits.drainPermits();
        loaderRequest.cancelPending();
        loaderRequest.task = new LoadTask(loaderRequest);
        loaderRequest.startLoading();
    }

    // Marks the loader as no longer started.
    @Override
    public final void f() {
        this.loader.active = false;
    }

    // Detaches the observer and forgets the stored owner and observer.
    @Override
    public final void h(f0_2 observer) {
        // Both stored references are cleared after detaching, so a later reattach does nothing
        // until they are set again.
        super.h(observer);
        this.owner = null;
        this.pending = null;
    }

    public final void reattach() {
        w_2 lifecycleOwner = this.owner;
        BitmapCache observer = this.pending;
        if (lifecycleOwner == null || observer == null) {
            return;
        }
        // Calls super.h, not the override, so the stored owner and observer survive. Nothing
        // happens unless both are set.
        super.h(observer);
        d(lifecycleOwner, observer);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(64);
        sb.append("LoaderInfo{");
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append(" #0 : ");
        // The text is "LoaderInfo{", the identity hash in hex, " #0 : ", the request details and
        // "}}".
        DragHitTester.appendDetails(this.loader, sb);
        sb.append("}}");
        return sb.toString();
    }
}
