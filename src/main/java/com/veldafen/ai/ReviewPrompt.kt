package com.veldafen.ai

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.veldafen.ai.data.local.OnboardingManager
import com.veldafen.ai.presentation.chat.ChatViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The review prompt the main activity offers when it resumes: once the user has finished onboarding and kept
 * [MIN_CHATS] chats, until it is answered (the answer is kept as the feature tip [TIP_ID]). The main content shows it
 * while [visible] is true.
 */
object ReviewPrompt {
    const val TIP_ID = "review_prompt"
    const val MIN_CHATS = 3

    private val _visible = MutableStateFlow(false)
    val visible: StateFlow<Boolean> = _visible.asStateFlow()

    internal fun show() {
        _visible.value = true
    }

    /** Either answer ends the prompt for good; [review] opens the app's store page. */
    fun answer(context: Context, review: Boolean) {
        _visible.value = false
        OnboardingManager(context).dismissTip(TIP_ID)
        if (review) {
            runCatching {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}"))
                )
            }
        }
    }
}

/** Shows the [ReviewPrompt] when the user is eligible for it. */
fun ChatViewModel.showReviewPromptIfEligible() {
    val onboarding = OnboardingManager(context)
    if (onboarding.hasCompletedOnboarding.value &&
        onboarding.shouldShowTip(ReviewPrompt.TIP_ID) &&
        historyState.value.conversations.size >= ReviewPrompt.MIN_CHATS
    ) {
        ReviewPrompt.show()
    }
}
