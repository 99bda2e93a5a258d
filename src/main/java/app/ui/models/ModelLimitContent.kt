/*
 * Draws either a full-width pill button that asks for more list items or a two-button limit
 * prompt, as a composable whose scope argument is never read. Each button pairs a remembered
 * interaction source with pressScale, and a 999 dp corner clip on a 48 dp height makes the ends
 * fully round. The load button calls onClick directly. The upgrade button calls onClick and then
 * writes false into loadState. The dismiss button only writes false.
 */
package app.ui.models

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppUiColors
import app.ui.components.pressScale
import com.veldafen.ai.R

/**
 * Renders one of two bodies chosen by switchId. loadState is untyped because the branches use it
 * differently: branch 0 casts it to HuggingFaceBrowserUiState, and the other branch writes false into it.
 * Giving branch 0 any other value, including null, throws at the cast.
 */
class ModelLimitContent(
    private val colors: AppUiColors,
    private val onClick: () -> Unit,
    private val loadState: MutableState<Any?>,
    private val switchId: Int,
) {
    /**
     * loadState.value is read during composition, so any write to that MutableState recomposes
     * this content. Branch 0 reads and casts it separately at each use.
     */
    @Composable
    operator fun invoke(scope: Any) {
        when (switchId) {
            // "Load more" button at the end of the model list
            0 -> {
                // The same interaction source drives pressScale and clickable, so the scale
                // follows the clickable's presses. Because indication is null, that scale is the
                // only press feedback.
                val interactionSource = remember { MutableInteractionSource() }
                // While isLoadingMore is true the clickable is disabled, so onClick is not called
                // again until the state reports that loading has ended.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .pressScale(0.98f, interactionSource)
                        .clip(RoundedCornerShape(999.dp))
                        .background(colors.button)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            enabled = !(loadState.value as HuggingFaceBrowserUiState).isLoadingMore,
                            role = Role.Button,
                            onClick = onClick,
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // Items are spaced 8 dp apart and centred vertically, so the 16 dp spinner
                    // lines up with the label.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The spinner and the label both follow isLoadingMore. A loading state
                        // shows the spinner plus the loading text, and an idle state shows only
                        // the load-more text.
                        if ((loadState.value as HuggingFaceBrowserUiState).isLoadingMore) {
                            // Shown at 16 dp with a 2 dp stroke so that it fits inside the 48 dp
                            // button next to the text.
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                color = colors.accent,
                                strokeWidth = 2.dp,
                            )
                        }
                        // The label shares the flag test with the spinner, so the two always
                        // change together within one composition.
                        Text(
                            text = if ((loadState.value as HuggingFaceBrowserUiState).isLoadingMore) {
                                stringResource(R.string.btn_loading_dots)
                            } else {
                                stringResource(R.string.btn_load_more)
                            },
                            color = colors.textPrimary,
                            fontSize = 14.5.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
            // Limit sheet body with "upgrade" and "not now" actions
            else -> {
                // The 16 dp spacing separates the description from the button row, and the bottom
                // padding leaves 16 dp under the buttons.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // Uses the secondary text color with a 20 sp line height, so a description
                    // that wraps keeps even spacing.
                    Text(
                        text = stringResource(R.string.voice_limit_desc),
                        color = colors.textSecondary,
                        fontSize = 14.5.sp,
                        lineHeight = 20.sp,
                    )
                    // Both buttons take weight(1f), so they split what remains after the 10 dp gap
                    // equally. For example, a 330 dp row gives each button 160 dp.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Each button remembers its own interaction source, so pressing one scales
                        // only that button.
                        val upgradeInteraction = remember { MutableInteractionSource() }
                        // The upgrade action runs onClick before writing false, so the handler
                        // still sees loadState at its earlier value.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp)
                                .pressScale(0.98f, upgradeInteraction)
                                .clip(RoundedCornerShape(999.dp))
                                .background(colors.accent)
                                .clickable(
                                    interactionSource = upgradeInteraction,
                                    indication = null,
                                    role = Role.Button,
                                    onClick = {
                                        onClick()
                                        loadState.value = false
                                    },
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Uses onAccent so that the label contrasts with the accent background
                            // of this button.
                            Text(
                                text = stringResource(R.string.model_limit_upgrade),
                                color = colors.onAccent,
                                fontSize = 14.5.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                        // The dismiss action never calls onClick. Writing false is its only
                        // effect, and that is its only difference from the upgrade action.
                        val dismissInteraction = remember { MutableInteractionSource() }
                        // Uses chipBackground instead of the accent color, so the two buttons look
                        // different while keeping the same size and shape.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp)
                                .pressScale(0.98f, dismissInteraction)
                                .clip(RoundedCornerShape(999.dp))
                                .background(colors.chipBackground)
                                .clickable(
                                    interactionSource = dismissInteraction,
                                    indication = null,
                                    role = Role.Button,
                                    onClick = { loadState.value = false },
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Set at 14 sp Medium, against the upgrade label's 14.5 sp SemiBold.
                            Text(
                                text = stringResource(R.string.btn_not_now),
                                color = colors.textPrimary,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                    }
                }
            }
        }
    }
}
