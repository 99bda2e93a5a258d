/*
 * Routes activity results back to callbacks registered under string keys. register gives each key
 * a unique random request code and installs its contract and callback. Subclasses perform the
 * launch in onLaunch. onActivityResult maps the code back to its key and either delivers the
 * parsed result at once or parks the raw code and Intent in pendingResultBundle until register or
 * the lifecycle observer picks it up. unregister releases the key. The lifecycle observer changes
 * these maps directly, so both classes must keep them consistent.
 */
package activity.result;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.LifecycleEventObserver;

import contract.ActivityResultContract;

import java.util.ArrayList;
import java.util.HashMap;

import util.StringBuilders;

public abstract class ActivityResultRegistry {
    /**
     * Keys whose launch still awaits a result; delivery needs membership, and unregister keeps the
     * request code of any key listed here.
     */
    public ArrayList launchedKeys;
    public final transient HashMap keyToCallbacks;
    /**
     * Maps a key to the LifecycleContainer whose observers unregister detaches.
     */
    public final HashMap keyToLifecycleCallbacks;
    /**
     * Inverse of requestCodeToKey; generateRequestCode and unregister update both maps together.
     */
    public final HashMap keyToRequestCode;
    public final HashMap pendingResults;
    public final HashMap requestCodeToKey;
    public final Bundle pendingResultBundle;

    public ActivityResultRegistry() {
        super();
        this.requestCodeToKey = new HashMap();
        this.keyToRequestCode = new HashMap();
        this.keyToLifecycleCallbacks = new HashMap();
        this.launchedKeys = new ArrayList();
        this.keyToCallbacks = new HashMap();
        this.pendingResults = new HashMap();
        this.pendingResultBundle = new Bundle();
    }

    /**
     * Returns false only for a request code this registry never assigned; any known code returns
     * true, whether the result is delivered or parked.
     */
    public final boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        String str3 = (String) this.requestCodeToKey.get(requestCode);
        if (str3 == null) {
            return false;
        }
        ChatUiState2 chatUiState2 = (ChatUiState2) this.keyToCallbacks.get(str3);
        // Without an installed callback or an outstanding launch, the raw code and Intent go to
        // the Bundle instead, replacing any parsed pending result for the key.
        if (chatUiState2 != null && chatUiState2.callback != null && this.launchedKeys.contains(str3)) {
            chatUiState2.callback.onActivityResult(chatUiState2.contract.parseResult(intent, resultCode));
            // After removal, a second result for the same code fails the launchedKeys check and is
            // parked rather than delivered.
            this.launchedKeys.remove(str3);
            return true;
        }
        this.pendingResults.remove(str3);
        ActivityResultData activityResultData = new ActivityResultData(intent, resultCode);
        this.pendingResultBundle.putParcelable(str3, activityResultData);
        return true;
    }

    public final void generateRequestCode(final String name) {
        // A key that already has a code keeps it, so registering the same key twice reuses one
        // code.
        if ((Integer) this.keyToRequestCode.get(name) != null) {
            return;
        }
        int nextInt = m9.d_2.c.h().nextInt(2147418112);
        int requestCode;
        // request codes are offset by 65536 so they never collide with the lower 16 bits
        while (true) {
            // For draws from 0 to 2147418111 the codes run from 65536 to 2147483647
            // (Integer.MAX_VALUE), so the sum does not overflow; a code already in use triggers
            // another draw.
            requestCode = nextInt + 65536;
            if (!this.requestCodeToKey.containsKey(Integer.valueOf(requestCode))) {
                break;
            }
            nextInt = m9.d_2.c.h().nextInt(2147418112);
        }
        this.requestCodeToKey.put(Integer.valueOf(requestCode), name);
        this.keyToRequestCode.put(name, Integer.valueOf(requestCode));
    }

    public abstract void onLaunch(int requestCode, ActivityResultContract contract, Object input);

    /**
     * Leftover results for the key are delivered before this returns, parsed ones first and then
     * the Bundle entry parsed through the new contract.
     */
    public final ActivityResultLauncher register(String key, ActivityResultContract contract, ActivityResultCallback activityResultCallback) {
        generateRequestCode(key);
        ChatUiState2 obj3 = new ChatUiState2(contract, activityResultCallback);
        this.keyToCallbacks.put(key, obj3);
        if (this.pendingResults.containsKey(key)) {
            Object pendingResult = this.pendingResults.get(key);
            this.pendingResults.remove(key);
            activityResultCallback.onActivityResult(pendingResult);
        }
        ActivityResultData activityResultData = (ActivityResultData) this.pendingResultBundle.getParcelable(key);
        if (activityResultData != null) {
            this.pendingResultBundle.remove(key);
            activityResultCallback.onActivityResult(contract.parseResult(activityResultData.data, activityResultData.resultCode));
        }
        return new ActivityResultLauncher(this, key, contract);
    }

    public final void unregister(String str) {
        Integer first;
        // A key still awaiting its result keeps its request code, so that result still maps to the
        // key and is parked instead of being rejected.
        final boolean containsKey = this.launchedKeys.contains(str);
        if (!containsKey) {
            first = (Integer) this.keyToRequestCode.remove(str);
            if (first != null) {
                this.requestCodeToKey.remove(first);
            }
        }
        this.keyToCallbacks.remove(str);
        if (this.pendingResults.containsKey(str)) {
            // Undelivered results for the key are dropped here, with only a warning logged.
            Log.w("ActivityResultRegistry",
                    StringBuilders.of("Dropping pending result for request ", str, ": ").append(this.pendingResults.get(str)).toString());
            this.pendingResults.remove(str);
        }
        if (this.pendingResultBundle.containsKey(str)) {
            Log.w("ActivityResultRegistry",
                    StringBuilders.of("Dropping pending result for request ", str, ": ").append(this.pendingResultBundle.getParcelable(str)).toString());
            this.pendingResultBundle.remove(str);
        }
        final LifecycleContainer lifecycleContainer = (LifecycleContainer) this.keyToLifecycleCallbacks.get(str);
        if (lifecycleContainer != null) {
            final ArrayList observers = lifecycleContainer.observers;
            for (LifecycleEventObserver observer : (ArrayList<LifecycleEventObserver>) observers) {
                lifecycleContainer.lifecycle.c(observer);
            }
            // Clearing after the loop rather than during it avoids changing the list while
            // iterating it, which would throw ConcurrentModificationException.
            observers.clear();
            this.keyToLifecycleCallbacks.remove(str);
        }
    }
}
