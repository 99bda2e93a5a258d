package app.ui.models

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.Transition
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.components.StatusToast
import app.ui.screens.HeaderController
import app.ui.screens.ScreenStyles
import com.veldafen.ai.data.security.AppLockManager
import com.veldafen.ai.presentation.model.ModelManagerViewModel

internal class ModelManagerScaffold(
    private val headerController: HeaderController,
    private val screenTransition: Transition<Screen>,
    private val viewModel: ModelManagerViewModel,
    private val onModelSelected: (String?) -> Unit,
    private val appState: AppState,
    private val switchBack: () -> Unit,
    private val onEvent: (AppEvent) -> Unit,
    private val appLockManager: AppLockManager,
    private val onRetry: () -> Unit,
    private val authErrorHandler: AuthErrorHandler,
    private val showTokenSheet: MutableState<String?>,
    private val showPassphraseSheet: MutableState<String?>,
    private val selectedTab: MutableState<Screen>,
    private val errorMessage: MutableState<String?>,
    private val bottomPadding: MutableState<Float>,
    private val isAnimating: MutableState<Boolean>,
    private val onDismiss: () -> Unit
) {
    @OptIn(ExperimentalAnimationApi::class)
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // Spacing follows the measured header height, which the header card below reports back.
        ScreenStyles.ProvideSpacing(headerController.headerHeight.value) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentAlignment = Alignment.TopStart
            ) {
        // Built once per composition and called for each target screen, so the outgoing and
        // incoming screens share the same callbacks and state during a transition.
        val screenContent = ScreenContent(
            viewModel,
            onModelSelected,
            appState,
            switchBack,
            onEvent,
            appLockManager,
            onRetry,
            authErrorHandler,
            showTokenSheet,
            showPassphraseSheet,
            selectedTab,
            errorMessage,
            bottomPadding
        )
        // Box children stack in call order: screens, then scrim, then header, then toast. The
        // scrim therefore blocks the screens but not the header or toast.
        screenTransition.AnimatedContent(
            modifier = Modifier.fillMaxSize(),
            transitionSpec = ScreenTransitions.contentTransform
        ) { targetScreen ->
            screenContent(targetScreen)
        }

        // Full-screen touch catcher without ripple; a tap closes the overlay
        if (isAnimating.value) {
            // Created inside the conditional, so it is dropped when the scrim hides and recreated
            // the next time.
            val interactionSource = remember { MutableInteractionSource() }
            // Remembered so clickable keeps one lambda instance. It writes through the state
            // object, so a tap clears the current flag.
            val onScrimClick = remember { { isAnimating.value = false } }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = onScrimClick
                    )
            )
        }

        // The top-level screens listed here get no shared header
        if (selectedTab.value != Screen.Home && selectedTab.value != Screen.Models &&
            selectedTab.value != Screen.Cloud && selectedTab.value != Screen.Voice &&
            selectedTab.value != Screen.Plugins && selectedTab.value != Screen.Device &&
            selectedTab.value != Screen.Security && selectedTab.value != Screen.DataControls &&
            selectedTab.value != Screen.Appearance && selectedTab.value != Screen.Account &&
            selectedTab.value != Screen.Subscription && selectedTab.value != Screen.Personality
        ) {
            // Size changes feed updateHeaderHeight, keeping the content spacing in step with this
            // header.
            ScreenStyles.ContentCard(null, onSizeChanged = { headerController.updateHeaderHeight(it) }) {
                ScreenHeader(selectedTab.value, onDismiss)
            }
        }

        // Visible exactly when errorMessage is non-null, and raised 32.dp above the bottom edge.
        StatusToast(
            errorMessage.value != null,
            errorMessage.value,
            Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 32.dp)
        )
            }
        }
    }
}
