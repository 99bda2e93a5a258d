/*
 * Implements one function object that runs one of many unrelated callbacks, chosen by an integer
 * kind, using the argument and the two values captured at construction. Each branch casts receiver
 * and captured to fixed types for its kind, so an instance built with mismatched values fails with
 * ClassCastException only when invoked. The branches cover removing waiters and shutting down
 * under locks, view-model updates, key and touch handling, font matching with a two-tier cache and
 * a platform fallback, settings rewrites and avatar image import. Kind 21 builds a second instance
 * of kind 20, so those two branches work together.
 */
package app.lambdas

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.os.CancellationSignal
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent

import com.veldafen.ai.data.local.CloudSettings
import com.veldafen.ai.data.local.CustomCloudProvider
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.HuggingFaceGgufVariant
import com.veldafen.ai.domain.model.HuggingFaceModelSummary
import com.veldafen.ai.presentation.chat.ChatViewModel
import com.veldafen.ai.presentation.chat.VoiceConversationViewModel
import com.veldafen.ai.presentation.notebook.NotebookDetailViewModel
import com.veldafen.ai.presentation.settings.CloudProvidersViewModel
import com.veldafen.ai.presentation.settings.SubscriptionViewModel

import dc.d2_2

import grid.GridEntries
import grid.GridEntryContent
import grid.GridEntryLambda

import host.GridHost

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException

import screens.CloudProviderItem
import screens.ProfileAvatars
import screens.SubscriptionObserver

import app.ai.tasks.b2_2
import app.ai.tasks.x2_2
import app.ai.tasks.z1_2

import u1.o2_2

// One-argument function whose behaviour is chosen by [kind]; [receiver] and [captured] hold the captured values.
class CapturedLambda(
    @JvmField val receiver: Any?,
    @JvmField val kind: Int,
    @JvmField val captured: Any?,
) : kotlin.jvm.internal.Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * Builds the avatar picker. The scope argument is dropped, and the result is kind 23 with the
     * context as receiver and the avatar state as captured.
     */
    constructor(scope: x.s_2, context: Context, avatar: m0.a1_2) : this(context, 23, avatar)

    // Drops the captured waiter from the owner's waiter list.
    private fun removeWaiter(cause: Any?): Any? {
        // The cause argument is ignored. Removal runs inside a block synchronized on owner.b, so
        // it cannot interleave with other blocks synchronized on the same object. ArrayList.remove
        // returns false and changes nothing when the waiter is already gone.
        val owner = receiver as m0.q0_2
        val waiter = captured as dc.k_2
        synchronized(owner.b) {
            (owner.c as ArrayList<Any?>).remove(waiter)
        }
        return Unit
    }

    // Records the shutdown cause and moves the state to ShutDown.
    private fun markShutDown(cause: Any?): Any? {
        var error = cause as Throwable?
        val recomposer = receiver as b2_2
        val rootCause = captured as Throwable?
        synchronized(recomposer.b) {
            // The error is attached as suppressed only when both a root cause and a
            // non-cancellation error exist. A CancellationException is dropped, so a root
            // IOException paired with a CancellationException ends with no suppressed entries.
            if (rootCause != null) {
                if (error != null) {
                    if (error is CancellationException) {
                        error = null
                    }
                    if (error != null) {
                        rootCause.addSuppressed(error)
                    }
                }
            }
            // The root cause, possibly null, is stored even when nothing was attached. Both writes
            // happen inside one lock, so code synchronizing on the same object sees the cause and
            // the ShutDown state together.
            recomposer.d = rootCause
            recomposer.r.j(null, z1_2.ShutDown)
        }
        return Unit
    }

    /**
     * Return values differ by kind. Kinds 10 and 11 return a Boolean. Kinds 0, 12, 13, 20, 22 and
     * 24 return a computed value. All other kinds return Unit, and any kind outside 0..28 falls
     * through to the touch branch.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            // Kind 0 removes captured from overlay.c before passing both to a0.m1_2 with tag 0.
            // Kinds 12 and 24 make the same call with tags 1 and 2.
            val overlay = receiver as a0.p1_2
            overlay.c.remove(captured)
            a0.m1_2(overlay, 0, captured)
        }
        // Kind 1 cancels the platform signal first and then calls cancel(null) on the captured
        // d2_2.
        1 -> {
            (receiver as CancellationSignal).cancel()
            (captured as d2_2).cancel(null)
            Unit
        }
        2 -> {
            // Only the low 32 bits of the argument's Long field reach N, so 0x0000000A000000C8
            // gives 200 (0xC8). When the callback is null, N is not called either.
            val packedSize = (p1 as n2.u_2).a
            val callback = receiver as Function1<Any?, Any?>?
            if (callback != null) {
                val height = (captured as n2.d_2).N((packedSize and 0xffffffffL).toInt())
                callback.invoke(n2.h(height))
            }
            Unit
        }
        3 -> {
            // Kind 3 rewrites the status map in a retry loop. It reads the current map, builds a
            // copy with the message id mapped to the new status, and repeats until h accepts the
            // pair. Adding id b with "running" to {a: "done"} gives {a: "done", b: "running"}, and
            // an existing entry for the id is replaced.
            val statusToStore = p1 as String
            val statusMap = (receiver as ChatViewModel)._upscaleStatusMap as gc.z0_2
            val messageToUpdate = captured as ChatMessage
            do {
                val statusCurrent = statusMap.value
            } while (!statusMap.h(
                    statusCurrent,
                    (statusCurrent as Map<Any?, Any?>) + (messageToUpdate.id to statusToStore),
                ))
            Unit
        }
        4 -> {
            // Kind 4 starts the voice conversation with the captured chat view model only when the
            // argument is true. False does nothing.
            val ready = p1 as Boolean
            if (ready) {
                (receiver as VoiceConversationViewModel).start(captured as ChatViewModel)
            }
            Unit
        }
        // Kind 5 casts the argument to Number and discards it. It then stops the voice
        // conversation and only afterwards invokes the captured callback.
        5 -> {
            (p1 as Number).toInt()
            (receiver as VoiceConversationViewModel).stop()
            (captured as i9.a_2).invoke()
            Unit
        }
        6 -> {
            // Kinds 6 and 7 make the same call on the argument. They differ only in which field of
            // the captured value supplies the fifth parameter: u here and G in kind 7.
            r1.s0_2.j(p1 as r1.s0_2, receiver as r1.t0_2, 0, 0, (captured as e1.p_2).u, 4)
            Unit
        }
        7 -> {
            r1.s0_2.j(p1 as r1.s0_2, receiver as r1.t0_2, 0, 0, (captured as e1.j1_2).G, 4)
            Unit
        }
        8 -> {
            // Kind 8 reads the two captured states every time it runs. The scale value goes to
            // both e and f, and the alpha value goes to b.
            val graphicsLayer = p1 as e1.e1_2
            val scale = receiver as x2_2
            val alpha = captured as x2_2
            graphicsLayer.e((scale.value as Number).toFloat())
            graphicsLayer.f((scale.value as Number).toFloat())
            graphicsLayer.b((alpha.value as Number).toFloat())
            graphicsLayer.m(e1.c1_2.i(0.9f, 0.0f))
            Unit
        }
        9 -> {
            // Kind 9 removes pending posts of the captured action through bridge.b. If the action
            // was never posted, removeCallbacks changes nothing.
            val bridge = receiver as ec.d_2
            val action = captured as c3.a_2
            bridge.b.removeCallbacks(action)
            Unit
        }
        10 -> {
            // Kind 10 returns true only for the back key, and only while the focus target reports
            // Selection and z gives 1. Only in that case does e(null) run on the captured manager.
            // Any other key returns false.
            val keyEvent = (p1 as m1.c_2).a
            val focusTarget = receiver as f0.q1_2
            var handled = false
            if (focusTarget.a() == f0.i0.Selection && keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
                if (m1.f_2.z(keyEvent) == 1) {
                    (captured as h0.o0_2).e(null)
                    handled = true
                }
            }
            handled
        }
        11 -> {
            // Kind 11 reacts only to physical D-pad devices. A null device, a device without the
            // D-pad source or a virtual device leaves handled false. Only when z reports 2 are up,
            // down, left and right mapped to c with 5, 6, 3 and 4, and c's Boolean is returned
            // unchanged.
            val event = (p1 as m1.c_2).a
            val keyController = receiver as c1.e_2
            var handled = false
            val device = event.device
            if (device != null && device.supportsSource(InputDevice.SOURCE_DPAD) && !device.isVirtual) {
                val type = m1.f_2.z(event)
                if (type == 2) {
                    handled = when {
                        f0.o0_2.j(KeyEvent.KEYCODE_DPAD_UP, event) -> (keyController as c1.f_2).c(5)
                        f0.o0_2.j(KeyEvent.KEYCODE_DPAD_DOWN, event) -> (keyController as c1.f_2).c(6)
                        f0.o0_2.j(KeyEvent.KEYCODE_DPAD_LEFT, event) -> (keyController as c1.f_2).c(3)
                        f0.o0_2.j(KeyEvent.KEYCODE_DPAD_RIGHT, event) -> (keyController as c1.f_2).c(4)
                        // The center key is always reported as handled, even when the controller
                        // is null and nothing runs.
                        f0.o0_2.j(KeyEvent.KEYCODE_DPAD_CENTER, event) -> {
                            val controller: o2_2? = (captured as f0.q1_2).c
                            if (controller != null) {
                                (controller as u1.o1_2).b()
                            }
                            true
                        }
                        else -> false
                    }
                }
            }
            handled
        }
        12 -> {
            val beyondBoundsState = receiver as m0.a1_2
            val configuration = captured as w.k_2
            a0.m1_2(beyondBoundsState, 1, configuration)
        }
        13 -> {
            // Kind 13 resolves a typeface for the captured request. When the family is a g2.p_2,
            // it picks a font from the family's list and loads it through the cache. Otherwise
            // result stays null, and the platform fallback below builds a typeface from the family
            // name, weight and style.
            val onAsyncCompletion = p1 as Function1<Any?, Any?>
            val resolver = receiver as g2.n_2
            val asyncAdapter = resolver.d
            val request = captured as g2.m0_2
            val platformLoader = resolver.a
            val fallbackResolver = resolver.f
            val family = request.a
            var result: Any?
            if (family !is g2.p_2) {
                result = null
            } else {
                var fonts: List<Any?> = family.i
                val weight = request.b
                val style = request.c
                // The first pass keeps fonts whose weight equals the requested weight, and only
                // when the style is 0. With any other style, matched starts empty and the weight
                // search below runs.
                var matched = ArrayList<Any?>(fonts.size)
                for (i in 0 until fonts.size) {
                    val font = fonts[i]
                    if ((font as g2.h0_2).b == weight && style == 0) {
                        matched.add(font)
                    }
                }
                if (matched.isEmpty()) {
                    val sameStyle = ArrayList<Any?>(fonts.size)
                    for (i in 0 until fonts.size) {
                        val font = fonts[i]
                        font as g2.h0_2
                        if (style == 0) {
                            sameStyle.add(font)
                        }
                    }
                    if (!sameStyle.isEmpty()) {
                        fonts = sameStyle
                    }
                    val weightValue = weight.b
                    // Three weight bands guide the search, and an exact match stops each loop at
                    // once. Below g2.d0.c, the closest lighter weight wins and the closest heavier
                    // one is the fallback. Above g2.d0.d, the closest heavier weight wins and the
                    // closest lighter one is the fallback. Between the two bounds, weights up to d
                    // are tried first and weights from d upwards second.
                    if (weight.a(g2.d0.c) < 0) {
                        // Prefer the closest lighter weight, then the closest heavier one.
                        var lighter: g2.d0? = null
                        var heavier: g2.d0? = null
                        for (i in 0 until fonts.size) {
                            val candidate = (fonts[i] as g2.h0_2).b
                            val candidateValue = candidate.b
                            if (candidateValue < weightValue) {
                                if (lighter == null || candidateValue > lighter.b) {
                                    lighter = candidate
                                }
                            } else {
                                // This is reached only when candidateValue equals the request.
                                // Both bounds become that candidate and the loop stops, so an
                                // exact weight always wins.
                                if (candidateValue <= weightValue) {
                                    lighter = candidate
                                    heavier = lighter
                                    break
                                }
                                if (heavier == null || candidateValue < heavier.b) {
                                    heavier = candidate
                                }
                            }
                        }
                        // A request of 300 with candidates 200 and 600 gives lighter 200 and
                        // heavier 600, and lighter is kept, so 200 is chosen. With only 600
                        // available, lighter is null and 600 is used.
                        if (lighter == null) {
                            lighter = heavier
                        }
                        matched = ArrayList(fonts.size)
                        for (i in 0 until fonts.size) {
                            val font = fonts[i]
                            if ((font as g2.h0_2).b == lighter) {
                                matched.add(font)
                            }
                        }
                    } else {
                        val threshold = g2.d0.d
                        if (weight.a(threshold) > 0) {
                            // Prefer the closest heavier weight, then the closest lighter one.
                            var lighter: g2.d0? = null
                            var heavier: g2.d0? = null
                            for (i in 0 until fonts.size) {
                                val candidate = (fonts[i] as g2.h0_2).b
                                val candidateValue = candidate.b
                                if (candidateValue < weightValue) {
                                    if (lighter == null || candidateValue > lighter.b) {
                                        lighter = candidate
                                    }
                                } else {
                                    if (candidateValue <= weightValue) {
                                        lighter = candidate
                                        heavier = lighter
                                        break
                                    }
                                    if (heavier == null || candidateValue < heavier.b) {
                                        heavier = candidate
                                    }
                                }
                            }
                            // In this band, heavier wins. A request of 700 with candidates 600 and
                            // 900 picks 900. With only 600 available, heavier stays null and 600
                            // is used.
                            if (heavier != null) {
                                lighter = heavier
                            }
                            // Every font with the chosen weight is collected, but only the first
                            // one is loaded below. When fonts is empty, the chosen weight is null
                            // and matched stays empty.
                            matched = ArrayList(fonts.size)
                            for (i in 0 until fonts.size) {
                                val font = fonts[i]
                                if ((font as g2.h0_2).b == lighter) {
                                    matched.add(font)
                                }
                            }
                        } else {
                            // First look only at weights up to the threshold.
                            var lighter: g2.d0? = null
                            var heavier: g2.d0? = null
                            for (i in 0 until fonts.size) {
                                val candidate = (fonts[i] as g2.h0_2).b
                                // Candidates heavier than d are skipped in this pass. Among the
                                // rest, the closest heavier-or-equal weight is preferred over the
                                // closest lighter one.
                                if (candidate.b <= threshold.b) {
                                    val candidateValue = candidate.b
                                    if (candidateValue < weightValue) {
                                        if (lighter == null || candidateValue > lighter.b) {
                                            lighter = candidate
                                        }
                                    } else {
                                        if (candidateValue <= weightValue) {
                                            lighter = candidate
                                            heavier = lighter
                                            break
                                        }
                                        if (heavier == null || candidateValue < heavier.b) {
                                            heavier = candidate
                                        }
                                    }
                                }
                            }
                            if (heavier != null) {
                                lighter = heavier
                            }
                            matched = ArrayList(fonts.size)
                            for (i in 0 until fonts.size) {
                                val font = fonts[i]
                                if ((font as g2.h0_2).b == lighter) {
                                    matched.add(font)
                                }
                            }
                            // This runs when no font at or below d was chosen. The second pass
                            // looks only at weights at or above d and again prefers the heavier
                            // bound.
                            if (matched.isEmpty()) {
                                // Then fall back to weights from the threshold upwards.
                                val minimum = g2.d0.d
                                var lower: g2.d0? = null
                                var upper: g2.d0? = null
                                for (i in 0 until fonts.size) {
                                    val candidate = (fonts[i] as g2.h0_2).b
                                    if (candidate.b >= minimum.b) {
                                        val candidateValue = candidate.b
                                        if (candidateValue < weightValue) {
                                            if (lower == null || candidateValue > lower.b) {
                                                lower = candidate
                                            }
                                        } else {
                                            if (candidateValue <= weightValue) {
                                                lower = candidate
                                                upper = lower
                                                break
                                            }
                                            if (upper == null || candidateValue < upper.b) {
                                                upper = candidate
                                            }
                                        }
                                    }
                                }
                                if (upper != null) {
                                    lower = upper
                                }
                                matched = ArrayList(fonts.size)
                                for (i in 0 until fonts.size) {
                                    val font = fonts[i]
                                    if ((font as g2.h0_2).b == lower) {
                                        matched.add(font)
                                    }
                                }
                            }
                        }
                    }
                }
                // Under the cache lock, the key is looked up first in c and then in d. A hit in
                // either one ends the block with that entry's typeface.
                val fontCache = asyncAdapter.a
                val loaded: Pair<List<Any?>?, Any?>
                if (matched.size > 0) {
                    val font = matched[0] as g2.j_2
                    font as g2.h0_2
                    var typeface: Any? = null
                    run load@{
                        synchronized(fontCache.h_2 as j2.k_2) {
                            val key = g2.f_2(font)
                            var entry = (fontCache.c as f2.b_2).a(key) as g2.e_2?
                            if (entry == null) {
                                entry = (fontCache.d as f2.c_2).a(key) as g2.e_2?
                            }
                            if (entry != null) {
                                typeface = entry.a
                                return@load
                            }
                        }
                        // The platform load runs outside the lock, and its exceptions are rethrown
                        // as IllegalStateException naming the font. The result is then stored
                        // under the lock: a null typeface goes into d and a real one into c.
                        typeface = try {
                            platformLoader.a(font)
                        } catch (e: Exception) {
                            throw IllegalStateException("Unable to load font $font", e)
                        }
                        val key = g2.f_2(font)
                        synchronized(fontCache.h_2 as j2.k_2) {
                            if (typeface == null) {
                                (fontCache.d as f2.c_2).d(key, g2.e_2(null))
                            } else {
                                (fontCache.c as f2.b_2).b(key, g2.e_2(typeface))
                            }
                        }
                    }
                    // A null typeface, whether freshly loaded or taken from a cache entry, becomes
                    // an IllegalStateException rather than a result.
                    if (typeface == null) {
                        throw IllegalStateException("Unable to load font $font")
                    }
                    // Before wrapping, the loaded typeface goes through k9.b_2.V together with the
                    // request's d, weight and style.
                    loaded = Pair(null, k9.b_2.V(request.d, typeface, font, request.b, request.c))
                } else {
                    // When no font matched, the resolver's f is asked for the typeface.
                    loaded = Pair(null, fallbackResolver.invoke(request))
                }
                val pendingFonts = loaded.first
                val initialTypeface = loaded.second
                if (pendingFonts == null) {
                    result = g2.o0_2(initialTypeface, true)
                } else {
                    val asyncLoader = g2.d_2(pendingFonts, initialTypeface, request, asyncAdapter.a, onAsyncCompletion, platformLoader)
                    dc.h0_2.w(asyncAdapter.b, null, g2.r_2(asyncLoader, null, 0), 1)
                    result = g2.n0_2(asyncLoader)
                }
            }
            // In the platform fallback, a null or g2.g_2 family uses the unnamed default for the
            // weight and style. A g2.e_2 family uses its name h. Any other family type makes the
            // block return null, which is thrown as "Could not load font".
            if (result == null) {
                val platformResolver = (receiver as g2.n_2).e
                val fallbackRequest = captured as g2.m0_2
                val typefaces = platformResolver.c as androidx.fragment.app.c0_2
                val fallbackFamily = fallbackRequest.a
                val fallbackStyle = fallbackRequest.c
                val fallbackWeight = fallbackRequest.b
                val platformResult: g2.o0_2? = run platform@{
                    val typeface: Typeface
                    if (fallbackFamily == null || fallbackFamily is g2.g_2) {
                        // When typefaces.b is 15, the e builder is used, and it takes the family
                        // name directly with no suffix search.
                        typeface = when (typefaces.b) {
                            15 -> androidx.fragment.app.c0_2.e(null, fallbackWeight, fallbackStyle)
                            else -> androidx.fragment.app.c0_2.g(null, fallbackWeight, fallbackStyle)
                        }
                    } else {
                        if (fallbackFamily !is g2.e0_2) {
                            return@platform null
                        }
                        typeface = when (typefaces.b) {
                            15 -> androidx.fragment.app.c0_2.e(fallbackFamily.h, fallbackWeight, fallbackStyle)
                            else -> {
                                // Try a weight-suffixed family name first.
                                var name = fallbackFamily.h
                                // The weight is grouped by hundreds and a suffix is appended:
                                // 0–199 gives -thin, 200–399 -light, 500–599 -medium and 800–1099
                                // -black. Weights 400–499, 600–799 and any other values get no
                                // suffix. For example, weight 350 gives bucket 3 and the name
                                // "serif-light".
                                val weightBucket = fallbackWeight.b / 100
                                if (weightBucket >= 0 && weightBucket < 2) {
                                    name = name + "-thin"
                                } else if (2 <= weightBucket && weightBucket < 4) {
                                    name = name + "-light"
                                } else if (weightBucket != 4) {
                                    if (weightBucket == 5) {
                                        name = name + "-medium"
                                    } else if ((6 > weightBucket || weightBucket >= 8) && (8 <= weightBucket && weightBucket < 11)) {
                                        name = name + "-black"
                                    }
                                }
                                var styled: Typeface? = null
                                if (name.length != 0) {
                                    styled = androidx.fragment.app.c0_2.g(name, fallbackWeight, fallbackStyle)
                                    // The suffixed result is discarded when it equals the default
                                    // typeface for this style and weight, or the unnamed result.
                                    // In that case the plain family name is used instead.
                                    if (styled == Typeface.create(Typeface.DEFAULT, x5.a_2.C(fallbackStyle, fallbackWeight)) ||
                                        styled == androidx.fragment.app.c0_2.g(null, fallbackWeight, fallbackStyle)
                                    ) {
                                        styled = null
                                    }
                                }
                                styled ?: androidx.fragment.app.c0_2.g(fallbackFamily.h, fallbackWeight, fallbackStyle)
                            }
                        }
                    }
                    g2.o0_2(typeface, true)
                }
                if (platformResult == null) {
                    throw IllegalStateException("Could not load font")
                }
                result = platformResult
            }
            result
        }
        14 -> {
            // Kind 14 edits manager.d under manager.c's lock. When value.b() is true, the value is
            // stored under the handle; otherwise the handle's entry is removed.
            val value = p1 as g2.p0_2
            val manager = receiver as r7.b0_2
            val handle = captured as g2.m0_2
            synchronized(manager.c as j2.k_2) {
                if (value.b()) {
                    (manager.d as f2.b_2).b(handle, value)
                } else {
                    (manager.d as f2.b_2).c(handle)
                }
            }
            Unit
        }
        15 -> {
            // Kind 15 passes the captured model summary and the chosen variant to the two-argument
            // callback, summary first.
            val variant = p1 as HuggingFaceGgufVariant
            (receiver as i9.m_2).invoke(
                captured as HuggingFaceModelSummary,
                variant,
            )
            Unit
        }
        16 -> {
            val change = p1 as o1.t_2
            // Kind 16 moves the captured handle to the change's position only when the text is
            // non-empty and the text state has a non-null d(). The change is consumed only in that
            // case, so empty text leaves it unconsumed.
            val position = change.c
            val handle = captured as h0.s_2
            val selectionManager = (receiver as r7.p_2).c as h0.o0_2
            var consumed = false
            if (selectionManager.i().a_3.b.length != 0) {
                val textState: f0.q1_2? = selectionManager.d
                if (textState != null && textState.d() != null) {
                    h0.o0_2.a(selectionManager, selectionManager.i(), position, false, false, handle, false)
                    consumed = true
                }
            }
            if (consumed) {
                change.a()
            }
            Unit
        }
        17 -> {
            val action = p1 as String
            // The exact string "quiz" only sets the captured flag to true and never reaches
            // executeStudioAction. Every other action string does reach it.
            if (action == "quiz") {
                (captured as m0.a1_2).setValue(true)
            } else {
                (receiver as NotebookDetailViewModel).executeStudioAction(action)
            }
            Unit
        }
        18 -> {
            val gridScope = p1 as z.w_2
            // Kind 18 adds a single interval covering every entry, so 12 entries give one interval
            // of count 12. That interval shares the key and type lambdas, which are
            // GridEntryLambda kinds 4 and 5 over the same list.
            val entries = GridEntries.items
            val host = receiver as GridHost
            val selected = captured as m0.a1_2
            val count = entries.size
            val itemKey = GridEntryLambda(4, entries)
            val itemType = GridEntryLambda(5, entries)
            val content = GridEntryContent(entries, host, selected)
            val itemContent = u0.a_2(true, 699646206, content)
            val intervals = (gridScope as z.j_2).e
            val defaultSpan = z.h.c
            intervals.a(count, z.g_2(itemKey, defaultSpan, itemType, itemContent))
            Unit
        }
        19 -> {
            val current = p1 as x.g1_2
            val button = receiver as k0.b0_2
            val previous = captured as x.g1_2
            // Kind 19 stores the value built from previous and current in the button's state a.
            // Here previous is the value captured at construction, not an earlier argument.
            button.a.setValue(x.z_2(previous, current))
            Unit
        }
        20 -> {
            // Kind 20 is created by kind 21. It applies the item's withKey to the current settings
            // and the captured key, and returns the new settings.
            val current = p1 as CloudSettings
            ((receiver as CloudProviderItem).withKey as i9.m_2).invoke(current, captured as String) as CloudSettings
        }
        21 -> {
            val key = p1 as String
            // Every \n and \r is removed, so "abc\r\n" becomes "abc". Spaces and tabs are kept.
            val sanitizedKey = key.replace("\n", "", false).replace("\r", "", false)
            val viewModel = receiver as CloudProvidersViewModel
            val item = captured as CloudProviderItem
            // The update is passed as a kind 20 instance, so the key is applied to whatever
            // settings that function is later called with.
            viewModel.onProviderConfigChanged(
                item.providerId,
                CapturedLambda(item, 20, sanitizedKey) as (CloudSettings) -> CloudSettings,
            )
            Unit
        }
        22 -> {
            val settings = p1 as CloudSettings
            val providerId = receiver as String
            val modelIds = captured as ArrayList<String>
            // Kind 22 sets lastConnectionOk on the provider whose id matches. It fills that
            // provider's models with at most the first 8 ids, and only when the provider had none:
            // an empty list with 12 ids gives the first 8, while an existing list is kept. Other
            // providers are copied unchanged, and with no match only the copy differs.
            val customProviders = settings.customProviders.map { provider: CustomCloudProvider ->
                if (provider.id == providerId) {
                    provider.copy(
                        models = if (provider.models.isEmpty() && !modelIds.isEmpty()) {
                            modelIds.take(8)
                        } else {
                            provider.models
                        },
                        lastConnectionOk = true,
                    )
                } else {
                    provider
                }
            }
            settings.copy(customProviders = customProviders)
        }
        23 -> {
            // Kind 23 does nothing for a null uri, a stream that fails to open or an image that
            // fails to decode. runCatching swallows any exception, so the avatar state changes
            // only after the file has been written.
            val uri = p1 as Uri?
            if (uri != null) {
                val context = receiver as Context
                val avatar = captured as m0.a1_2
                runCatching {
                    context.contentResolver.openInputStream(uri)?.use { input ->
                        val source = BitmapFactory.decodeStream(input) ?: return@use
                        // Center-crop to a square.
                        val crop = minOf(source.width, source.height)
                        val cropped = Bitmap.createBitmap(
                            source,
                            (source.width - crop) / 2,
                            (source.height - crop) / 2,
                            crop,
                            crop,
                        )
                        // The fixed file name means each pick overwrites the previous custom
                        // avatar. PNG is lossless, so it ignores the quality value of 100.
                        val file = File(context.filesDir, "custom_profile_avatar.png")
                        FileOutputStream(file).use { output ->
                            cropped.compress(Bitmap.CompressFormat.PNG, 100, output)
                        }
                        val image = e1.f_2(cropped)
                        ProfileAvatars.options
                        avatar.setValue(image)
                    }
                }
            }
            Unit
        }
        24 -> {
            // Kind 24 adds a kind 0 SubscriptionObserver for the view model to the owner's
            // lifecycle. It returns the result of a0.m1_2 with tag 2 over the owner and the
            // observer.
            val viewModel = captured as SubscriptionViewModel
            val observer = SubscriptionObserver(0, viewModel)
            val owner = receiver as androidx.lifecycle.w_2
            owner.lifecycle.a(observer)
            a0.m1_2(owner, 2, observer)
        }
        25 -> {
            // Kind 25 ignores the argument and removes the referenced awaiter from h under
            // awaiterOwner.c's lock.
            val awaiterOwner = receiver as m0.f_2
            val awaiterRef = captured as kotlin.jvm.internal.h0_2
            synchronized(awaiterOwner.c) {
                awaiterOwner.h.remove(awaiterRef.b as m0.e_2)
            }
            Unit
        }
        // Kinds 26 and 27 hand the argument to helpers that treat it as the cause.
        26 -> removeWaiter(p1)
        27 -> markShutDown(p1)
        // Kind 28 passes the argument to x first. Then, when a collection was captured, it adds
        // the argument there too; with a null capture only x runs.
        28 -> {
            (receiver as m0.u_2).x(p1)
            (captured as o0.b_2?)?.add(p1)
            Unit
        }
        else -> {
            // The default branch covers kind 29 and any other value. On ACTION_DOWN, the filter's
            // answer sets s1_2.b to 2 when true and 3 when false. For any other action the filter
            // still runs, but its answer is ignored and b keeps its value.
            val startTouch = p1 as MotionEvent
            val filter = captured as o1.y_2
            if (startTouch.actionMasked == MotionEvent.ACTION_DOWN) {
                (receiver as a0.s1_2).b = if (filter.a.invoke(startTouch) as Boolean) 2 else 3
            } else {
                filter.a.invoke(startTouch)
            }
            Unit
        }
    }
}
