/*
 * Draws the action area of the app update card for one UpdatePhase. A when block picks one of five
 * layouts: a start-download button with an optional postpone button, a progress panel, a verifying
 * row, an install button, or an error panel with a retry button. Buttons hand work to
 * UpdateManager: downloads are launched as coroutines on the given scope, while installs are
 * called directly in the click handler. Progress, the APK file and the error message come from the
 * shared downloadState, cast to the type matching the phase; when the cast fails, each branch
 * falls back to a default instead of throwing. The only state this code writes is
 * installPermissionRequested.
 */
package app.ui.update

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.AppUpdateInfo
import com.veldafen.ai.domain.model.UpdateDownloadState
import androidx.compose.ui.text.font.FontWeight
import app.domain.UpdateManager
import app.theme.AppUiColors
import app.ui.components.LoadingSpinner
import app.ui.components.pressScale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Content of the update card's AnimatedContent, switched by the current update phase.
@Composable
internal fun AnimatedContentScope.UpdateActionsContent(
    phase: UpdatePhase,
    colors: AppUiColors,
    installer: UpdateManager,
    context: Context,
    scope: CoroutineScope,
    updateInfo: AppUpdateInfo,
    onLater: () -> Unit,
    downloadState: MutableState<UpdateDownloadState>,
    installPermissionRequested: MutableState<Boolean>,
) {
    // Every phase layout is a child of this column, so a branch that emits two children, such as
    // Prompt or Failed, gets 8 dp between them.
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        when (phase) {
            UpdatePhase.Prompt -> {
                // remember keeps this source across recompositions while the branch stays shown.
                // Both pressScale and clickable receive it, so they observe the same presses.
                // indication = null removes the default ripple.
                val interactionSource = remember { MutableInteractionSource() }
                // The click only launches the download. The move to Downloading depends on whoever
                // updates phase and downloadState, not on this code. A 999 dp corner radius is
                // clamped to half the 50 dp height, which gives fully round ends.
                Box(
                    modifier = Modifier.fillMaxWidth().height(50.dp).pressScale(0.97f, interactionSource).clip(RoundedCornerShape(999.dp)).background(colors.accent).clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        role = Role.Button,
                        onClick = { scope.launch { installer.downloadUpdate(updateInfo) } },
                    ),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = stringResource(R.string.update_btn_update_now), color = colors.onAccent, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                }
                // Optional updates can be postponed
                if (!updateInfo.isMandatory) {
                    // Mandatory updates skip this block, so Update now is the only action in this
                    // phase.
                    val laterInteractionSource = remember { MutableInteractionSource() }
                    Box(
                        modifier = Modifier.fillMaxWidth().height(44.dp).pressScale(0.98f, laterInteractionSource).clip(RoundedCornerShape(999.dp)).clickable(
                            interactionSource = laterInteractionSource,
                            indication = null,
                            role = Role.Button,
                            onClick = onLater,
                        ),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(text = stringResource(R.string.update_btn_later), color = colors.textSecondary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                    }
                }
            }
            UpdatePhase.Downloading -> {
                // If downloadState is not yet a Downloading value, dlState is null and the
                // percentage and bar show 0 instead of failing.
                val dlState = downloadState.value as? UpdateDownloadState.Downloading
                val progress = dlState?.progress ?: 0f
                // The bar follows a 120 ms animated copy of progress to smooth jumps between
                // updates. The percentage text uses the raw value, so the two can differ briefly.
                val animProgress by animateFloatAsState(targetValue = progress, animationSpec = tween(durationMillis = 120), label = "download_progress")
                Column(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(colors.surface).padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        // Progress is treated as a fraction. For 0.456 the text gets
                        // (45.6).toInt() = 45, which truncates rather than rounds.
                        Text(text = stringResource(R.string.update_downloading, (progress * 100).toInt()), color = colors.textPrimary, fontSize = 13.5.sp, fontWeight = FontWeight.Medium)
                        // The size label is left out when the total size is unknown or not
                        // positive, so only the percentage is shown.
                        if (dlState != null && dlState.totalBytes > 0L) {
                            // 1048576 is 1024 × 1024 bytes, so 5242880 of 10485760 bytes reads as
                            // 5.0 / 10.0 MB.
                            val downloadedMb = dlState.bytesDownloaded / 1048576f
                            val totalMb = dlState.totalBytes / 1048576f
                            Text(text = String.format("%.1f / %.1f MB", downloadedMb, totalMb), color = colors.textSecondary, fontSize = 12.5.sp)
                        }
                    }
                    LinearProgressIndicator(
                        progress = { animProgress },
                        modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(999.dp)),
                        color = colors.accent,
                        trackColor = colors.track,
                    )
                }
            }
            // Verifying has no button, so the user cannot act until the phase changes.
            UpdatePhase.Verifying -> Row(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(colors.surface).padding(14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                LoadingSpinner(size = 20.dp, color = colors.accent)
                Text(text = stringResource(R.string.update_verifying), color = colors.textPrimary, fontSize = 13.5.sp)
            }
            UpdatePhase.ReadyToInstall -> {
                // readyState is read when this branch composes and is captured by the click
                // lambda, so a click uses the APK file from the latest recomposition. If the state
                // is not ReadyToInstall, the click does nothing and installPermissionRequested
                // keeps its value.
                val readyState = downloadState.value as? UpdateDownloadState.ReadyToInstall
                val interactionSource = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier.fillMaxWidth().height(50.dp).pressScale(0.97f, interactionSource).clip(RoundedCornerShape(999.dp)).background(colors.accent).clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        role = Role.Button,
                        onClick = {
                            if (readyState != null) {
                                // The install result is stored inverted. A failed install (such as
                                // the unknown-sources permission being asked for) sets
                                // installPermissionRequested, and a successful one clears it.
                                installPermissionRequested.value = installer.installUpdate(context, readyState.apkFile).isFailure
                            }
                        },
                    ),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = stringResource(R.string.update_btn_install_now), color = colors.onAccent, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                }
            }
            UpdatePhase.Failed -> {
                // A missing or non-Error state shows the literal fallback text instead of a
                // message.
                val errorState = downloadState.value as? UpdateDownloadState.Error
                Column(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(colors.error.copy(alpha = 0.1f)).padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text(text = errorState?.message ?: "Error", color = colors.error, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                }
                // The retry button repeats the same downloadUpdate call as the Prompt button.
                // There is no postpone option in this phase, even for optional updates.
                val interactionSource = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier.fillMaxWidth().height(50.dp).pressScale(0.97f, interactionSource).clip(RoundedCornerShape(999.dp)).background(colors.accent).clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        role = Role.Button,
                        onClick = { scope.launch { installer.downloadUpdate(updateInfo) } },
                    ),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = stringResource(R.string.update_btn_update_now), color = colors.onAccent, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
