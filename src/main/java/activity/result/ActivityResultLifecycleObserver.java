/*
 * Ties one registered key's callback to a lifecycle. On start it puts the contract and callback
 * back into the registry's callback map and delivers any result that arrived while none was
 * installed. On stop it removes only the callback, so the registry parks later results instead of
 * delivering them. On destroy it unregisters the key entirely. It reads and changes the registry's
 * public maps and Bundle directly, so it depends on the registry parking a result whenever no
 * callback is installed.
 */
package activity.result;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import contract.ActivityResultContract;

import java.util.HashMap;

public final class ActivityResultLifecycleObserver implements LifecycleEventObserver {
    public final ActivityResultCallback callback;
    public final ActivityResultContract contract;
    public final String key;
    public final ActivityResultRegistry registry;

    public ActivityResultLifecycleObserver(ActivityResultRegistry registry, String key, ActivityResultCallback activityResultCallback, ActivityResultContract activityResultContract) {
        super();
        this.registry = registry;
        this.key = key;
        this.callback = activityResultCallback;
        this.contract = activityResultContract;
    }

    @Override
    public void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        Bundle pendingResultBundle = this.registry.pendingResultBundle;
        HashMap keyToCallbacks = this.registry.keyToCallbacks;
        HashMap pendingResults = this.registry.pendingResults;
        if (Lifecycle.Event.ON_START.equals(event)) {
            // Same contract-and-callback pair that register stores, so onActivityResult can
            // deliver again after a restart.
            keyToCallbacks.put(this.key, new ChatUiState2(this.contract, this.callback));
            // pendingResults holds already-parsed values passed on as is, while the Bundle holds
            // raw code and Intent that the contract must parse first. Each entry is removed before
            // delivery so it reaches the callback once.
            if (pendingResults.containsKey(this.key)) {
                Object pendingResult = pendingResults.get(this.key);
                pendingResults.remove(this.key);
                this.callback.onActivityResult(pendingResult);
            }
            ActivityResultData activityResultData = (ActivityResultData) pendingResultBundle.getParcelable(this.key);
            if (activityResultData != null) {
                pendingResultBundle.remove(this.key);
                this.callback.onActivityResult(this.contract.parseResult(activityResultData.data, activityResultData.resultCode));
            }
        } else {
            // The request code mapping is kept on stop, so a result arriving meanwhile still maps
            // to the key and waits in the Bundle; events other than start, stop and destroy change
            // nothing.
            if (Lifecycle.Event.ON_STOP.equals(event)) {
                keyToCallbacks.remove(this.key);
            } else {
                if (Lifecycle.Event.ON_DESTROY.equals(event)) {
                    this.registry.unregister(this.key);
                }
            }
        }
    }
}
