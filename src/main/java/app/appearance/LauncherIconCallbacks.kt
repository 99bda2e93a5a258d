/*
 * Applies a deferred theme choice once the app has no started activities. It counts activity
 * starts and stops, and when the count reaches zero it takes the pending mode from
 * UiHelpers.nightMode and clears it. It then applies that mode and enables the launcher alias for
 * dark or light while disabling the other. The only callbacks that act are onActivityStarted and
 * onActivityStopped.
 */
package app.appearance

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Bundle
import app.ui.util2.UiHelpers

class LauncherIconCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * This is the number of activities between onActivityStarted and onActivityStopped, and zero
     * means none of the app's activities is started.
     */
    var startedActivityCount = 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        startedActivityCount++
    }

    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        startedActivityCount--
        if (startedActivityCount <= 0) {
            // The clamp keeps the count at zero if stops outnumber starts, so the next start
            // counts from one.
            startedActivityCount = 0
            // Without a pending mode nothing happens. Clearing it before applying means each
            // pending mode is handled once.
            val pendingMode = UiHelpers.nightMode ?: return
            UiHelpers.nightMode = null
            
            val appContext = activity.applicationContext
            UiHelpers.applyNightMode(appContext, pendingMode)
            
            val isDark = when (pendingMode) {
                AppThemeMode.DARK -> true
                AppThemeMode.LIGHT -> false
                // For SYSTEM, the current configuration decides: night bits equal to
                // UI_MODE_NIGHT_YES pick the dark alias, and any other value picks the light one.
                AppThemeMode.SYSTEM -> (appContext.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES
            }
            
            // Package manager errors are caught here and do not escape the stop callback. The
            // aliases then keep whatever state they reached.
            runCatching {
                val pm = appContext.packageManager
                val darkAlias = ComponentName(appContext, "com.veldafen.ai.MainActivityDark")
                val lightAlias = ComponentName(appContext, "com.veldafen.ai.MainActivityLight")
                
                // One alias is enabled and the other disabled. Each write is skipped when the
                // component is already in the wanted state.
                val enable = if (isDark) darkAlias else lightAlias
                val disable = if (isDark) lightAlias else darkAlias
                
                // Enable the alias matching the theme so it is ready for the next launch
                if (pm.getComponentEnabledSetting(enable) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    // DONT_KILL_APP asks the system not to kill the process for this component
                    // change.
                    pm.setComponentEnabledSetting(
                        enable,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP
                    )
                }
                // Disable the old alias
                if (pm.getComponentEnabledSetting(disable) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    pm.setComponentEnabledSetting(
                        disable,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                    )
                }
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
