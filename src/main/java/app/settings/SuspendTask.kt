/*
 * Bundles sixteen suspend routines behind one class, with the integer kind choosing which one
 * runs. The constructor supplies target, intArg and extra, and run receives the coroutine receiver
 * as scope. run casts these untyped values to the types the chosen routine expects, so a
 * mismatched pairing fails with ClassCastException at dispatch. Most routines hand off to a view
 * model, manager or node and return Unit. runTokenCount instead returns a PromptChunk fitted to a
 * token limit, and runScale and runLocationWatch keep looping rather than finishing after one
 * step.
 */
package app.settings

import android.content.Context
import android.view.View
import com.veldafen.ai.R
import com.veldafen.ai.data.engine.LlamaCppEngineImpl
import com.veldafen.ai.data.security.AppLockManager
import com.veldafen.ai.domain.model.AuthUser
import com.veldafen.ai.domain.model.DocumentContext
import com.veldafen.ai.presentation.settings.SubscriptionViewModel
import com.veldafen.ai.presentation.settings.VoiceSettingsViewModel
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import prompt.PromptChunk
import prompt.trimToLength

/**
 * Runs one of several suspend tasks picked by [kind]. [target], [intArg] and [extra] are the captured values;
 * the coroutine receiver is passed to [run].
 */
class SuspendTask(private val kind: Int, private val intArg: Int, private val target: Any?, private val extra: Any?) {
    /**
     * Kinds 0 to 14 map one-to-one, and any other value, including negatives, falls to runAdapter.
     */
    suspend fun run(scope: Any?): Any? = when (kind) {
        0 -> runOpenPortal(target as SubscriptionViewModel, extra as Context)
        1 -> runTrimVoices(target as VoiceSettingsViewModel, extra as String)
        2 -> runCollectState(target as gc.x0_2<*>, extra as m0.s1_2)
        3 -> runTokenCount(target as DocumentContext, intArg, extra as LlamaCppEngineImpl)
        4 -> runLockTask(target as AuthUser, extra as AppLockManager)
        5 -> runLocationWatch(scope as dc.e0_2, extra as r2.v_2)
        6 -> runScale(scope as dc.e0_2, extra as s.e1_2)
        7 -> runHandle(scope as o1.h0_2, extra as t.d_2)
        8 -> runLaunch(scope as o1.h0_2, extra as t.f_2)
        9 -> runAction(target as w.k_2, extra as w.j_2)
        10 -> runUpdate(scope as o1.h0_2, extra as u.j0_2)
        11 -> runSession(scope as dc.e0_2, extra as u.k_2)
        12 -> runAttach(scope as o1.h0_2, extra as u.q0_2)
        13 -> runComposition(target as m0.b2_2, extra as View)
        14 -> runCollect(target as gc.x0_2<*>, extra as u1.z1_2)
        else -> runAdapter(target as u4.n_2, extra as e5.j_2)
    }

    private suspend fun runOpenPortal(viewModel: SubscriptionViewModel, context: Context): Any? {
        viewModel.subscriptionRepository.openCustomerPortal(context)
        return Unit
    }

    /**
     * The packs are deleted before the sheet is hidden and the list refreshed, so the refreshed
     * list already reflects the deletion.
     */
    private suspend fun runTrimVoices(viewModel: VoiceSettingsViewModel, name: String): Any? {
        viewModel.packManager.deleteOtherPacksExcept(name)
        viewModel._showTrimVoicesSheet.value = false
        viewModel.refreshInstalledPacks()
        return Unit
    }

    private suspend fun runCollectState(source: gc.g_2<*>, state: m0.s1_2): Any? {
        source.collect(c4.a_2(state, 3))
        return Unit
    }

    /**
     * The third PromptChunk argument is false only when the text is empty or the whole text is
     * returned; every other path sets it to true.
     */
    private suspend fun runTokenCount(document: DocumentContext, limit: Int, engine: LlamaCppEngineImpl): Any? {
        val text = document.text
        val countTokens: (String) -> Int = engine::getActualTokenCount
        if (limit <= 0) return PromptChunk("", 0, true)
        if (text.length == 0) return PromptChunk("", 0, false)
        // Rough character-based estimate before asking the engine for exact counts
        val estimate = (text.length * 0.4f).toInt()
        // The estimate is floored at 1, so a short text still takes this path when limit is small.
        if ((if (estimate < 1) 1 else estimate) > limit) {
            // The first probe length is chosen from the limit, with a floor of 64 characters. For
            // example, a limit of 100 gives 833 characters.
            var prefixLength = (limit / 0.12f).toInt()
            if (prefixLength < 64) prefixLength = 64
            var attempt = 0
            while (true) {
                // The probe length doubles after each fitting prefix, so a 1000-character text
                // probed at 833 is counted whole on the second pass.
                val prefix = if (prefixLength >= text.length) text else text.substring(0, prefixLength)
                val prefixTokens = countTokens(prefix)
                if (prefixTokens > limit) {
                    // Keeps a share of the prefix proportional to limit over counted tokens. For
                    // example, with 833 characters, 300 tokens and a limit of 100, keep is 83300 /
                    // 300 = 277. The multiply is done in Long so large lengths cannot overflow
                    // Int.
                    var keep = (prefix.length.toLong() * limit / prefixTokens).toInt().coerceIn(1, prefix.length)
                    var trimmed = trimToLength(keep, prefix)
                    var trimmedTokens = countTokens(trimmed)
                    var shrinks = 0
                    // Each retry cuts keep by 8% (277 becomes 254), for at most 6 retries. After
                    // that the last trimmed text is returned even if it still exceeds the limit.
                    while (trimmedTokens > limit && shrinks < 6) {
                        keep = keep * 92 / 100
                        if (keep <= 0) return PromptChunk("", 0, true)
                        trimmed = trimToLength(keep, prefix)
                        trimmedTokens = countTokens(trimmed)
                        shrinks++
                    }
                    return PromptChunk(trimmed, trimmedTokens, true)
                }
                if (prefix.length == text.length) return PromptChunk(text, prefixTokens, false)
                // After four doublings the loop stops growing and returns the fitting prefix,
                // marked as cut short.
                if (attempt >= 4) return PromptChunk(prefix, prefixTokens, true)
                attempt++
                prefixLength *= 2
            }
        }
        return PromptChunk(text, countTokens(text), false)
    }

    private suspend fun runLockTask(user: AuthUser, lock: AppLockManager): Any? {
        dc.h0_2.G(dc.p0_2.c, androidx.lifecycle.o0_2(user, lock, null, 6))
        return Unit
    }

    private suspend fun runLocationWatch(scope: dc.e0_2, popup: r2.v_2): Any? {
        while (dc.h0_2.t(scope)) {
            if (coroutineContext.get(u1.v1.b) != null) throw ClassCastException()
            m0.q_2.D(coroutineContext).U(r2.c_2.d)
            // The previous coordinates are read out first because getLocationOnScreen overwrites
            // the same array in place. popup.j() then runs only when the position has actually
            // changed.
            val location = popup.G
            val lastX = location[0]
            val lastY = location[1]
            popup.s.getLocationOnScreen(location)
            if (lastX != location[0] || lastY != location[1]) popup.j()
        }
        return Unit
    }

    private suspend fun runScale(scope: dc.e0_2, state: s.e1_2): Any? {
        // There is no exit from this loop, so it ends only by cancellation or an exception.
        while (true) {
            val scale = s.e_2.o(scope.coroutineContext)
            m0.q_2.D(coroutineContext).U(e7.x_2(state, scale))
        }
    }

    private suspend fun runHandle(scope: o1.h0_2, node: t.d_2): Any? {
        node.H0(scope)
        return Unit
    }

    private suspend fun runLaunch(scope: o1.h0_2, node: t.f_2): Any? {
        u.h0_2.f(scope, h0.y_2(node, null, 1))
        return Unit
    }

    private suspend fun runAction(source: w.k_2, interaction: w.j_2): Any? {
        source.a(interaction)
        return Unit
    }

    private suspend fun runUpdate(scope: o1.h0_2, node: u.j0_2): Any? {
        if (node.x) {
            dc.h0_2.i(m0.u2_2(scope, node, null, 8))
        }
        return Unit
    }

    private suspend fun runSession(scope: dc.e0_2, node: u.k_2): Any? {
        val tracker = node.y
        val job = dc.h0_2.p(scope.coroutineContext)
        var cancellation: CancellationException? = null
        try {
            // E is true only while the work below runs. The finally block resets E and C and
            // passes tracker.b the caught cancellation, or null if the work completed.
            node.E = true
            node.v.e(t.a1_2.Default, m0.u2_2(node, job, null, 9))
            tracker.e()
        } catch (th: CancellationException) {
            cancellation = th
            // The cancellation is rethrown after being recorded, so the caller still sees it.
            throw th
        } finally {
            node.E = false
            tracker.b(cancellation)
            node.C = false
        }
        return Unit
    }

    private suspend fun runAttach(scope: o1.h0_2, node: u.q0_2): Any? {
        scope.F0(h0.y_2(node, null, 2))
        return Unit
    }

    private suspend fun runComposition(recomposer: m0.b2_2, view: View): Any? {
        try {
            gc.o0_2.i(recomposer.r, gc.v0_2(2, 1, null))
        } finally {
            // The composition-context tag is cleared only if the view still refers to this
            // recomposer. This leaves a tag set by a different recomposer untouched.
            if (u1.o3_2.b(view) == recomposer) {
                view.setTag(R.id.androidx_compose_ui_view_composition_context, null)
            }
        }
        return Unit
    }

    private suspend fun runCollect(source: gc.x0_2<*>, state: u1.z1_2): Any? {
        source.collect(h7.t_2(4, state))
    }

    private suspend fun runAdapter(loader: u4.n_2, request: e5.j_2): Any? {
        return u4.n_2.a(loader, request)
    }
}
