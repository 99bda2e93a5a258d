package com.veldafen.ai.data.local

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Tracks whether the user has completed the onboarding flow.
 */
class OnboardingManager(private val context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("orus_onboarding", Context.MODE_PRIVATE)
    /**
     * Tip dismissals live in their own preferences file, one boolean per feature id, separate from
     * the onboarding flag.
     */
    private val tipPrefs: SharedPreferences = context.getSharedPreferences("orus_feature_tips", Context.MODE_PRIVATE)

    /**
     * Read once at construction. After that, only completeOnboarding changes the flow, so edits
     * made to the file elsewhere are not picked up.
     */
    private val _hasCompletedOnboarding = MutableStateFlow(
        prefs.getBoolean(KEY_COMPLETED_V2, false)
    )
    val hasCompletedOnboarding = _hasCompletedOnboarding.asStateFlow()

    fun completeOnboarding() {
        // apply() writes to disk in the background. The flow is set right away so observers do not
        // wait for the write.
        prefs.edit().putBoolean(KEY_COMPLETED_V2, true).apply()
        _hasCompletedOnboarding.value = true
    }

    /**
     * Returns true if the coach-mark tooltip for [featureId] has not yet been dismissed.
     */
    fun shouldShowTip(featureId: String): Boolean = !tipPrefs.getBoolean("tip_dismissed_$featureId", false)

    /** Permanently dismisses the coach-mark tip with the given [featureId]. */
    fun dismissTip(featureId: String) {
        tipPrefs.edit().putBoolean("tip_dismissed_$featureId", true).apply()
    }

    companion object {
        /**
         * Only this key is checked. A flag stored under any other key does not count as completed.
         */
        private const val KEY_COMPLETED_V2 = "has_completed_onboarding_v2"
    }
}
