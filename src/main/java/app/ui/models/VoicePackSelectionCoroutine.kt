/*
 * Runs a one-step coroutine body for one of two cases. In case 0, when enabled, it sets the page
 * state to 3 and the section state to Models, then calls the navigation callback. In case 1 it
 * looks up the voice pack at the pager's current page and asks the view model to select it. That
 * happens only when the pack isn't already selected and enabled is false. create copies the
 * captured fields into a fresh instance bound to the new continuation, and invoke runs that
 * instance's body at once because nothing in it suspends.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.ui.models

import androidx.compose.runtime.MutableState
import com.veldafen.ai.data.voice.VoicePackDefinition
import com.veldafen.ai.data.voice.VoicePackState
import androidx.compose.foundation.pager.PagerState
import com.veldafen.ai.data.voice.voicePacks
import com.veldafen.ai.presentation.settings.VoiceSettingsViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

// Case 0 jumps to the models section; case 1 selects the voice pack shown on the current page.
internal class VoicePackSelectionCoroutine private constructor(
    private val caseIndex: Int,
    private val enabled: Boolean,
    private val scopeHolder: Any?,
    private val stateHolder: MutableState<Any?>,
    private val viewModel: Any?,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), (CoroutineScope, Continuation<Unit>) -> Any? {

    constructor(
        pagerState: PagerState,
        enabled: Boolean,
        viewModel: VoiceSettingsViewModel,
        packState: MutableState<Any?>,
        completion: Continuation<Any?>?
    ) : this(1, enabled, pagerState, packState, viewModel, completion)

    constructor(
        enabled: Boolean,
        onNavigate: () -> Unit,
        pageState: MutableState<Any?>,
        sectionState: MutableState<Any?>,
        completion: Continuation<Any?>?
    ) : this(0, enabled, onNavigate, pageState, sectionState, completion)

    /**
     * Each start gets its own instance, with scopeHolder and viewModel keeping their per-case
     * meanings. In case 0 they are the navigation callback and the section state; in case 1 they
     * are the pager and the view model.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (caseIndex) {
            0 -> {
                val onNavigate = scopeHolder as () -> Unit
                val sectionState = viewModel as MutableState<Any?>
                VoicePackSelectionCoroutine(0, enabled, onNavigate, stateHolder, sectionState, completion as Continuation<Any?>)
            }
            else -> {
                val pagerState = scopeHolder as PagerState
                VoicePackSelectionCoroutine(1, enabled, pagerState, stateHolder, viewModel, completion as Continuation<Any?>)
            }
        }
    }

    /**
     * The body has no suspension point, so calling invokeSuspend directly finishes all the work
     * before Unit is returned.
     */
    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? {
        (create(scope, completion) as VoicePackSelectionCoroutine).invokeSuspend(Result.success(Unit))
        return Unit
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // A failed result is rethrown before any state is touched.
        result.getOrThrow()
        when (caseIndex) {
            0 -> {
                if (enabled) {
                    // Both states are written before onNavigate is called, so the new values are
                    // already in place when navigation runs.
                    stateHolder.value = 3
                    val sectionState = viewModel as MutableState<Any?>
                    sectionState.value = SettingsSection.Models
                    val onNavigate = scopeHolder as () -> Unit
                    onNavigate.invoke()
                }
            }
            else -> {
                val pagerState = scopeHolder as PagerState
                val pack = voicePacks.get(pagerState.currentPage) as VoicePackDefinition
                val state = stateHolder.value as VoicePackState
                // If the pack on page 2 is already the selected one, or enabled is true, nothing
                // is called.
                if (state.selectedPack.id != pack.id && !enabled) {
                    val vm = viewModel as VoiceSettingsViewModel
                    vm.selectPack(pack.id)
                }
            }
        }
        return Unit
    }
}
