/*
 * Runs many unrelated suspend lambdas through one SuspendLambda state machine. The constructor
 * picks a body number and stores up to four captured inputs in generic slots. create copies them
 * into a fresh instance along with the call argument, and invokeSuspend dispatches on the body
 * number. Before each suspending call, a body records its resume point in label and parks live
 * locals in the slots; on resumption it reads them back and unwraps the incoming Result. Bodies
 * cover mutex locking, Room flow and transaction setup, stateIn-style sharing, view model
 * workflows, streaming a cloud reply from server-sent events, parallel sync and animation loops.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package androidx.lifecycle

import android.content.Context
import android.util.Log
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.keyframes
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.monotonicFrameClock
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.room.RoomDatabase
import androidx.room.TransactionElement
import chat.ScrollInteractionCollector
import chat.StaleImageCleanup
import chat.TransitionFrameCallback
import com.veldafen.ai.R
import com.veldafen.ai.data.engine.CloudModelEngine
import com.veldafen.ai.data.engine.LlamaCppEngineImpl
import com.veldafen.ai.data.local.ChatEntity
import com.veldafen.ai.data.local.SyncTombstoneEntity
import com.veldafen.ai.data.local.TombstoneType
import com.veldafen.ai.data.supabase.SyncRepositoryImpl
import com.veldafen.ai.domain.model.AuthUser
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.chat.ChatViewModel
import com.veldafen.ai.presentation.model.ModelManagerViewModel
import com.veldafen.ai.presentation.settings.DataControlsViewModel
import datacontrols.ShowError
import datacontrols.ShowToast
import effects.KeyframeLambdas
import inference.TruncationOptions
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.result.PostgrestResult
import java.io.IOException
import java.util.Locale
import java.util.concurrent.Callable
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.internal.NO_VALUE
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import org.json.JSONObject
import stream.FirstToken
import stream.TextChunk
import stream.ThinkingChunk
import stream.ThinkingEnd
import stream.ThinkingStart
import stream.TokenUsage
import sync.UserSyncTask

/** Several suspend lambda bodies in one class; [caseIndex] selects the body that runs. */
class m0_2 : SuspendLambda, (Any?, Continuation<Any?>) -> Any? {
  /**
   * Resume point of the running body. It is 0 on first entry, then the value stored just before
   * the suspending call that parked the body; any value a body does not expect throws. The
   * truncation body instead keeps the context size here.
   */
  private var label = 0

  /**
   * Fixed last input of the body. Unlike the other three slots, it is never reassigned; bodies
   * overwrite those to carry locals across suspensions.
   */
  private val quaternary: Any?

  private var tertiary: Any? = null

  /**
   * Captured input or argument slot. Body 14 and the default body receive the call argument here,
   * and other bodies reuse it for saved locals such as an iterator or a pending Deferred.
   */
  private var secondary: Any? = null

  /**
   * For bodies 1, 2, 4, 5, 7 and 12, create puts the call argument here (a flow collector, scope
   * or producer scope). Bodies later reuse the slot for whatever must survive a suspension.
   */
  private var primary: Any? = null

  /**
   * Selects the body in create, invoke and invokeSuspend. Any value outside 0 through 15 runs the
   * infinite transition frame loop.
   */
  private val caseIndex: Int

  /**
   * Builds the truncation body (13). The context size is parked in label, which works because that
   * body never suspends and never changes label.
   */
  constructor(
    engine: LlamaCppEngineImpl,
    messages: List<*>,
    contextSize: Int,
    prompt: String,
    options: TruncationOptions,
    completion: Continuation<Any?>?,
  ) : super(2, completion) {
    this.caseIndex = 13
    this.primary = engine
    this.secondary = messages
    this.label = contextSize
    this.tertiary = prompt
    this.quaternary = options
  }

  /**
   * Builds the delete-all-chats body (11). The view model becomes its fixed input and every
   * resumable slot starts empty.
   */
  constructor(model: DataControlsViewModel, completion: Continuation<Any?>?) : super(2, completion) {
    this.caseIndex = 11
    this.quaternary = model
  }

  /**
   * Four-input form that fills primary through quaternary in order. It is used by bodies 3, 8, 9,
   * 10 and 15.
   */
  constructor(
    t: Any?,
    u: Any?,
    v: Any?,
    w: Any?,
    completion: Continuation<Any?>?,
    caseIndex: Int,
  ) : super(2, completion) {
    this.caseIndex = caseIndex
    this.primary = t
    this.secondary = u
    this.tertiary = v
    this.quaternary = w
  }

  /**
   * Three-input form that leaves primary free for the argument create supplies later. It is used
   * by bodies 1, 2, 4, 5, 7 and 12.
   */
  constructor(t: Any?, u: Any?, v: Any?, continuation: Continuation<Any?>?, caseIndex: Int) :
    super(2, continuation) {
    this.caseIndex = caseIndex
    this.secondary = t
    this.tertiary = u
    this.quaternary = v
  }

  /**
   * Two-input form that leaves primary and secondary free. Body 6 uses it directly, while body 14
   * and the default body get their argument placed in secondary.
   */
  constructor(t: Any?, u: Any?, continuation: Continuation<Any?>?, caseIndex: Int) :
    super(2, continuation) {
    this.caseIndex = caseIndex
    this.tertiary = t
    this.quaternary = u
  }

  /**
   * Builds the mutex body (0), with the mutex in quaternary and the block in tertiary, matching
   * the branch in create that rebuilds it.
   */
  constructor(mutex: Mutex, block: c4.b_2, completion: Continuation<Any?>?) : super(2, completion) {
    this.caseIndex = 0
    this.quaternary = mutex
    this.tertiary = block
  }

  // Runs a suspending call with this lambda as its continuation; returns its value or COROUTINE_SUSPENDED.
  private fun callSuspending(block: suspend () -> Any?): Any? =
    block.startCoroutineUninterceptedOrReturn(this)

  /**
   * Returns a new instance bound to completion. It copies this instance's captured inputs and puts
   * value into the slot the chosen body reads it from, so each run's resumable state stays apart
   * from the template. Example: for body 5, value lands in primary and is read as the coroutine
   * scope.
   */
  override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
    val continuation = completion as Continuation<Any?>
    return when (this.caseIndex) {
      0 -> m0_2(this.quaternary as Mutex, this.tertiary as c4.b_2, continuation)
      1 -> m0_2(this.secondary, this.tertiary, this.quaternary, continuation, 1).also { it.primary = value }
      2 -> m0_2(this.secondary, this.tertiary, this.quaternary, continuation, 2).also { it.primary = value }
      3 -> m0_2(this.primary, this.secondary, this.tertiary, this.quaternary, continuation, 3)
      4 -> m0_2(this.secondary, this.tertiary, this.quaternary, continuation, 4).also { it.primary = value }
      5 -> m0_2(this.secondary, this.tertiary, this.quaternary, continuation, 5).also { it.primary = value }
      6 -> m0_2(this.tertiary, this.quaternary, continuation, 6)
      7 -> m0_2(this.secondary, this.tertiary, this.quaternary, continuation, 7).also { it.primary = value }
      8 -> m0_2(this.primary, this.secondary, this.tertiary, this.quaternary, continuation, 8)
      9 -> m0_2(this.primary, this.secondary, this.tertiary, this.quaternary, continuation, 9)
      10 -> m0_2(this.primary, this.secondary, this.tertiary, this.quaternary, continuation, 10)
      11 -> m0_2(this.quaternary as DataControlsViewModel, continuation).also { it.tertiary = value }
      12 -> m0_2(this.secondary, this.tertiary, this.quaternary, continuation, 12).also { it.primary = value }
      13 -> m0_2(
        this.primary as LlamaCppEngineImpl,
        this.secondary as List<*>,
        this.label,
        this.tertiary as String,
        this.quaternary as TruncationOptions,
        continuation,
      )
      14 -> m0_2(this.tertiary, this.quaternary, continuation, 14).also { it.secondary = value }
      15 -> m0_2(this.primary, this.secondary, this.tertiary, this.quaternary, continuation, 15)
      else -> m0_2(this.tertiary, this.quaternary, continuation, 16).also { it.secondary = value }
    }
  }

  override fun invoke(p1: Any?, p2: Continuation<Any?>): Any? {
    // Starts the fresh copy in its first state by passing a success Unit result, which the first
    // state only checks for failure.
    val outcome = (create(p1, p2) as m0_2).invokeSuspend(Result.success(Unit))
    // These bodies collect forever and never return a value.
    return if (this.caseIndex == 10 || this.caseIndex !in 0..15) COROUTINE_SUSPENDED else outcome
  }

  /**
   * Resumes the chosen body. A branch returns COROUTINE_SUSPENDED when a call parked it, and it is
   * re-entered later with that call's Result, so each state first unwraps result to propagate a
   * failure.
   */
  public override fun invokeSuspend(result: Result<Any?>): Any? {
    when (this.caseIndex) {
      0 -> {
        val mutex: Mutex
        val block: c4.b_2?
        when (label) {
          0 -> {
            result.getOrThrow()
            mutex = this.quaternary as Mutex
            block = this.tertiary as c4.b_2
            this.primary = mutex
            this.secondary = block
            label = 1
            // The mutex and block are saved first because a suspended lock resumes in state 1,
            // which reads them back from primary and secondary.
            if (callSuspending { mutex.lock() } === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
          }
          1 -> {
            block = this.secondary as c4.b_2
            mutex = this.primary as Mutex
            result.getOrThrow()
          }
          // State 2 means the block suspended while the lock was held. The mutex is released
          // whether the block ended with a value or a failure.
          2 -> {
            val lockedMutex = this.primary as Mutex
            try {
              result.getOrThrow()
            } catch (e: Throwable) {
              lockedMutex.unlock(null)
              throw e
            }
            lockedMutex.unlock(null)
            return Unit
          }
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Runs the block in its own coroutineScope while holding the lock. The catch plus the
        // trailing unlock act like try/finally, so both a thrown failure and a normal return
        // release the mutex.
        try {
          val scoped = l0_2(block, null, 0)
          this.primary = mutex
          this.secondary = null
          label = 2
          if (callSuspending { coroutineScope(scoped as suspend CoroutineScope.() -> Any?) } === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
          }
        } catch (e: Throwable) {
          mutex.unlock(null)
          throw e
        }
        mutex.unlock(null)
        return Unit
      }
      1 -> {
        when (label) {
          0 -> {
            result.getOrThrow()
            val collector = this.primary as FlowCollector<*>
            val database = this.secondary as RoomDatabase
            val tableNames = this.tertiary as Array<String>
            val callable = this.quaternary as Callable<*>
            // Hands the collector, database, table names and query callable to another suspend
            // body running in a child coroutineScope. This body completes when that scope does.
            val body = androidx.room.d_2(database, collector, tableNames, callable, null, 0)
            label = 1
            if (callSuspending { coroutineScope(body as suspend CoroutineScope.() -> Any?) } === COROUTINE_SUSPENDED) {
              return COROUTINE_SUSPENDED
            }
          }
          1 -> result.getOrThrow()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
      }
      2 -> {
        val continuation: CancellableContinuation<Any?>
        val value: Any?
        when (label) {
          0 -> {
            result.getOrThrow()
            // The caller's scope must carry a dispatcher; the non-null assertion throws if there
            // is no ContinuationInterceptor.
            val interceptor = (this.primary as CoroutineScope).coroutineContext[ContinuationInterceptor]!!
            val database = this.secondary as RoomDatabase
            val transactionElement = TransactionElement(interceptor)
            // The transaction context reuses the dispatcher, adds a TransactionElement, and binds
            // the database's suspending transaction id thread-local to that element's identity
            // hash.
            val transactionContext = interceptor + transactionElement +
              database.suspendingTransactionId.asContextElement(System.identityHashCode(transactionElement))
            continuation = this.tertiary as CancellableContinuation<Any?>
            val transactionBlock = this.quaternary as p0_2
            this.primary = continuation
            label = 1
            // The block's value is not returned but forwarded to the waiting
            // CancellableContinuation, so the coroutine that asked for the transaction resumes
            // with it.
            value = callSuspending {
              withContext(transactionContext, transactionBlock as suspend CoroutineScope.() -> Any?)
            }
            if (value === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
          }
          1 -> {
            continuation = this.primary as CancellableContinuation<Any?>
            value = result.getOrThrow()
          }
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        continuation.resumeWith(Result.success(value))
        return Unit
      }
      3 -> {
        when (label) {
          0 -> {
            result.getOrThrow()
            val scrollState = this.primary as y.s_2
            val interactions = scrollState.f.a
            // Collects the flow read from the scroll state with a ScrollInteractionCollector built
            // from the four inputs.
            val collector = ScrollInteractionCollector(
              this.secondary as u1.o2_2,
              this.tertiary as c1.e_2,
              scrollState,
              this.quaternary as MutableState<*>,
              0,
            )
            label = 1
            // COROUTINE_SUSPENDED is returned even when collect finishes at once, so this body
            // completes only through a later resume into state 1.
            callSuspending { interactions.collect(collector) }
            return COROUTINE_SUSPENDED
          }
          1 -> result.getOrThrow()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
      }
      4 -> {
        when (label) {
          0 -> {
            result.getOrThrow()
            val pointerScope = this.primary as o1.h0_2
            // Passes the pointer scope and a handler built from the remaining inputs to a
            // suspending helper, with this lambda as its continuation. State 1 finishes once the
            // helper resumes it.
            val onTap = a0.i1_2(this.secondary as u1.o2_2, this.tertiary as c1.e_2, this.quaternary as MutableState<*>, 6)
            label = 1
            if (u.b2_2.d(pointerScope, null, onTap, this, 7) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
          }
          1 -> result.getOrThrow()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
      }
      5 -> {
        val viewModel = this.secondary as ChatViewModel
        val scope: CoroutineScope
        val imported: Result<String>
        when (label) {
          0 -> {
            result.getOrThrow()
            scope = this.primary as CoroutineScope
            val store = viewModel.imageAttachmentStore
            val uri = this.tertiary as String
            // The scope is saved before the import suspends because it is needed afterwards to
            // launch the cleanup.
            this.primary = scope
            label = 1
            val outcome = callSuspending { store.`import`(uri) }
            if (outcome === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            imported = outcome as Result<String>
          }
          1 -> {
            scope = this.primary as CoroutineScope
            imported = result.getOrThrow() as Result<String>
          }
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        val previousPath = this.quaternary as String?
        if (imported.isSuccess) {
          val path = imported.getOrThrow()
          // If a different image was already pending, it is cleaned up in a separate coroutine on
          // the scope, so the state update does not wait. The same path, or no earlier path,
          // launches nothing.
          if (previousPath != null && previousPath != path) {
            scope.launch(
              dc.p0_2.c,
              block = StaleImageCleanup(viewModel, previousPath, null, 0) as suspend CoroutineScope.() -> Unit,
            )
          }
          viewModel._uiState.update { it.copy(pendingImagePath = path, isImportingImage = false) }
        }
        // On failure, the importing flag is cleared and the exception message is shown, or the
        // fixed fallback when the message is null.
        val error = imported.exceptionOrNull()
        if (error != null) {
          viewModel._uiState.update {
            it.copy(
              isImportingImage = false,
              errorMessage = error.message ?: "The selected image could not be imported.",
            )
          }
        }
        return Unit
      }
      6 -> {
        val viewModel = this.tertiary as ModelManagerViewModel
        // Label runs from 0 to 3. State 0 loads models, state 1 resumes after that load, state 2
        // resumes after a deletion and state 3 after the reload. The nested range checks let a
        // resume skip finished steps.
        val resumedAt = label
        if (resumedAt !in 0..3) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        val deleted: List<ModelInfo>
        val freshModels: Any?
        if (resumedAt <= 2) {
          val toDelete: List<ModelInfo>
          val iterator: Iterator<ModelInfo>
          if (resumedAt <= 1) {
            val models: Any?
            if (resumedAt == 0) {
              result.getOrThrow()
              // Loading is shown before the first repository call and cleared only in the final
              // state update.
              viewModel._uiState.update { it.copy(isLoading = true) }
              val repository = viewModel.repository
              label = 1
              models = callSuspending { repository.getLocalModels() }
              if (models === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            } else {
              models = result.getOrThrow()
            }
            val keep = this.quaternary as Set<*>
            // Deletes only local models whose id is not in the keep set. A model counts as cloud
            // if it is flagged or its id starts with "cloud:" (case-sensitive). Example: ids
            // local-a, cloud:x and local-b with keep {local-b} delete only local-a.
            toDelete = (models as List<ModelInfo>).filter { info ->
              !info.isCloudModel && !info.id.startsWith("cloud:", false) && !keep.contains(info.id)
            }
            iterator = toDelete.iterator()
          } else {
            // Resuming after a deletion reuses the saved iterator, so each model is deleted once,
            // in list order.
            iterator = this.secondary as Iterator<ModelInfo>
            toDelete = this.primary as List<ModelInfo>
            result.getOrThrow()
          }
          while (iterator.hasNext()) {
            val info = iterator.next()
            val repository = viewModel.repository
            this.primary = toDelete
            this.secondary = iterator
            label = 2
            if (callSuspending { repository.deleteModel(info) } === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
          }
          val repository = viewModel.repository
          this.primary = toDelete
          this.secondary = null
          label = 3
          // Reloads the list after all deletions, so the published models reflect what the
          // repository now holds.
          freshModels = callSuspending { repository.getLocalModels() }
          if (freshModels === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
          deleted = toDelete
        } else {
          deleted = this.primary as List<ModelInfo>
          freshModels = result.getOrThrow()
        }
        val list = freshModels as List<ModelInfo>
        // Excess is judged on local models only, and only once entitlement has resolved; before
        // that it stays false.
        val localModels = list.filter { info -> !info.isCloudModel && !info.id.startsWith("cloud:", false) }
        val tier = viewModel.subscriptionRepository.currentTier.value as SubscriptionTier
        val hasExcess = (viewModel.subscriptionRepository.isEntitlementResolved.value as Boolean) &&
          tier.hasExcessModels(localModels.size)
        val deletedPaths = ArrayList<String>()
        // Collects the local paths of the deleted models. If the selected model's path is among
        // them, the selection is cleared before the new list is published.
        for (info in deleted) {
          val localPath = info.localPath
          if (localPath != null) {
            deletedPaths.add(localPath)
          }
        }
        if (deletedPaths.toSet().contains(viewModel._uiState.value.selectedModelPath)) {
          viewModel.clearSelection()
        }
        viewModel._uiState.update { it.copy(isLoading = false, models = list, hasExcessModels = hasExcess) }
        return Unit
      }
      7 -> {
        val shared = this.tertiary as MutableStateFlow<Any?>
        when (label) {
          0 -> {
            result.getOrThrow()
            // SharingCommand ordinals are START 0, STOP 1 and STOP_AND_RESET_REPLAY_CACHE 2. STOP
            // needs no work here because collectLatest has already cancelled the previous START
            // collection.
            val ordinal = (this.primary as SharingCommand).ordinal
            if (ordinal != 0) {
              if (ordinal == 2) {
                // A reset restores the initial value kept in quaternary. The NO_VALUE marker means
                // there is none, which a state flow cannot represent, so it throws.
                if (this.quaternary === NO_VALUE) {
                  throw UnsupportedOperationException("MutableStateFlow.resetReplayCache is not supported")
                }
                shared.tryEmit(this.quaternary)
              }
            } else {
              // START pipes upstream into the shared state flow until collectLatest cancels it on
              // the next distinct command.
              val upstream = this.secondary as Flow<Any?>
              label = 1
              if (callSuspending { upstream.collect(shared) } === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            }
          }
          1 -> result.getOrThrow()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
      }
      8 -> {
        val upstream = this.secondary as Flow<Any?>
        val started = this.primary as SharingStarted
        val shared = this.tertiary as MutableStateFlow<Any?>
        when (label) {
          0 -> {
            result.getOrThrow()
            // Eagerly collects upstream at once, for as long as this coroutine lives.
            if (started === SharingStarted.Eagerly) {
              label = 1
              if (callSuspending { upstream.collect(shared) } === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
              return Unit
            }
            // Any strategy other than Eagerly and Lazily is driven by its command flow over the
            // subscription count. Repeated commands are dropped, and each new command runs body 7,
            // cancelling the previous one.
            if (started !== SharingStarted.Lazily) {
              val commands = started.command(shared.subscriptionCount).distinctUntilChanged()
              val action = m0_2(upstream, shared, this.quaternary, null, 7)
              label = 4
              val outcome = callSuspending { commands.collectLatest(action as suspend (SharingCommand) -> Unit) }
              if (outcome === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
              return Unit
            }
            // Lazily waits for the first subscription count the predicate accepts. It then
            // collects upstream with no later stop.
            val subscriptionCount = shared.subscriptionCount
            label = 2
            if (callSuspending { subscriptionCount.first(gc.c0_2(2, null) as suspend (Int) -> Boolean) } === COROUTINE_SUSPENDED) {
              return COROUTINE_SUSPENDED
            }
          }
          // States 1, 3 and 4 are resumptions after a terminal collection, so they only surface
          // failures.
          1, 3, 4 -> {
            result.getOrThrow()
            return Unit
          }
          2 -> result.getOrThrow()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        label = 3
        if (callSuspending { upstream.collect(shared) } === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        return Unit
      }
      9 -> {
        when (label) {
          0 -> {
            result.getOrThrow()
            val animatable = this.primary as Animatable<Float, AnimationVector1D>
            // Animates the value back to 0 with the reset keyframes, then waits 150 ms before
            // clearing the text, the flag and the nullable state.
            val spec = keyframes(KeyframeLambdas.resetKeyframes)
            label = 1
            if (callSuspending { animatable.animateTo(0.0f, spec) } === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
          }
          1 -> result.getOrThrow()
          // State 2 is the resume after the delay and performs the same reset as the path that did
          // not suspend.
          2 -> {
            result.getOrThrow()
            (this.secondary as MutableState<String>).value = ""
            (this.tertiary as MutableState<Boolean>).value = false
            (this.quaternary as MutableState<Any?>).value = null
            return Unit
          }
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        label = 2
        if (callSuspending { delay(150L) } === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        (this.secondary as MutableState<String>).value = ""
        (this.tertiary as MutableState<Boolean>).value = false
        (this.quaternary as MutableState<Any?>).value = null
        return Unit
      }
      10 -> {
        when (label) {
          0 -> {
            result.getOrThrow()
            val events = (this.primary as DataControlsViewModel).events
            // Collects the view model's events with a handler built from the context and the other
            // inputs. Returning from collect reaches the KotlinNothingValueException below,
            // because the events flow is treated as never ending.
            val collector = gc.e_2(
              this.secondary as Context,
              this.tertiary as ic.e_2,
              this.quaternary as MutableState<*>,
              4,
            )
            label = 1
            if (callSuspending { events.collect(collector as FlowCollector<Any?>) } === COROUTINE_SUSPENDED) {
              return COROUTINE_SUSPENDED
            }
          }
          1 -> result.getOrThrow()
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        throw KotlinNothingValueException()
      }
      11 -> {
        val model = this.quaternary as DataControlsViewModel
        // Labels 1 to 5 follow the local deletion steps, 6 and 7 the remote deletes, 8 the sync, 9
        // the success toast and 10 the error event. Nested range checks skip finished steps on
        // resume.
        val resumedAt = label
        if (resumedAt !in 0..10) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        if (resumedAt == 10) {
          result.getOrThrow()
          return Unit
        }
        try {
          if (resumedAt == 9) {
            result.getOrThrow()
            return Unit
          }
          if (resumedAt < 8) {
            val user: AuthUser? =
              if (resumedAt == 0) model.authRepository.currentUser.value as AuthUser? else this.primary as AuthUser?
            if (resumedAt <= 1) {
              val chats: Any?
              if (resumedAt == 0) {
                // Reads the current chat list once. With a user and at least one chat, a CHAT
                // tombstone sharing one timestamp is written for each chat. With no user, existing
                // tombstones are cleared. A user with no chats does neither.
                val allChats = model.chatDao.getAllChats()
                this.primary = user
                label = 1
                chats = callSuspending { allChats.first() }
                if (chats === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
              } else {
                chats = result.getOrThrow()
              }
              val list = chats as List<ChatEntity>
              val currentTimeMillis = System.currentTimeMillis()
              if (user != null && list.isNotEmpty()) {
                val dao = model.syncTombstoneDao
                val tombstones = list.map { chat -> SyncTombstoneEntity(chat.id, TombstoneType.CHAT, currentTimeMillis) }
                this.primary = user
                label = 2
                if (callSuspending { dao.insertAll(tombstones) } === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
              } else if (user == null) {
                val dao = model.syncTombstoneDao
                this.primary = user
                label = 3
                if (callSuspending { dao.clear() } === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
              }
            } else if (resumedAt <= 3) {
              result.getOrThrow()
            }
            if (resumedAt <= 3) {
              // Messages are deleted locally, then chats, each step running only when resuming
              // from an earlier state.
              val dao = model.messageDao
              this.primary = user
              label = 4
              if (callSuspending { dao.deleteAll() } === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            } else if (resumedAt == 4) {
              result.getOrThrow()
            }
            if (resumedAt <= 4) {
              val dao = model.chatDao
              this.primary = user
              label = 5
              if (callSuspending { dao.deleteAll() } === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            } else if (resumedAt == 5) {
              result.getOrThrow()
            }
            if (resumedAt <= 5) {
              // Attachments are cleared and the database is vacuumed to reclaim file space;
              // runCatching ignores a vacuum failure.
              model.clearAttachmentsInternal()
              runCatching { model.database.openHelper.writableDatabase.execSQL("VACUUM") }
            }
            if (user != null) {
              // Deletes this user's remote rows, messages first and then chats. A failure is only
              // logged, so it does not turn the local deletion into an error.
              val remoteDeletion = runCatching {
                if (resumedAt <= 5) {
                  this.primary = user
                  label = 6
                  val deletedMessages = callSuspending {
                    model.supabase.postgrest["synced_messages"].delete {
                      filter { eq("user_id", user.id) }
                    }
                  }
                  if (deletedMessages === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                } else if (resumedAt == 6) {
                  result.getOrThrow()
                }
                val deletedChats: Any?
                if (resumedAt <= 6) {
                  this.primary = user
                  label = 7
                  deletedChats = callSuspending {
                    model.supabase.postgrest["synced_chats"].delete {
                      filter { eq("user_id", user.id) }
                    }
                  }
                  if (deletedChats === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                } else {
                  deletedChats = result.getOrThrow()
                }
                deletedChats as PostgrestResult
              }
              val failure = remoteDeletion.exceptionOrNull()
              if (failure != null) {
                Log.e("DataControlsViewModel", "Failed to delete chats from Supabase on deleteAllChats", failure)
              }
              // Removes the per-user synced-chat-ids entry from the cloud sync preferences,
              // whether or not the remote deletion succeeded.
              model.context.getSharedPreferences("localai_cloud_sync_prefs", 0).edit()
                .remove("synced_chat_ids_" + user.id).apply()
              // Triggers a sync with true. Its failure is swallowed by runCatching and does not
              // block the toast.
              runCatching {
                val syncRepository = model.syncRepository
                this.tertiary = null
                this.primary = null
                this.secondary = null
                label = 8
                if (callSuspending { syncRepository.triggerSync(true) } === COROUTINE_SUSPENDED) {
                  return COROUTINE_SUSPENDED
                }
              }
            }
          } else {
            // Resuming from label 8 ignores a failed sync result and continues to the toast.
            runCatching { result.getOrThrow() }
          }
          // Storage metrics are refreshed before the success toast is emitted.
          model.refreshStorageMetrics()
          val events = model._events
          val toast = ShowToast(R.string.data_controls_deleted_chats_toast)
          this.tertiary = null
          this.primary = null
          this.secondary = null
          label = 9
          if (callSuspending { events.emit(toast) } === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
          return Unit
        } catch (e: Exception) {
          // An exception from the local steps emits a ShowError with its localized text, or a
          // fixed fallback when it has none.
          Log.e("DataControlsViewModel", "Failed to delete all chats", e)
          val events = model._events
          val localizedMessage = e.localizedMessage
          val error = ShowError(localizedMessage ?: "Failed to delete chats")
          this.tertiary = null
          this.primary = null
          this.secondary = null
          label = 10
          if (callSuspending { events.emit(error) } === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
          return Unit
        }
      }
      12 -> return generateCloudReply(result)
      13 -> {
        result.getOrThrow()
        val engine = this.primary as LlamaCppEngineImpl
        // Runs without suspending. It passes the messages, the context size held in label, the
        // prompt, the engine's system prompt token cost and the options to the engine's
        // truncation, and returns that result directly.
        return engine.buildTruncatedMessageList(
          this.secondary as List<Nothing>,
          label,
          this.tertiary as String,
          engine.systemPromptTokenCost(),
          this.quaternary as TruncationOptions,
        )
      }
      14 -> return syncAllRepositories(result)
      15 -> return applyStateChange(result)
      else -> {
        val durationScale: Ref.FloatRef
        val scope: CoroutineScope
        when (label) {
          0 -> {
            result.getOrThrow()
            scope = this.secondary as CoroutineScope
            // Duration scale starts at 1, so the first frame is requested without waiting.
            durationScale = Ref.FloatRef()
            durationScale.element = 1.0f
          }
          1 -> {
            durationScale = this.primary as Ref.FloatRef
            scope = this.secondary as CoroutineScope
            result.getOrThrow()
            // When a frame callback set the scale to 0, the loop pauses until the
            // snapshot-observed float satisfies the predicate before asking for another frame.
            if (durationScale.element == 0.0f) {
              val scales = snapshotFlow(n1.b_2(11, scope) as () -> Float)
              val predicate = s.g0_2(2, null) as suspend (Float) -> Boolean
              this.secondary = scope
              this.primary = durationScale
              label = 2
              if (callSuspending { scales.first(predicate) } === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            }
          }
          2 -> {
            durationScale = this.primary as Ref.FloatRef
            scope = this.secondary as CoroutineScope
            result.getOrThrow()
          }
          else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Requests frames without end. Each frame runs a TransitionFrameCallback over the state,
        // transition, scale and scope, wrapped in the context's InfiniteAnimationPolicy when one
        // is present.
        while (true) {
          val frame = TransitionFrameCallback(
            this.tertiary as MutableState<*>,
            this.quaternary as InfiniteTransition,
            durationScale,
            scope,
          )
          this.secondary = scope
          this.primary = durationScale
          label = 1
          val policy = context[InfiniteAnimationPolicy]
          val clock = context.monotonicFrameClock
          if (callSuspending {
              if (policy != null) {
                policy.onInfiniteOperation { clock.withFrameNanos(frame as (Long) -> Any?) }
              } else {
                clock.withFrameNanos(frame as (Long) -> Any?)
              }
            } === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
          }
          if (durationScale.element == 0.0f) {
            val scales = snapshotFlow(n1.b_2(11, scope) as () -> Float)
            val predicate = s.g0_2(2, null) as suspend (Float) -> Boolean
            this.secondary = scope
            this.primary = durationScale
            label = 2
            if (callSuspending { scales.first(predicate) } === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
          }
        }
      }
    }
  }

  /**
   * Streams a cloud model reply into the producer channel as FirstToken, TextChunk, thinking and
   * TokenUsage events. It reads the HTTP body as server-sent events on the calling thread, and
   * reports setup, HTTP and network failures as TextChunk messages before closing the channel.
   */
  private fun generateCloudReply(result: Result<Any?>): Any? {
    val engine = this.secondary as CloudModelEngine
    n2.v_2.b0()
    when (label) {
      // State 0 runs the whole blocking read; state 1 is the resume after awaitClose.
      0 -> {}
      1 -> {
        result.getOrThrow()
        return Unit
      }
      else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }
    result.getOrThrow()
    val producer = this.primary as ProducerScope<Any>
    val spec = engine.parseCloudModel(engine.activeCloudModelId)
    val settings = engine.cloudSettingsRepo.get()
    val apiKey = engine.resolveApiKey(spec, settings)
    // A blank key stops the reply unless the provider is custom. Known provider ids map to display
    // names; others get their first letter upper-cased with Locale.ROOT, so "foo" becomes "Foo"
    // and an empty id stays empty.
    if (apiKey.isBlank() && spec.provider != "custom") {
      val provider = spec.provider
      val providerName = when (provider) {
        "anthropic" -> "Anthropic"
        "gemini" -> "Google Gemini"
        "openai" -> "OpenAI"
        "groq" -> "Groq"
        "deepseek" -> "DeepSeek"
        "openrouter" -> "OpenRouter"
        else ->
          if (provider.length > 0) {
            provider[0].toString().uppercase(Locale.ROOT) + provider.substring(1)
          } else {
            provider
          }
      }
      producer.trySend(TextChunk("Please configure your " + providerName + " API key in Settings > Cloud Providers."))
      producer.close()
      return Unit
    }
    val request = try {
      // A request that cannot be built is logged and reported as a chat message instead of failing
      // the flow.
      engine.buildCloudRequest(
        spec,
        apiKey,
        this.tertiary as List<Nothing>,
        engine.effectiveSystemPrompt(),
        engine.currentSettings,
        this.quaternary as Map<String, Nothing>,
        settings,
      )
    } catch (e: Exception) {
      Log.e("CloudModelEngine", "Failed to build cloud request", e)
      producer.trySend(TextChunk("Error preparing cloud request: " + e.localizedMessage))
      producer.close()
      return Unit
    }
    // execute blocks this thread until the response headers arrive; the body is then read line by
    // line.
    val call = engine.httpClient.newCall(request)
    try {
      val response = call.execute()
      // A status outside 200 to 299 forwards the code and the engine's parsed error text as one
      // chunk. A missing error body is parsed as an empty string.
      if (!response.isSuccessful) {
        val errorBody = response.body?.string() ?: ""
        val errorMessage = engine.parseHttpError(response.code, errorBody)
        producer.trySend(TextChunk("Cloud Provider Error (" + response.code + "): " + errorMessage))
        producer.close()
        return Unit
      }
      val source = response.body?.source()
      if (source == null) {
        producer.trySend(TextChunk("Empty response from cloud provider."))
        producer.close()
        return Unit
      }
      // isThinking tracks whether a ThinkingStart is open and still needs a ThinkingEnd.
      // firstTokenSent makes FirstToken go out once, before the first text or thinking chunk.
      var isThinking = false
      var firstTokenSent = false
      while (true) {
        // Reading stops when the stream is exhausted or the consumer has closed the channel;
        // either way an open thinking block is ended.
        val line = if (!source.exhausted() && !producer.isClosedForSend) source.readUtf8Line() else null
        if (line == null) {
          if (isThinking) producer.trySend(ThinkingEnd)
          break
        }
        // Only data lines count. Blank lines, comment lines starting with a colon and other fields
        // such as event lines are skipped.
        if (line.isBlank() || line.startsWith(":") || !line.startsWith("data: ")) continue
        val data = line.removePrefix("data: ").trim()
        if (data == "[DONE]") {
          if (isThinking) producer.trySend(ThinkingEnd)
          break
        }
        try {
          val json = JSONObject(data)
          // The gemini branch takes text from the engine's extractor and usage from usageMetadata.
          // Usage is sent only when the output token count is positive.
          if (spec.provider == "gemini") {
            val text = engine.extractGeminiContent(json)
            if (text.length > 0) {
              if (!firstTokenSent) {
                firstTokenSent = true
                producer.trySend(FirstToken)
              }
              producer.trySend(TextChunk(text))
            }
            val usage = json.optJSONObject("usageMetadata") ?: continue
            val outputTokens = usage.optInt("candidatesTokenCount", 0)
            val promptTokens = usage.optInt("promptTokenCount", 0)
            if (outputTokens > 0) {
              producer.trySend(TokenUsage(outputTokens, promptTokens))
            }
            continue
          }
          // The anthropic branch reads content_block_delta events: thinking text opens or extends
          // a thinking block, and plain text closes it. message_delta carries only an output
          // count, so the prompt count is sent as 0.
          if (spec.provider == "anthropic") {
            val type = json.optString("type")
            if (type == "content_block_delta") {
              val delta = json.optJSONObject("delta")
              val text = (if (delta != null) engine.optCleanString(delta, "text") else null) ?: ""
              val thinking = (if (delta != null) engine.optCleanString(delta, "thinking") else null) ?: ""
              if (thinking.length > 0) {
                if (!firstTokenSent) {
                  firstTokenSent = true
                  producer.trySend(FirstToken)
                }
                if (!isThinking) {
                  isThinking = true
                  producer.trySend(ThinkingStart)
                }
                producer.trySend(ThinkingChunk(thinking))
              }
              if (text.length > 0) {
                if (!firstTokenSent) {
                  firstTokenSent = true
                  producer.trySend(FirstToken)
                }
                if (isThinking) {
                  isThinking = false
                  producer.trySend(ThinkingEnd)
                }
                producer.trySend(TextChunk(text))
              }
            } else if (type == "message_delta") {
              val usage = json.optJSONObject("usage")
              val outputTokens = usage?.optInt("output_tokens", 0) ?: 0
              if (outputTokens > 0) {
                producer.trySend(TokenUsage(outputTokens, 0))
              }
            }
            continue
          }
          // Other providers use the choices-style shape. Reasoning extends a thinking block, and
          // content closes it only when the same chunk carries no reasoning.
          val (content, reasoning) = engine.extractOpenAiContent(json)
          if (reasoning.length > 0) {
            if (!firstTokenSent) {
              firstTokenSent = true
              producer.trySend(FirstToken)
            }
            if (!isThinking) {
              isThinking = true
              producer.trySend(ThinkingStart)
            }
            producer.trySend(ThinkingChunk(reasoning))
          }
          if (content.length > 0) {
            if (!firstTokenSent) {
              firstTokenSent = true
              producer.trySend(FirstToken)
            }
            if (isThinking && reasoning.length == 0) {
              isThinking = false
              producer.trySend(ThinkingEnd)
            }
            if (content.contains("<think>")) {
              // Inline <think> tags carry reasoning inside the content stream.
              val beforeOpen = content.substringBefore("<think>")
              if (beforeOpen.length > 0) {
                producer.trySend(TextChunk(beforeOpen))
              }
              isThinking = true
              producer.trySend(ThinkingStart)
              val afterOpen = content.substringAfter("<think>")
              if (afterOpen.contains("</think>")) {
                val thought = afterOpen.substringBefore("</think>")
                val rest = afterOpen.substringAfter("</think>")
                if (thought.length > 0) {
                  producer.trySend(ThinkingChunk(thought))
                }
                isThinking = false
                producer.trySend(ThinkingEnd)
                if (rest.length > 0) {
                  producer.trySend(TextChunk(rest))
                }
              } else if (afterOpen.length > 0) {
                producer.trySend(ThinkingChunk(afterOpen))
              }
            } else if (isThinking && content.contains("</think>")) {
              // A later chunk containing the closing tag splits at its first occurrence: the text
              // before it is thinking and the text after it resumes the answer.
              val thought = content.substringBefore("</think>")
              val rest = content.substringAfter("</think>")
              if (thought.length > 0) {
                producer.trySend(ThinkingChunk(thought))
              }
              isThinking = false
              producer.trySend(ThinkingEnd)
              if (rest.length > 0) {
                producer.trySend(TextChunk(rest))
              }
            } else if (isThinking) {
              producer.trySend(ThinkingChunk(content))
            } else {
              producer.trySend(TextChunk(content))
            }
          }
          // Usage comes from usage or, failing that, x_groq.usage. The prompt count is sent along
          // with a positive completion count.
          val usage = json.optJSONObject("usage") ?: json.optJSONObject("x_groq")?.optJSONObject("usage")
          if (usage != null) {
            val outputTokens = usage.optInt("completion_tokens", 0)
            val promptTokens = usage.optInt("prompt_tokens", 0)
            if (outputTokens > 0) {
              producer.trySend(TokenUsage(outputTokens, promptTokens))
            }
          }
        } catch (e: Exception) {
          // A malformed chunk is logged and skipped, and the stream keeps going.
          Log.w("CloudModelEngine", "Error parsing SSE chunk: " + line, e)
        }
      }
    } catch (e: IOException) {
      // Errors after the consumer closed the channel stay silent; otherwise a marker line is
      // appended to the visible reply.
      if (!producer.isClosedForSend) {
        Log.e("CloudModelEngine", "Network IO error during cloud generation", e)
        producer.trySend(TextChunk("\n[Network connection interrupted]"))
      }
    } catch (e: Exception) {
      if (!producer.isClosedForSend) {
        Log.e("CloudModelEngine", "Unexpected error during cloud generation", e)
        producer.trySend(TextChunk("\n[Cloud generation error: " + e.localizedMessage + "]"))
      }
    } finally {
      // Closes the channel on every exit from the read, so the awaitClose below resumes at once
      // and runs its callback, which is built around the HTTP call.
      producer.close()
    }
    val onClose = n1.b_2(5, call) as () -> Unit
    label = 1
    if (callSuspending { producer.awaitClose(onClose) } === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    return Unit
  }

  /**
   * Runs three UserSyncTask variants for the active user concurrently in the given scope and
   * awaits them in order 0, 1, 2. Pending Deferreds and finished results ride in primary and
   * secondary across each await.
   */
  private fun syncAllRepositories(result: Result<Any?>): Any? {
    val activeUserId = this.quaternary as String
    val syncRepo = this.tertiary as SyncRepositoryImpl
    val resumedAt = label
    if (resumedAt !in 0..3) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    val firstResult: Any?
    val secondResult: Any?
    val thirdResult: Any?
    if (resumedAt <= 2) {
      val third: Deferred<Any?>
      if (resumedAt <= 1) {
        val second: Deferred<Any?>
        if (resumedAt == 0) {
          result.getOrThrow()
          val scope = this.secondary as CoroutineScope
          // All three start before any await, so a slow first task does not hold back the other
          // two.
          val first = scope.async(block = UserSyncTask(syncRepo, activeUserId, null, 0) as suspend CoroutineScope.() -> Any?)
          second = scope.async(block = UserSyncTask(syncRepo, activeUserId, null, 1) as suspend CoroutineScope.() -> Any?)
          third = scope.async(block = UserSyncTask(syncRepo, activeUserId, null, 2) as suspend CoroutineScope.() -> Any?)
          this.secondary = second
          this.primary = third
          label = 1
          firstResult = callSuspending { first.await() }
          if (firstResult === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        } else {
          third = this.primary as Deferred<Any?>
          second = this.secondary as Deferred<Any?>
          firstResult = result.getOrThrow()
        }
        this.secondary = third
        this.primary = firstResult
        label = 2
        secondResult = callSuspending { second.await() }
        if (secondResult === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
      } else {
        firstResult = this.primary
        third = this.secondary as Deferred<Any?>
        secondResult = result.getOrThrow()
      }
      this.secondary = firstResult
      this.primary = secondResult
      label = 3
      thirdResult = callSuspending { third.await() }
      if (thirdResult === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    } else {
      secondResult = this.primary
      firstResult = this.secondary
      thirdResult = result.getOrThrow()
    }
    // Results keep task order regardless of which task finished first.
    return Triple(firstResult, secondResult, thirdResult)
  }

  /**
   * Animates toward the target in primary using the spec currently held in the tertiary state,
   * then passes the final value to the listener in quaternary if one is set. A target equal to the
   * current one returns early without calling the listener.
   */
  private fun applyStateChange(result: Result<Any?>): Any? {
    val animatable = this.secondary as Animatable<Any?, AnimationVector>
    when (label) {
      0 -> {
        result.getOrThrow()
        if (this.primary == animatable.targetValue) {
          return Unit
        }
        val target = this.primary
        val spec = (this.tertiary as State<*>).value as AnimationSpec<Any?>
        label = 1
        if (callSuspending { animatable.animateTo(target, spec) } === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
      }
      1 -> result.getOrThrow()
      else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }
    val listener = (this.quaternary as State<*>).value as ((Any?) -> Unit)?
    listener?.invoke(animatable.value)
    return Unit
  }
}
