/*
 * Callbacks for a load's start, success and error, each receiving a Drawable.
 */
package target;

import android.graphics.drawable.Drawable;

public interface Target {
    void onError(Drawable drawable);

    void onStart(Drawable drawable);

    void onSuccess(Drawable drawable);
}
