/*
 * Lays out the settings host's body inside the caller's padding. It animates between settings
 * destinations through the supplied transition. While an overlay is flagged, it adds an invisible
 * full-screen tap catcher. It draws a back-button header card for sections outside the excluded
 * set and a bottom toast whenever an error message is set. The state holders belong to the caller
 * and are shared with SettingsDestinationContent, so writes from either side are seen by both.
 * SettingsContent builds the class and invokes it at once.
 */
package app.ui.models

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.animation.core.Transition
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.components.StatusToast
import app.ui.screens.HeaderController
import app.ui.screens.ScreenStyles
import app.domain.UpdateManager
import com.veldafen.ai.data.security.AppLockManager
import kotlinx.coroutines.CoroutineScope
import com.veldafen.ai.presentation.model.ModelManagerViewModel

/**
 * Keeps no state of its own. The only writes made here are overlayVisible from the scrim and the
 * header height reported to headerController.
 */
internal class ModelManagerScaffold(
    private val headerController: HeaderController,
    private val screenTransition: Transition<SettingsDestination>,
    private val viewModel: ModelManagerViewModel,
    private val onModelSelected: (String) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val onOpenImageGeneration: () -> Unit,
    private val onOpenLink: (String) -> Unit,
    private val appLockManager: AppLockManager,
    private val onBack: () -> Unit,
    private val updateManager: UpdateManager,
    private val screenState: State<ModelManagerScreenState>,
    private val modelsTab: MutableState<ModelsPage>,
    private val destination: MutableState<SettingsSection>,
    private val errorMessage: MutableState<String?>,
    private val resetRequest: MutableState<Int>,
    private val overlayVisible: MutableState<Boolean>,
    private val onDismiss: () -> Unit
) {
    @OptIn(ExperimentalAnimationApi::class)
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // The spacing follows the header height stored in headerController, which the header card
        // below updates once it is measured.
        ScreenStyles.ProvideSpacing(headerController.headerHeight.value) {
            // Children are stacked in call order, so the scrim covers the animated sections, while
            // the header card and toast are drawn above the scrim and still receive taps.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentAlignment = Alignment.TopStart
            ) {
        // Built on each composition and called per animated destination with the AnimatedContent
        // scope and that destination, so entering and exiting screens render side by side during a
        // slide.
        val screenContent = SettingsDestinationContent(
            viewModel,
            onModelSelected,
            coroutineScope,
            onOpenImageGeneration,
            onOpenLink,
            appLockManager,
            onBack,
            updateManager,
            screenState,
            modelsTab,
            destination,
            errorMessage,
            resetRequest
        )
        // Content is keyed by the transition's state: when its target changes, the old and new
        // destinations animate using ScreenTransitions.contentTransform.
        screenTransition.AnimatedContent(
            modifier = Modifier.fillMaxSize(),
            transitionSpec = ScreenTransitions.contentTransform
        ) { targetScreen ->
            screenContent(this, targetScreen)
        }

        // Full-screen touch catcher without ripple; a tap closes the overlay
        if (overlayVisible.value) {
            // Remembered values live only while this block is composed; once overlayVisible turns
            // false, the block leaves composition and they are discarded.
            val interactionSource = remember { MutableInteractionSource() }
            // The handler only writes false to overlayVisible, so the next recomposition drops
            // this whole block.
            val onScrimClick = remember { { overlayVisible.value = false } }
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
        if (destination.value != SettingsSection.Home && destination.value != SettingsSection.Models &&
            destination.value != SettingsSection.Cloud && destination.value != SettingsSection.Voice &&
            destination.value != SettingsSection.Plugins && destination.value != SettingsSection.Device &&
            destination.value != SettingsSection.Security && destination.value != SettingsSection.DataControls &&
            destination.value != SettingsSection.Appearance && destination.value != SettingsSection.Account &&
            destination.value != SettingsSection.Subscription && destination.value != SettingsSection.Personality
        ) {
            // The measured card height is sent to headerController, which feeds the ProvideSpacing
            // call above, keeping section spacing in step with the header.
            ScreenStyles.ContentCard(onHeightChanged = { headerController.updateHeaderHeight(it) }) {
                // The back action here is onDismiss, not the onBack passed to the destination
                // content.
                ScreenHeader(destination.value, onDismiss)
            }
        }

        // Shown exactly while errorMessage is non-null, centred at the bottom and lifted 32dp.
        // Nothing in this scaffold clears the message.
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

/**
 * The settings host's scaffold content ([ModelManagerScaffold]): the sections under the header, with its toast.
 */
@Composable
internal fun SettingsContent(
    innerPadding: PaddingValues,
    headerState: HeaderController,
    transition: Transition<SettingsDestination>,
    model: ModelManagerViewModel,
    onNavigateToChat: (String) -> Unit,
    scope: CoroutineScope,
    onOpenImageGeneration: () -> Unit,
    onOpenLink: (String) -> Unit,
    appLockManager: AppLockManager,
    onBack: () -> Unit,
    appUpdateManager: UpdateManager,
    screenState: State<ModelManagerScreenState>,
    modelsTab: MutableState<ModelsPage>,
    destination: MutableState<SettingsSection>,
    toastMessage: MutableState<String?>,
    resetRequest: MutableState<Int>,
    overlayVisible: MutableState<Boolean>,
    onBackPressed: () -> Unit
) = ModelManagerScaffold(
    headerState, transition, model, onNavigateToChat, scope, onOpenImageGeneration, onOpenLink, appLockManager, onBack,
    appUpdateManager, screenState, modelsTab, destination, toastMessage, resetRequest, overlayVisible, onBackPressed
)(innerPadding)

/** A section's shared header: its back button. */
@Composable
internal fun ScreenHeader(section: SettingsSection, onBack: () -> Unit) =
    ScreenStyles.ActionButton(Icons.AutoMirrored.Filled.ArrowBack, onBack, null, Modifier)

/**
 * The transform is a lambda with the transition scope as receiver. The cast throws
 * ClassCastException if sectionSlide returns anything other than a ContentTransform.
 */
internal object ScreenTransitions {
    /** The sections slide by their order (the first commit's ContentTransitionMapper kind 4). */
    val contentTransform: AnimatedContentTransitionScope<SettingsDestination>.() -> ContentTransform =
        { ContentTransitionMapper.sectionSlide(this) as ContentTransform }
}
