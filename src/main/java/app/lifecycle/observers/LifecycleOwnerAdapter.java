/*
 * Presents a given Lifecycle as a LifecycleOwner; getLifecycle returns the constructor's instance
 * every time.
 */
package app.lifecycle.observers;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleOwnerAdapter implements LifecycleOwner {
    public final Lifecycle lifecycle;

    public LifecycleOwnerAdapter(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override
    public final Lifecycle getLifecycle() {
        return this.lifecycle;
    }
}
