/*
 * Hooks activity creation so that ReportFragment.injectIfNeededIn runs for each newly created
 * activity.
 */
package androidx.lifecycle

import android.app.Activity
import android.os.Bundle

internal class LifecycleCallbacks : EmptyActivityLifecycleCallbacks() {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ReportFragment.injectIfNeededIn(activity)
    }
}
