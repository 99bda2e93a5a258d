/*
 * Shows an available app update as a dialog whose action area follows an UpdateManager's download.
 * The manager's downloadState flow is copied into local Compose state and mapped to an
 * UpdatePhase. That phase, the manager, the context, a coroutine scope, the dismiss callback and
 * the shared state holders go to UpdateActionsContent, which draws the controls for the phase. A
 * lifecycle effect built by DispatchLambda gets the same downloadState and
 * installPermissionRequested holders, so the effect and the action content work on one shared
 * state. When the update is mandatory, every way of closing the dialog is turned off.
 */
package update

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.domain.UpdateManager
import app.theme.appColors
import app.ui.callbacks.DispatchLambda
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.ui.update.UpdateActionsContent
import app.ui.update.UpdatePhase
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.AppUpdateInfo
import com.veldafen.ai.domain.model.UpdateDownloadState

object UpdateUi {

    /**
     * The offer of [info]: its version and notes, then the update card's actions (download with progress, verifying,
     * install through [appUpdateManager], retry after a failure). "Later", back and a tap outside call [onDismiss];
     * a mandatory update offers none of them.
     */
    @Composable
    fun UpdateDialog(info: AppUpdateInfo, appUpdateManager: UpdateManager, onDismiss: () -> Unit) {
        val colors = appColors()
        val context = LocalContext.current
        val scope = rememberCoroutineScope()
        // Seeded from the flow's current value, so the first frame already shows the right phase.
        // Without it, the first frame would fall back to whatever the collector delivers later.
        val downloadState = remember { mutableStateOf(appUpdateManager.downloadState.value) }
        // Keyed on the manager: passing a different manager restarts collection. Collection stops
        // when the dialog leaves the composition.
        LaunchedEffect(appUpdateManager) { appUpdateManager.downloadState.collect { downloadState.value = it } }
        // Remembered with the dialog and handed to both the lifecycle effect and
        // UpdateActionsContent. Each of them sees the other's writes, and the flag lasts across
        // recompositions but not past the dialog's removal.
        val installPermissionRequested = remember { mutableStateOf(false) }
        // Back from the install-permission settings, the ready download is installed.
        val lifecycleOwner = LocalLifecycleOwner.current
        // Keyed on lifecycleOwner, so the effect is disposed and built again if the owner changes.
        // It reads the same remembered state holders as the dialog body.
        DisposableEffect(lifecycleOwner, effect = DispatchLambda(lifecycleOwner, appUpdateManager, context, downloadState, installPermissionRequested, 4) as DisposableEffectScope.() -> DisposableEffectResult)
        // The mapping is exhaustive over the download states, and each state gives exactly one
        // phase. Data carried by Downloading, ReadyToInstall and Error does not change the phase.
        val phase = when (downloadState.value) {
            UpdateDownloadState.Idle -> UpdatePhase.Prompt
            is UpdateDownloadState.Downloading -> UpdatePhase.Downloading
            UpdateDownloadState.Verifying -> UpdatePhase.Verifying
            is UpdateDownloadState.ReadyToInstall -> UpdatePhase.ReadyToInstall
            is UpdateDownloadState.Error -> UpdatePhase.Failed
        }
        // isMandatory is checked twice: DialogProperties stops back and outside taps, and
        // onDismissRequest also ignores any request that still arrives for a mandatory update.
        Dialog(
            onDismissRequest = { if (!info.isMandatory) onDismiss() },
            properties = DialogProperties(dismissOnBackPress = !info.isMandatory, dismissOnClickOutside = !info.isMandatory),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(28.dp)).background(colors.surfaceSolid).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(stringResource(R.string.update_available_badge), color = colors.text, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                // The version name is shown with a "v" in front, so "2.1" reads "v2.1".
                Text("v${info.versionName}", color = colors.text2, fontSize = 14.sp)
                // The release's "[mandatory]" marker is for the update manager, not the reader.
                val notes = info.releaseNotes.replace("[mandatory]", "", ignoreCase = true).trim()
                // Notes that held only the marker, such as "[MANDATORY]", become empty and no
                // notes text is drawn. Long notes are capped at 240dp with their own scroll, so
                // the actions below stay in the dialog.
                if (notes.isNotEmpty()) {
                    Text(
                        notes,
                        color = colors.text,
                        fontSize = 14.sp,
                        modifier = Modifier.heightIn(max = 240.dp).verticalScroll(rememberScrollState()),
                    )
                }
                // The transition keys on the phase, not the raw state. Progress updates inside
                // Downloading keep the same phase and do not fade the content; only a phase change
                // cross-fades.
                AnimatedContent(
                    targetState = phase,
                    transitionSpec = { fadeIn() togetherWith fadeOut() },
                    label = "update_phase",
                ) { current ->
                    UpdateActionsContent(
                        current, colors, appUpdateManager, context, scope, info, onDismiss, downloadState, installPermissionRequested,
                    )
                }
            }
        }
    }
}
