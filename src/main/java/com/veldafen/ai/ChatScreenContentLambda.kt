/*
 * Builds the chat screen body from an activity, a drawer state, an expanded flag, the chat view
 * model and a tab state, and is invoked with a composer and a changed-flags value. It creates
 * eight state holders and installs two back handlers. Inside one layout node it passes the current
 * Screen and a content block built from MainScreenContentLambda to n2.a0_2.a. The drawer flag then
 * goes to f0_2.f with a block from ComposeContentLambda case 0, which shows AppLockScreen. An
 * available update adds UpdateUi.UpdateDialog.
 */
package com.veldafen.ai

import app.lambdas.n0_2
import com.veldafen.ai.domain.model.UpdateCheckState
import com.veldafen.ai.presentation.chat.ChatViewModel
import app.chat.ui.b1_2
import e1.c1_2
import kotlin.jvm.internal.Lambda
import app.ai.tasks.a1_2
import app.ai.tasks.f2_2
import n2.f0_2
import r1.z0_2
import u1.n1_2
import update.UpdateUi

/**
 * Arity 2 matches Function2, whose two arguments are the composer and the changed flags. The
 * constructor fields are read on every invocation, so each composition uses the same activity,
 * view model and state holders.
 */
class ChatScreenContentLambda(
    @JvmField val activity: MainActivity,
    @JvmField val drawerOpenState: a1_2,
    @JvmField val expanded: Boolean,
    @JvmField val chatViewModel: ChatViewModel,
    @JvmField val selectedTabState: a1_2,
) : Lambda<Any>(2), Function2<Any?, Any?, Any> {
    override fun invoke(composer: Any?, changed: Any?): Any {
        val composer0 = composer as m0.l_2
        // Only the low two bits matter here. For example, changed 6 gives 6 and 3 = 2, so the body
        // is skipped if D() also returns true. Changed 0 gives 0, which is not 2, so the body is
        // composed.
        if (((changed as Number).toInt() and 3) == 2 && (composer0 as m0.p_2).D()) {
            composer0.P()
        } else {
            // Each state takes its start value from its own initializer. showInfoAgent holds an
            // Screen starting at Chat, context and pendingConfirmTool start at null, and the
            // rest start at false.
            val showInfoAgent = n2.q_2.n0(arrayOf<Any>(), null, StateInitializerLambda.chatStateA, composer0, 6) as a1_2
            val context = n2.q_2.n0(arrayOf<Any>(), null, StateInitializerLambda.nullStateA, composer0, 6) as a1_2
            val pendingConfirmTool = n2.q_2.n0(arrayOf<Any>(), null, StateInitializerLambda.nullStateB, composer0, 6) as a1_2
            val chatTabComposed = n2.q_2.n0(arrayOf<Any>(), null, StateInitializerLambda.falseStateC, composer0, 6) as a1_2
            val showPaywall = n2.q_2.n0(arrayOf<Any>(), null, StateInitializerLambda.falseStateA, composer0, 6) as a1_2
            val showAIWelcomeTips = n2.q_2.n0(arrayOf<Any>(), null, StateInitializerLambda.falseStateD, composer0, 6) as a1_2
            val dismissedAIWelcomeTips = n2.q_2.n0(arrayOf<Any>(), null, StateInitializerLambda.falseStateE, composer0, 6) as a1_2
            val skipNextResetAfterWelcome = n2.q_2.n0(arrayOf<Any>(), null, StateInitializerLambda.falseStateB, composer0, 6) as a1_2
            val composer1 = composer0 as m0.p_2
            val localDensity = composer1.k(n1_2.e) as n2.d_2
            // The drawer value enables the first back handler. The second handler's condition
            // needs the same value to be false, so whenever locked is true, backToChat is false.
            val locked = drawerOpenState.getValue() as Boolean
            composer1.V(391123084)
            val changedActivity = composer1.h(activity)
            var onLockedBack = composer1.L()
            // A new MainActivityActionLambda with case 0 is built only when h(activity) returns
            // true or L() returns the m0.k_2.b marker, and the new object is handed to h0.
            // Otherwise the object from L() is reused. Each cached value below follows the same
            // pattern between a V call and r(false).
            if (changedActivity || onLockedBack === m0.k_2.b) {
                onLockedBack = MainActivityActionLambda(activity, 0)
                composer1.h0(onLockedBack)
            }
            val lockedBackHandler = onLockedBack as Function0<*>
            composer1.r(false)
            b1_2.a(locked, lockedBackHandler, composer1, 0, 0)
            // While the Chat screen is showing, this handler stays disabled even with the drawer
            // closed. It is enabled only for the other Screen values.
            val backToChat = !(drawerOpenState.getValue() as Boolean) && (showInfoAgent.getValue() as Screen) != Screen.Chat
            composer1.V(391123230)
            val changedScreen = composer1.f(showInfoAgent)
            var onScreenBack = composer1.L()
            // The handler is rebuilt from n0_2 with the screen state and case 6 whenever
            // f(showInfoAgent) returns true.
            if (changedScreen || onScreenBack === m0.k_2.b) {
                onScreenBack = n0_2(showInfoAgent, 6)
                composer1.h0(onScreenBack)
            }
            val screenBackHandler = onScreenBack as Function0<*>
            composer1.r(false)
            b1_2.a(backToChat, screenBackHandler, composer1, 0, 0)
            val fillMax = androidx.compose.foundation.layout.d_2.c
            composer1.V(733328855)
            val measurePolicy = x.m_2.c(y0.a_2.b, false, composer1)
            composer1.V(-1323940314)
            val currentCompositeKeyHash = composer1.P
            val compositionLocalMap = composer1.n()
            val factory = t1.i_2.b
            val materializeModifier = z0_2.h(fillMax)
            composer1.Y()
            // O selects between m(factory) and k0(). After that, R stores the measure policy and
            // the local map. The hash block runs only when O is true or L() differs from the key
            // hash read earlier.
            if (composer1.O) {
                composer1.m(factory)
            } else {
                composer1.k0()
            }
            m0.q_2.R(t1.i_2.e, measurePolicy, composer1)
            m0.q_2.R(t1.i_2.d, compositionLocalMap, composer1)
            val block = t1.i_2.f
            if (composer1.O || composer1.L() != currentCompositeKeyHash) {
                p8.a_2.s(currentCompositeKeyHash, composer1, currentCompositeKeyHash, block)
            }
            p8.a_2.t(0, materializeModifier, f2_2(composer1), composer1, 2058660585)
            val currentScreen = showInfoAgent.getValue() as Screen
            // The background modifier combines fillMax with field n of the value read from
            // k0.l_2.a and with c1_2.a.
            val additionalBackground = androidx.compose.foundation.a_2.b(fillMax, (composer1.k(k0.l_2.a) as k0.j_2).n, c1_2.a)
            composer1.V(605934363)
            val changedScrollToBottom = composer1.f(localDensity)
            var scrollToBottomEvent = composer1.L()
            // transitionSpec comes from a0.r_2 with 11 and the density. It is rebuilt only when
            // f(localDensity) returns true.
            if (changedScrollToBottom || scrollToBottomEvent === m0.k_2.b) {
                scrollToBottomEvent = a0.r_2(11, localDensity)
                composer1.h0(scrollToBottomEvent)
            }
            val transitionSpec = scrollToBottomEvent as Function1<*, *>
            composer1.r(false)
            // The content lambda receives the same holders created above, including showInfoAgent,
            // which also drives the screen back handler. It also receives the activity, the view
            // model and the selected tab state.
            val chatContent = u0.g_2.b(
                composer1,
                -562567809,
                MainScreenContentLambda(
                    expanded,
                    chatViewModel,
                    chatTabComposed,
                    showInfoAgent,
                    showPaywall,
                    showAIWelcomeTips,
                    skipNextResetAfterWelcome,
                    pendingConfirmTool,
                    dismissedAIWelcomeTips,
                    activity,
                    context,
                    selectedTabState
                )
            )
            // The current Screen, the background, transitionSpec, the label "screen" and the
            // content block all go into one n2.a0_2.a call.
            n2.a0_2.a(currentScreen, additionalBackground, transitionSpec, null, "screen", null, chatContent, composer1, 1597440, 40)
            // The enter and exit specs are both built from s.e_2.s(200, 6, null). The shown block
            // comes from ComposeContentLambda case 0 with the activity.
            f0_2.f(drawerOpenState.getValue() as Boolean, null, androidx.compose.animation.b_2.e(s.e_2.s(200, 6, null), 2), androidx.compose.animation.b_2.f(s.e_2.s(200, 6, null), 2), null, u0.g_2.b(composer1, -1020925940, ComposeContentLambda(0, activity)), composer1, 200064, 18)
            val updateCheckState = b1_2.y(activity.getAppUpdateManager().getCheckState(), composer1).getValue() as UpdateCheckState
            // Only an UpdateCheckState.Available value can yield info. Every other state leaves
            // info null, so no dialog is composed.
            val info = (updateCheckState as? UpdateCheckState.Available)?.getInfo()
            composer1.V(391134525)
            if (info != null) {
                val appUpdateManager = activity.getAppUpdateManager()
                composer1.V(605945278)
                val changedUpdateDismissedReason = composer1.h(activity)
                var onDismissUpdate = composer1.L()
                if (changedUpdateDismissedReason || onDismissUpdate === m0.k_2.b) {
                    // The dismiss handler is MainActivityActionLambda with case 1. It is rebuilt
                    // only when h(activity) returns true or the slot holds the marker.
                    onDismissUpdate = MainActivityActionLambda(activity, 1)
                    composer1.h0(onDismissUpdate)
                }
                val dismissHandler = onDismissUpdate as Function0<*>
                composer1.r(false)
                UpdateUi.UpdateDialog(info, appUpdateManager, dismissHandler, composer1, 0)
            }
            // The x call follows the layout node opened above. The final r(false) pairs with
            // V(391134525), which was called before the update check.
            p8.a_2.x(composer1, false, false, true, false)
            composer1.r(false)
        }
        return Unit
    }
}
