/*
 * Draws one lazy-list row for voice packs: a swipeable pager of pack pages, a row of clickable
 * indicator dots, an action button that crossfades between busy, installed and download states,
 * and an optional status line under it. All data comes in through the constructor as Compose State
 * holders, so each recomposition reads the current pack state, tier and installed list. The action
 * state is worked out from isSelected, packState and packList, then handed to
 * VoicePackActionButton along with the two MutableState flags, which that button may change.
 */
package app.settings

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veldafen.ai.R
import com.veldafen.ai.data.voice.VoicePackDefinition
import com.veldafen.ai.data.voice.VoicePackState
import com.veldafen.ai.data.voice.VoicePackStatus
import com.veldafen.ai.data.voice.voicePacks
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.settings.VoiceSettingsViewModel
import app.theme.AppUiColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * List item showing the voice pack carousel, its page indicator, the
 * download/installed/busy action and an optional status line.
 */
class VoicePackItem(
    val pagerState: PagerState,
    val definition: VoicePackDefinition,
    val isSelected: Boolean,
    val palette: AppUiColors,
    val tier: State<SubscriptionTier>,
    val packList: State<List<VoicePackDefinition>>,
    val coroutineScope: CoroutineScope,
    val packState: State<VoicePackState>,
    val viewModel: VoiceSettingsViewModel,
    val limitReached: MutableState<Boolean>,
    val confirmDelete: MutableState<Boolean>,
) {
    /**
     * Calling the item runs this composable; the scope parameter is not read in this body.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Installed holds in either of two cases: this pack is the selected pack and its status is
        // READY, or packList has an entry with the same id. For example, if the selected pack is
        // "b" and packList holds "a", then pack "a" counts as installed whatever status "b" has.
        val isInstalled = (packState.value.selectedPack.id == definition.id &&
            packState.value.status == VoicePackStatus.READY) ||
            packList.value.any { pack -> pack.id == definition.id }
        // Busy looks only at selection and a matching id, not at status, so a selected pack that
        // is READY is still busy.
        val isBusy = isSelected && packState.value.selectedPack.id == definition.id

        // The 12 dp spacing sits between pager, dots, action and status text.
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 4.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Pages are rendered by index; the definition passed to this item is not given to the
            // pages.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxWidth().height(256.dp),
            ) { page ->
                VoicePackPage(page, palette, tier, packList)
            }
            // Page indicator dots; tapping a dot scrolls the pager to that page
            Row(
                modifier = Modifier.padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The dot count comes from voicePacks.size, not from pagerState, so dots
                // match pages only while the pager's page count equals that size.
                for (index in 0 until voicePacks.size) {
                    // Only the dot at the pager's current page is highlighted.
                    val isCurrent = pagerState.currentPage == index
                    // Each dot keeps its own animation, springing between 6 dp and 20 dp when the
                    // current page changes.
                    val dotWidth by animateDpAsState(
                        targetValue = if (isCurrent) 20.dp else 6.dp,
                        animationSpec = spring(stiffness = 400f),
                        label = "dotWidth",
                    )
                    // The scroll call suspends, so it runs in the supplied coroutineScope rather
                    // than in the click handler itself.
                    Box(
                        Modifier.height(6.dp).width(dotWidth).clip(RoundedCornerShape(3.dp))
                            .background(if (isCurrent) palette.accent else palette.textMuted.copy(alpha = 0.4f))
                            .clickable { coroutineScope.launch { pagerState.animateScrollToPage(index) } }
                    )
                }
            }
            // Busy is tested before installed, so a selected pack being worked on shows BUSY even
            // when it also counts as installed.
            AnimatedContent(
                targetState = when {
                    // Takes effect whenever isSelected is true and the ids match.
                    isBusy -> VoicePackActionState.BUSY
                    isInstalled -> VoicePackActionState.INSTALLED
                    else -> VoicePackActionState.DOWNLOAD
                },
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "VoiceActionTransition",
            ) { action ->
                VoicePackActionButton(
                    action, palette, tier, packList, definition, viewModel, packState, limitReached, confirmDelete,
                )
            }
            // A finished download still counts as installing until the pack reports its next status
            if (isBusy && (packState.value.status == VoicePackStatus.INSTALLING ||
                    packState.value.status == VoicePackStatus.DOWNLOADING && packState.value.progress >= 1f)
            ) {
                // Because && binds tighter than ||, this text shows for INSTALLING, or for
                // DOWNLOADING only once progress reaches 1f; at progress 0.5 nothing is shown.
                Text(
                    stringResource(R.string.voice_installing_desc),
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = palette.textMuted,
                    fontSize = 13.sp,
                )
            } else if (packState.value.selectedPack.id == definition.id &&
                packState.value.status == VoicePackStatus.ERROR &&
                !packState.value.error.isNullOrBlank()
            ) {
                // This branch checks only that the ids match, not isSelected, so the error also
                // shows when this pack is not the selected row; a null or blank error is filtered
                // out above.
                Text(
                    packState.value.error ?: "",
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = palette.error,
                    fontSize = 13.sp,
                )
            }
        }
    }
}
