/*
 * Runs one of several short suspend blocks, chosen by the integer kind fixed at construction,
 * behind a two-argument suspend lambda interface. invoke asks create for a fresh instance with the
 * same target and kind, then drives it by calling invokeSuspend with a Unit result. Every branch
 * casts the shared target to the type it needs. Branches 0 to 12 store a resume point in label
 * before starting a nested suspend call, and return COROUTINE_SUSPENDED if that call suspends, so
 * a later resumption re-enters invokeSuspend and continues from the saved label. The remaining
 * branch reuses label as a list index and never suspends.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.compose.data

import android.util.Log
import androidx.compose.runtime.MutableState
import app.ai.tasks.FrameCallbackWrapper
import app.ai.tasks.FrameClocks
import app.ai.tasks.ModeStore
import app.cache.EntryCache
import app.entries.EmptyEntries
import app.flow.TargetCollector
import app.list.ListPositionState
import app.settings.DeviceSettingsHolder
import app.sync.AuthRepository
import app.settings.AccountScreenKt
import app.ui.util.CancellableTaskImpl
import app.ui.util.FrameCallbacks
import com.veldafen.ai.data.supabase.AuthRepositoryImpl
import com.veldafen.ai.presentation.settings.DeviceSettingsViewModel
import com.veldafen.ai.presentation.settings.SubscriptionViewModel
import io.github.jan.supabase.gotrue.auth
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import app.ui.h0_2
import t.f0_2

// One suspend block per kind; label holds the resume point (kind 13 keeps an item index there instead).
class MultiTaskContinuation(target: Any?, completion: Continuation<Any?>?, kind: Int) :
    SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * Selects the branch in create, invoke and invokeSuspend; 0 to 12 each have their own branch,
     * and any other value falls to the list-position branch.
     */
    val kind: Int = kind
    /**
     * Each kind casts this to a different type, so a target of the wrong type for its kind fails
     * with ClassCastException when its branch runs.
     */
    val target: Any? = target
    /**
     * For kinds 0 to 12 this is the resume point: 0 means not started, and 1 or 2 mean a nested
     * call is in flight; any other value on resumption throws IllegalStateException.
     */
    var label = 0

    /**
     * Builds a kind-13 instance whose label holds the index later given to moveTo, so label 5
     * moves to index 5 with offset 0.
     */
    constructor(target: ListPositionState, label: Int, completion: Continuation<Any?>?) : this(target, completion, 13) {
        this.label = label
    }

    /**
     * value is ignored. Kinds 0 to 12 get a new instance with label 0, so every invoke starts the
     * block from the top; other kinds go through the secondary constructor, which carries the
     * current label over and requires a ListPositionState target.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (kind) {
            3 -> MultiTaskContinuation(target, completion as Continuation<Any?>, 3)
            0 -> MultiTaskContinuation(target, completion as Continuation<Any?>, 0)
            1 -> MultiTaskContinuation(target, completion as Continuation<Any?>, 1)
            2 -> MultiTaskContinuation(target, completion as Continuation<Any?>, 2)
            4 -> MultiTaskContinuation(target, completion as Continuation<Any?>, 4)
            5 -> MultiTaskContinuation(target, completion as Continuation<Any?>, 5)
            6 -> MultiTaskContinuation(target, completion as Continuation<Any?>, 6)
            7 -> MultiTaskContinuation(target, completion as Continuation<Any?>, 7)
            8 -> MultiTaskContinuation(target, completion as Continuation<Any?>, 8)
            9 -> MultiTaskContinuation(target, completion as Continuation<Any?>, 9)
            10 -> MultiTaskContinuation(target, completion as Continuation<Any?>, 10)
            11 -> MultiTaskContinuation(target, completion as Continuation<Any?>, 11)
            12 -> MultiTaskContinuation(target, completion as Continuation<Any?>, 12)
            else -> MultiTaskContinuation(target as ListPositionState, label, completion as Continuation<Any?>)
        } as Continuation<Unit>
    }

    /**
     * value2 must be the Continuation. Kinds 0 to 12 pass back whatever invokeSuspend returns,
     * COROUTINE_SUSPENDED included; other kinds always return Unit.
     */
    override fun invoke(value: Any?, value2: Any?): Any? {
        val continuation = create(value, value2 as Continuation<*>) as MultiTaskContinuation
        return when (kind) {
            in 0..12 -> continuation.invokeSuspend(Result.success(Unit))
            else -> {
                continuation.invokeSuspend(Result.success(Unit))
                Unit
            }
        }
    }

    /**
     * result carries the outcome of the nested call that suspended, and getOrThrow rethrows its
     * failure out of the block.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        val unit = Unit
        val owner = target
        when (kind) {
            0 -> {
                val suspended = COROUTINE_SUSPENDED
                // On first entry label becomes 1 before start() runs, so a resumption takes the
                // label 1 path and returns Unit.
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    label = 1
                    // The nested block runs with this instance as its completion, so a suspension
                    // here ends in another invokeSuspend call carrying its result.
                    if (suspend { (owner as SubscriptionManager).start() }.startCoroutineUninterceptedOrReturn(this) == suspended) return suspended
                }
                return unit
            }
            1 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    label = 1
                    // collect() with no collector drains the flow and discards its values; the
                    // block finishes only when the flow completes.
                    if (suspend { (owner as Flow<*>).collect() }.startCoroutineUninterceptedOrReturn(this) == suspended) return suspended
                }
                return unit
            }
            2 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    label = 1
                    // update(2) runs after the 150 ms delay, whether delay returned directly or
                    // resumed later.
                    if (suspend { delay(150L) }.startCoroutineUninterceptedOrReturn(this) == suspended) return suspended
                }
                (owner as ModeStore).update(2)
                return unit
            }
            3 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    // Waits only if the flag is true at the start; when it is false the block
                    // returns at once. After 2000 ms the flag is set to false, whatever it was set
                    // to during the wait.
                    if (!(owner as MutableState<Boolean>).value) return unit
                    label = 1
                    if (suspend { delay(2000L) }.startCoroutineUninterceptedOrReturn(this) == suspended) return suspended
                }
                (owner as MutableState<Boolean>).value = false
                return unit
            }
            4 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    // Kind 4 has two suspension points: label 1 after the 180 ms delay and label 2
                    // after saveAction. Resuming at 2 returns Unit without saving again.
                    if (label != 1) {
                        if (label != 2) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        result.getOrThrow()
                        return unit
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    label = 1
                    if (suspend { delay(180L) }.startCoroutineUninterceptedOrReturn(this) == suspended) return suspended
                }
                // label becomes 2 even when nothing is pending; in that case the block returns
                // Unit straight away.
                label = 2
                val holder = owner as DeviceSettingsHolder
                val settings = holder.pendingSettings
                if (settings != null) {
                    // Because pendingSettings is read after the delay, the latest value set during
                    // the 180 ms wait is the one saved. Clearing the field first means a value set
                    // during the save stays pending for a later run.
                    holder.pendingSettings = null
                    if (suspend { holder.saveAction(settings) }.startCoroutineUninterceptedOrReturn(this) == suspended) return suspended
                }
                return unit
            }
            5 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    label = 1
                    val settingsFlow = (owner as DeviceSettingsViewModel).repo.observe()
                    // Each emitted settings value goes to TargetCollector with owner; the block
                    // finishes only when the observed flow completes.
                    val collector = TargetCollector(2, owner)
                    if (suspend { settingsFlow.collect(collector) }.startCoroutineUninterceptedOrReturn(this) == suspended) return suspended
                }
                return unit
            }
            6 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        if (label != 2) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        result.getOrThrow()
                        return unit
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    // queryCatalog and refreshPurchases run strictly in order. A failure from
                    // queryCatalog is rethrown by getOrThrow on resumption, so refreshPurchases is
                    // skipped.
                    val subscriptionViewModel = owner as SubscriptionViewModel
                    val subscriptionRepository = subscriptionViewModel.subscriptionRepository
                    label = 1
                    if (suspend { subscriptionRepository.queryCatalog() }.startCoroutineUninterceptedOrReturn(this) == suspended) return suspended
                }
                val subscriptionViewModel2 = owner as SubscriptionViewModel
                val subscriptionRepository2 = subscriptionViewModel2.subscriptionRepository
                label = 2
                // Returns Unit when refreshPurchases completed without suspending, and
                // COROUTINE_SUSPENDED otherwise.
                if (suspend { subscriptionRepository2.refreshPurchases() }.startCoroutineUninterceptedOrReturn(this) != suspended) return unit
                return suspended
            }
            7 -> {
                // Waits 16 ms, then calls the callback with System.nanoTime() and returns whatever
                // the callback returns as the block's result.
                val callback = owner as Function1<Long, Any?>
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    label = 1
                    if (suspend { delay(16L) }.startCoroutineUninterceptedOrReturn(this) == suspended) return suspended
                }
                val nanotime = System.nanoTime()
                return callback.invoke(nanotime)
            }
            8 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    // The same object is both the receiver and the argument of the nested call.
                    val node = owner as h0_2
                    label = 1
                    if (suspend { node.u(node) }.startCoroutineUninterceptedOrReturn(this) == suspended) return suspended
                }
                return unit
            }
            9 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    // At label 1 the outer getOrThrow is skipped; the result is checked inside the
                    // try below, so a failed collection is logged rather than rethrown.
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                } else {
                    result.getOrThrow()
                    // Exceptions thrown while collection starts are caught here, and exceptions
                    // delivered on resumption are caught below; both cases log a warning and end
                    // the block with Unit.
                    try {
                        val sessionStatus = (owner as AuthRepositoryImpl).supabase.auth.sessionStatus
                        val collector = TargetCollector(3, owner)
                        label = 1
                        if (suspend { sessionStatus.collect(collector) }.startCoroutineUninterceptedOrReturn(this) == suspended) return suspended
                    } catch (t: Exception) {
                        Log.w("AuthRepository", "Error collecting auth session status", t)
                    }
                    return unit
                }
                try {
                    result.getOrThrow()
                } catch (t: Exception) {
                    Log.w("AuthRepository", "Error collecting auth session status", t)
                }
                return unit
            }
            10 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val parent = (owner as f0_2).B
                    label = 1
                    if (suspend { parent.a(null) }.startCoroutineUninterceptedOrReturn(this) == suspended) return suspended
                }
                return unit
            }
            11 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    // Waits for one frame from the frame clock in this coroutine's context,
                    // passing the onFrame callback in a FrameCallbackWrapper, then cancels the
                    // owner's task if one is set.
                    val callback = FrameCallbacks.onFrame
                    label = 1
                    val frameClock = FrameClocks.of(context)
                    if (suspend { frameClock.awaitFrame(FrameCallbackWrapper(0, callback)) }.startCoroutineUninterceptedOrReturn(this) == suspended) return suspended
                }
                val task = (owner as AccountScreenKt).task
                if (task != null) {
                    (task as CancellableTaskImpl).cancel()
                }
                return unit
            }
            12 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    // Loads the token store once; the loaded value is not kept by this block.
                    val tokenRepository = (owner as AuthRepository).tokenRepository
                    label = 1
                    if (suspend { tokenRepository.store.load() }.startCoroutineUninterceptedOrReturn(this) == suspended) return suspended
                }
                return unit
            }
            else -> {
                val suspended = COROUTINE_SUSPENDED
                // Never suspends; result is checked only so that a failure is rethrown.
                result.getOrThrow()
                val state = owner as ListPositionState
                val position = state.position
                // Moves to the index held in label with offset 0 and clears anchorKey. It then
                // resets the cache by clearing entries, setting current to EmptyEntries.EMPTY and
                // setting index to -1.
                position.moveTo(label, 0)
                position.anchorKey = null
                val cache = state.cache
                (cache.entries as EntryCache).clear()
                cache.current = EmptyEntries.EMPTY
                cache.index = -1
                val node = state.node
                // j() is called only when node is non-null.
                node?.j()
                return unit
            }
        }
    }
}
