/*
 * Checks that OnboardingManager keeps its state through the context, so a second instance sees
 * what the first one recorded.
 */
package com.veldafen.ai.data.local

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class OnboardingManagerTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun completedOnboardingAndDismissedTipsPersistAcrossInstances() {
        val first = OnboardingManager(context)
        assertFalse(first.hasCompletedOnboarding.value)
        assertTrue(first.shouldShowTip("model_picker"))

        // The first instance marks onboarding complete and dismisses one tip.
        first.completeOnboarding()
        first.dismissTip("model_picker")

        val second = OnboardingManager(context)
        assertTrue(second.hasCompletedOnboarding.value)
        assertFalse(second.shouldShowTip("model_picker"))
        // Dismissal is per tip id: 'voice' was never dismissed, so it still shows.
        assertTrue(second.shouldShowTip("voice"))
    }
}
