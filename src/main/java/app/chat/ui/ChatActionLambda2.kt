/*
 * Bundles several unrelated zero-argument UI actions into one class: microphone start, image
 * attach, a session banner action, PIN-style backspace, purchase restore, update download and a
 * registry refresh. Each secondary constructor maps its typed arguments onto six untyped slots and
 * fixes caseIndex. invoke then casts those slots back using the layout for that index. The mapping
 * is not positional. For example, the backspace constructor stores step in contextArg. Case 2 and
 * the else branch can be reached only through the primary constructor. A value placed in the wrong
 * slot fails with ClassCastException only when invoke runs, not when the object is built.
 */
package app.chat.ui

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.ai.tasks.ContinuationTask
import app.domain.UpdateManager
import app.settings.SubscriptionTierResultLambda
import com.veldafen.ai.R
import com.veldafen.ai.data.local.ChatSession
import com.veldafen.ai.domain.model.AppUpdateInfo
import com.veldafen.ai.domain.model.UpdateDownloadState
import com.veldafen.ai.presentation.chat.ChatViewModel
import com.veldafen.ai.presentation.settings.SubscriptionViewModel
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope

/** Zero-argument actions shared by several composables; [caseIndex] selects which one runs. */
internal class ChatActionLambda2(
    private val viewModelArg: Any?,
    private val contextArg: Any?,
    private val callbackArg: Any?,
    private val stateArg: Any?,
    private val secondStateArg: Any?,
    private val sinkArg: Any?,
    private val caseIndex: Int,
) : Lambda<Unit>(0), () -> Unit {
    /**
     * Attach-image action (case 1): uiState goes to viewModelArg, the image launcher to
     * callbackArg and the coroutine scope to sinkArg.
     */
    constructor(
        context: Context,
        contentScope: r.s_2,
        showAttachMenu: MutableState<Boolean>,
        uiState: State<ChatUiState>,
        scope: CoroutineScope,
        snackbarMessage: MutableState<String?>,
        imagePicker: ActivityResultLauncher<String>,
    ) : this(
        viewModelArg = uiState,
        contextArg = context,
        callbackArg = imagePicker,
        stateArg = showAttachMenu,
        secondStateArg = snackbarMessage,
        sinkArg = scope,
        caseIndex = 1,
    )

    /**
     * Update-download action (case 5): the scope goes to contextArg, updateManager to
     * secondStateArg and onDownloadFinished to sinkArg, matching the casts in case 5.
     */
    constructor(
        update: AppUpdateInfo,
        scope: ic.e_2,
        downloadState: MutableState<UpdateDownloadState>,
        updateManager: UpdateManager,
        onDownloadFinished: () -> Unit,
        downloadCompleted: MutableState<Boolean>,
    ) : this(
        viewModelArg = update,
        contextArg = scope,
        callbackArg = downloadState,
        stateArg = downloadCompleted,
        secondStateArg = updateManager,
        sinkArg = onDownloadFinished,
        caseIndex = 5,
    )

    /**
     * Microphone action (case 0): model in viewModelArg, permission launcher in callbackArg,
     * micAvailable in stateArg.
     */
    constructor(
        model: ChatViewModel,
        context: Context,
        launcher: ActivityResultLauncher<String>,
        micAvailable: MutableState<Boolean>,
        scope: CoroutineScope,
        snackbarMessage: MutableState<String?>,
    ) : this(
        viewModelArg = model,
        contextArg = context,
        callbackArg = launcher,
        stateArg = micAvailable,
        secondStateArg = snackbarMessage,
        sinkArg = scope,
        caseIndex = 0,
    )

    /**
     * Restore-purchase action (case 4): context goes to contextArg, inputCode to secondStateArg
     * and the status message to sinkArg.
     */
    constructor(
        model: SubscriptionViewModel,
        showPaywall: MutableState<Boolean>,
        inputCode: MutableState<String>,
        onResult: (String) -> Unit,
        context: Context,
        statusMessage: MutableState<String?>,
    ) : this(
        viewModelArg = model,
        contextArg = context,
        callbackArg = onResult,
        stateArg = showPaywall,
        secondStateArg = inputCode,
        sinkArg = statusMessage,
        caseIndex = 4,
    )

    /**
     * Backspace action (case 3): step is stored in contextArg and confirmInput in sinkArg, not in
     * parameter order.
     */
    constructor(
        haptic: k1.a_2,
        inputLocked: MutableState<Boolean>,
        errorMessage: MutableState<String?>,
        step: MutableIntState,
        firstInput: MutableState<String>,
        confirmInput: MutableState<String>,
    ) : this(
        viewModelArg = haptic,
        contextArg = step,
        callbackArg = firstInput,
        stateArg = inputLocked,
        secondStateArg = errorMessage,
        sinkArg = confirmInput,
        caseIndex = 3,
    )

    /**
     * Casts to generic types are unchecked, so a wrongly typed state value surfaces only when its
     * value is read.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        // Any caseIndex outside 0 to 5 falls to the else branch.
        when (caseIndex) {
            0 -> {
                val context = contextArg as Context
                val micAvailable = stateArg as MutableState<Boolean>
                // Clears micAvailable before any outcome, so it is reset even when dictation does
                // not start.
                micAvailable.value = false
                val model = viewModelArg as ChatViewModel
                // The voice-model check comes first, so no permission request is made while the
                // model is missing.
                if (!model.isVoiceModelInstalled) {
                    val scope = sinkArg as CoroutineScope
                    val snackbarMessage = secondStateArg as MutableState<String?>
                    val message = context.getString(R.string.toast_voice_download_needed)
                    setTextAndNotify(scope, snackbarMessage, message)
                } else if (n2.v_2.T(context, "android.permission.RECORD_AUDIO") == 0) {
                    model.startDictation()
                } else {
                    val launcher = callbackArg as ActivityResultLauncher<String>
                    launcher.launch("android.permission.RECORD_AUDIO")
                }
            }
            1 -> {
                val context = contextArg as Context
                val snackbarMessage = secondStateArg as MutableState<String?>
                val scope = sinkArg as CoroutineScope
                val showAttachMenu = stateArg as MutableState<Boolean>
                // Closes the attach menu first, in every outcome.
                showAttachMenu.value = false
                val uiState = viewModelArg as State<ChatUiState>
                // A model without vision support shows a snackbar message instead of opening the
                // picker.
                if (!uiState.value.supportsVision) {
                    setTextAndNotify(scope, snackbarMessage, context.getString(R.string.chat_model_no_vision))
                } else {
                    val launcher = callbackArg as ActivityResultLauncher<String>
                    if (runCatching { launcher.launch("image/*") }.isFailure) {
                        setTextAndNotify(scope, snackbarMessage, context.getString(R.string.toast_gallery_error))
                    }
                }
            }
            // A press while the banner shows only clears it. Otherwise it passes the session id to
            // the callback in viewModelArg, sets the flag to false, empties the text and then runs
            // callbackArg.
            2 -> {
                val showBanner = stateArg as MutableState<String?>
                if (showBanner.value != null) {
                    showBanner.value = null
                } else {
                    (viewModelArg as ((String) -> Unit)).invoke((contextArg as ChatSession).id)
                    (secondStateArg as MutableState<Boolean>).value = false
                    (sinkArg as MutableState<String>).value = ""
                    (callbackArg as (() -> Unit)).invoke()
                }
            }
            3 -> {
                val haptic = viewModelArg as k1.a_2
                val inputLocked = stateArg as MutableState<Boolean>
                val errorMessage = secondStateArg as MutableState<String?>
                val step = contextArg as MutableIntState
                val firstInput = callbackArg as MutableState<String>
                val confirmInput = sinkArg as MutableState<String>
                // The whole backspace runs only when m1.f_2.h(inputLocked) is false.
                if (!m1.f_2.h(inputLocked)) {
                    (haptic as k1.d_2).a(9)
                    // Each accepted press unlocks input and clears any error.
                    inputLocked.value = false
                    errorMessage.value = null
                    // Backspace: removes the last character, or returns to the first step when the confirmation is empty.
                    if (step.intValue == 1) {
                        if (firstInput.value.isNotEmpty()) {
                            firstInput.value = ac.o_2.z0(firstInput.value)
                        }
                    } else if (confirmInput.value.isNotEmpty()) {
                        confirmInput.value = ac.o_2.z0(confirmInput.value)
                    } else {
                        // Example: at step 2 with confirmInput "", a press sets step to 1 and
                        // empties firstInput, so the whole entry starts over.
                        step.intValue = 1
                        firstInput.value = ""
                    }
                }
            }
            4 -> {
                val showPaywall = stateArg as MutableState<Boolean>
                // showPaywall is set to true before the restore. The result lambda receives the
                // same state and may change it later.
                showPaywall.value = true
                val subVm = viewModelArg as SubscriptionViewModel
                val inputCode = secondStateArg as MutableState<String>
                // Trimming keeps surrounding whitespace out of the code, so a blank field is sent
                // as "".
                val importCode = inputCode.value.trim()
                subVm.restorePurchases(
                    importCode,
                    SubscriptionTierResultLambda(
                        callbackArg as (String) -> Unit,
                        contextArg as Context,
                        showPaywall,
                        sinkArg as MutableState<String?>,
                        1,
                    ),
                )
            }
            5 -> {
                val downloadCompleted = stateArg as MutableState<Boolean>
                val update = viewModelArg as AppUpdateInfo
                val onDownloadFinished = sinkArg as (() -> Unit)
                val updateManager = secondStateArg as UpdateManager
                val downloadState = callbackArg as State<UpdateDownloadState>
                val scope = contextArg as ic.e_2
                // Mandatory updates never start a download here. The download is also skipped
                // while the state is already Downloading, so repeated taps add no second task.
                val canDismiss = !update.isMandatory
                val isAlreadyDownloading = downloadState.value is UpdateDownloadState.Downloading
                if (canDismiss && !isAlreadyDownloading) {
                    // Builds ContinuationTask in mode 1 with the manager, finish callback and
                    // completion flag, and hands it with the scope to dc.h0_2.w.
                    dc.h0_2.w(scope, null, ContinuationTask(updateManager, onDownloadFinished, downloadCompleted, null, 1), 3)
                }
            }
            else -> {
                // Stores the new inputs and re-registers the entry when the registry or the key changed.
                val state = viewModelArg as v0.a_2
                val view = contextArg as o1.v_2
                val key = callbackArg as v0.k_2
                val text = stateArg as String
                val args = sinkArg as Array<Any?>
                var dirty = false
                // The key is compared by identity, so an equal but distinct key object still sets
                // dirty. The text is compared by equality.
                if (state.c !== key) {
                    state.c = key
                    dirty = true
                }
                if (state.d != text) {
                    state.d = text
                    dirty = true
                }
                // b, h and i are overwritten on every call, whether or not anything changed.
                state.b = view
                state.h = secondStateArg
                state.i = args
                val job = state.m
                // This runs only when a job exists and a value changed. The job gets C() and is
                // cleared before state.a() runs. Without a job, nothing more happens.
                if (job != null && dirty) {
                    (job as a9.f_2).C()
                    state.m = null
                    state.a()
                }
            }
        }
    }
}
