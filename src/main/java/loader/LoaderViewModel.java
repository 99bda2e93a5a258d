/*
 * ViewModel that owns a list of LoaderInfo entries. When it is cleared, it tears down each entry's
 * LoaderRequest in turn and then empties the list.
 */
package loader;

import androidx.fragment.app.l0_2;
import androidx.lifecycle.ViewModel;
import app.core.LoaderRequest;
import bitmaps.BitmapCache;
import collections.ObjectArrayList;

public class LoaderViewModel extends ViewModel {
    public static final l0_2 FACTORY = new l0_2(1);
    public final ObjectArrayList infos = new ObjectArrayList(0);
    public boolean creating = false;

    // Stops every loader, detaches its observer and unregisters its listener, then empties the list.
    @Override
    public final void onCleared() {
        super.onCleared();
        ObjectArrayList objectArrayList = this.infos;
        // The size is read once, so the loop visits the entries present when clearing starts.
        int size = objectArrayList.size;
        int index = 0;
        while (true) {
            if (index < size) {
                LoaderInfo loaderInfo = (LoaderInfo) objectArrayList.array[index];
                LoaderRequest loaderRequest = loaderInfo.loader;
                loaderRequest.cancelPending();
                loaderRequest.stopped = true;
                BitmapCache bitmapCache = loaderInfo.pending;
                if (bitmapCache != null) {
                    loaderInfo.h(bitmapCache);
                }
                // Throws if the request has no listener or a different one. The remaining entries
                // are then not torn down, and the list is not emptied.
                LoaderInfo registered = loaderRequest.listener;
                if (registered == null) {
                    throw new IllegalStateException("No listener register");
                }
                if (registered != loaderInfo) {
                    throw new IllegalArgumentException("Attempting to unregister the wrong listener");
                }
                loaderRequest.listener = null;
                if (bitmapCache != null) {
                    boolean wasDelivered = bitmapCache.delivered;
                }
                // Leaves every request paused, inactive, not stopped and not detached.
                loaderRequest.paused = true;
                loaderRequest.active = false;
                loaderRequest.stopped = false;
                loaderRequest.detached = false;
                index++;
            } else {
                int count = objectArrayList.size;
                Object[] array = objectArrayList.array;
                // Nulls each used slot before resetting the size, so the list no longer references
                // the removed entries.
                for (int j = 0; j < count; j++) {
                    array[j] = null;
                }
                objectArrayList.size = 0;
                return;
            }
        }
    }
}
