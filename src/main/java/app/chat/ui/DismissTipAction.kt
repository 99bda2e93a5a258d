/*
 * Hides a tip and records its dismissal with OnboardingManager. Visible state is cleared first,
 * then tipIndex selects the key: 0 to 4 map to fixed keys, and any other index, including negative
 * ones, maps to "personalization".
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import com.veldafen.ai.data.local.OnboardingManager

class DismissTipAction(
    private val onboardingManager: OnboardingManager,
    private val tipShown: MutableState<Boolean>,
    private val tipIndex: Int
) : Function0<Unit> {
    override fun invoke() {
        tipShown.value = false
        when (tipIndex) {
            0 -> onboardingManager.dismissTip("voice")
            1 -> onboardingManager.dismissTip("models")
            2 -> onboardingManager.dismissTip("notebooks")
            3 -> onboardingManager.dismissTip("cloud_providers")
            4 -> onboardingManager.dismissTip("device_settings")
            else -> onboardingManager.dismissTip("personalization")
        }
    }
}
