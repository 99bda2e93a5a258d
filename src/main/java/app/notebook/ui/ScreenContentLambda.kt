/*
 * Renders one of five pieces of screen content from a single four-argument function object, with
 * `caseIndex` picking the body: 0 a quiz answer option, 1 a notebook, 2 a saved message, 3 a cloud
 * provider, and any other value the subscription screen. The five constructor slots `items`,
 * `selection`, `payload`, `extra` and `state` change meaning from case to case and are cast where
 * they are used, so the code that creates the object must pair `caseIndex` with matching objects.
 * The four list cases share one shape: they read the element at `p2` from `items` and run a skip
 * test on the bits in `p4`. Each then builds its click handlers only when one of their keys
 * changed or the cached slot holds `empty`, and passes them to a row composable. The subscription
 * case instead reads a boolean from `p2` and chooses between the details view and the plan picker.
 */
package app.notebook.ui

import app.lambdas.CapturedLambda
import ac.ItemClickHandler
import android.content.ClipboardManager
import android.content.Context
import bd.ItemCallbackHandler
import com.veldafen.ai.R
import com.veldafen.ai.data.local.CloudSettings
import com.veldafen.ai.data.local.SavedMessage
import com.veldafen.ai.domain.model.Notebook
import com.veldafen.ai.domain.model.NotebookQuizQuestion
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.settings.CloudProvidersViewModel
import com.veldafen.ai.presentation.settings.SubscriptionViewModel
import app.chat.ui.ActionHandler
import app.chat.ui.ChatActionHandler
import app.chat.ui.UiComponents
import app.settings.CloudProviderUiModel
import app.settings.CloudProvidersKt
import app.settings.PingFailure
import app.settings.PingState
import app.settings.PingSuccess
import app.settings.SubscriptionClickAction
import app.settings.SubscriptionUiState
import app.settings.TierSelectAction
import kotlin.jvm.internal.Lambda
import app.theme.AppMotion
import app.theme.AppUiColors
import me.NotebookRows
import p9.ListShapes

/** Contenu des éléments de plusieurs listes et de l'écran d'abonnement, choisi par `caseIndex`. */
class ScreenContentLambda(
    @JvmField val items: Any?,
    @JvmField val selection: Any?,
    @JvmField val payload: Any?,
    @JvmField val extra: Any?,
    @JvmField val state: Any?,
    @JvmField val uiState: m0.x2_2,
    @JvmField val caseIndex: Int
) : Lambda<Any>(4), i9.n_2<Any?, Any?, Any?, Any?, Any> {

    /**
     * Each branch returns `Unit`. A cast that does not fit, such as `items` not being a `List` or
     * `p2` not being a `Number` in the list cases, throws `ClassCastException`. An index of `p2`
     * outside `items` throws `IndexOutOfBoundsException`.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any {
        val index = this.caseIndex
        val unit = Unit
        val observed = this.uiState
        // `empty` is the sentinel every branch compares against the result of `L()`. Equality with
        // it means a handler or object has not been stored yet and must be created and handed to
        // `h0`.
        val empty = m0.k_2.b
        val state = this.state
        val items = this.items
        val selection = this.selection
        val payload = this.payload
        val extra = this.extra
        return when (index) {
            // -- ligne de réponse du quiz --
            0 -> {
                // The flag is OR-ed into `dirty` when `f(scope)` returns true, and 2 is used
                // otherwise. The same 4-or-2 choice is written inline in the other list cases.
                val changedFlag = 4
                val scope = p1 as androidx.compose.foundation.lazy.a_2
                val position = (p2 as Number).toInt()
                val composer = p3 as m0.l_2
                val changed = (p4 as Number).toInt()
                val palette = extra as AppUiColors
                val zero: Int = 0
                var dirty: Int
                // The bits of `changed` masked by `0xe` describe `scope`, and those masked by
                // `0x70` describe `position`. They are filled in only when the caller left them at
                // zero. For example, `changed = 0` with both checks false gives 2, then 2 or 16 =
                // 18.
                if ((changed and 0xe) == 0) {
                    dirty = changed or (if (!(composer as m0.p_2).f(scope)) 2 else changedFlag)
                } else {
                    dirty = changed
                }
                if ((changed and 0x70) == 0) {
                    dirty = dirty or (if ((composer as m0.p_2).d(position)) 32 else 16)
                }
                // `0x2db` keeps bits 0, 1, 3, 4, 6, 7 and 9, and 146 is 128 + 16 + 2. With
                // `changed = 128` and both checks false, `dirty` is 146 and `D()` is asked. If
                // `f(scope)` had set 4 instead, `dirty` would be 148, which masks to 144, so the
                // option is always built.
                if ((dirty and 0x2db) == 146) {
                    val skipping = composer as m0.p_2
                    if (skipping.D()) {
                        skipping.P()
                        return unit
                    }
                }
                // `items` here is the list of option strings, and `position` indexes it directly.
                val optionText = (items as List<*>)[position] as String
                val labels = QuizOptionLabels.labels
                // An index outside `labels` falls back to the 1-based number as text. If `labels`
                // had four entries, position 5 would show "6".
                val label = (if (position >= 0 && position < labels.size) labels[position] else (position + 1).toString()) as String
                // A null `selection` means no answer was given yet. Any non-null value, including
                // one for a different option, counts as answered for every row.
                val selectedIndex = selection as Int?
                val selected = selectedIndex != null
                val chosen = selectedIndex != null && selectedIndex == position
                val correct = position == (payload as NotebookQuizQuestion).correctIndex
                // The order matters. Unanswered rows get the plain palette. Once an answer exists,
                // the correct option is tested before `chosen`, so a right pick shows the constant
                // used for the check icon and not the error colours. Options that are neither
                // correct nor chosen are built with factor 0.5 on the surface colour and secondary
                // text.
                val colors = when {
                    !selected -> QuizColors(palette.surface, palette.outline, palette.textSecondary, palette.textPrimary)
                    correct -> QuizColors(e1.y_2.c(0.12f, e1.c1_2.c(4281648985L)), e1.c1_2.c(4281648985L), e1.c1_2.c(4281648985L), palette.textPrimary)
                    chosen -> QuizColors(e1.y_2.c(0.12f, palette.error), palette.error, palette.error, palette.textPrimary)
                    else -> QuizColors(e1.y_2.c(0.5f, palette.surface), palette.outline, palette.textSecondary, palette.textSecondary)
                }
                val impl = composer as m0.p_2
                impl.V(1493287635)
                val cached = impl.L()
                // A new object is made only when the slot still holds `empty`. The one object
                // feeds both `pressScale` and the click modifier.
                val interactionSource = (if (cached === empty) p8.a_2.r(impl) else cached) as w.k_2
                impl.r(false)
                val modifier = y0.m_2.Companion
                // The press scale goes to 0.98 only while no answer exists. After answering, 1.0
                // is passed.
                val scaled = UiComponents.pressScale(androidx.compose.foundation.layout.d_2.e(modifier, 1.0f), if (!selected) 0.98f else 1.0f, interactionSource)
                val radius = 16f
                val clipped = UiComponents.clipShape(scaled, e0.e_2.a(radius))
                val background = colors.container
                val rectangle = e1.c1_2.a
                val withBackground = androidx.compose.foundation.a_2.b(clipped, background, rectangle)
                val shape = e0.e_2.a(radius)
                val bordered = n2.c_2.k(withBackground, 1f, colors.border, shape)
                // Clicking is turned off for every option once any answer is recorded, so the
                // first choice cannot be changed from this row.
                val enabled = !selected
                val role = a0.h1_2.w(z1.h.Companion, 0, impl, 1493288574)
                // This tests whether the position bits mean changed. Bits equal to 32 give true
                // through the second test, and bits equal to 16 give false. Other bits, for
                // example 64 (64 xor 48 = 112 > 32), fall back to asking `d(position)`.
                val positionChanged = ((dirty and 0x70) xor 0x30) > 32 && impl.d(position) || (dirty and 0x30) == 32
                var onClick = impl.L()
                if (positionChanged || onClick === empty) {
                    // The handler captures `state`, the row index and the observed `uiState`. It
                    // is rebuilt only when the position test passes or nothing is cached, so the
                    // index it holds follows the row.
                    onClick = OptionClickAction(state as w0.x_2, position, observed as m0.i1_2)
                    impl.h0(onClick)
                }
                val clickAction = onClick as i9.a_2
                impl.r(false)
                val rowModifier = androidx.compose.foundation.layout.a_2.l(
                    androidx.compose.foundation.a_2.d(bordered, interactionSource, null, enabled, role, clickAction, 8), radius, 14
                )
                // The row's policy is built from 12f and `y0.a_2.k`, then installed through the
                // node setup sequence that follows.
                val rowPolicy = a0.h1_2.r(12f, impl, 693286680, y0.a_2.k, impl)
                impl.V(-1323940314)
                val rowKeyHash = impl.P
                val rowLocals = impl.n()
                val constructor = t1.i_2.b
                val rowContent = r1.z0_2.h(rowModifier)
                impl.Y()
                // `O` decides between `m(constructor)` and `k0()`. Next come the measure policy
                // and locals setters, and then the key hash, which is written when `O` is true or
                // the cached value differs from `rowKeyHash`.
                if (impl.O) {
                    impl.m(constructor)
                } else {
                    impl.k0()
                }
                val setMeasurePolicy = t1.i_2.e
                m0.q_2.R(setMeasurePolicy, rowPolicy, impl)
                val setLocals = t1.i_2.d
                m0.q_2.R(setLocals, rowLocals, impl)
                val setKeyHash = t1.i_2.f
                if (impl.O || impl.L() != rowKeyHash) {
                    p8.a_2.s(rowKeyHash, impl, rowKeyHash, setKeyHash)
                }
                p8.a_2.w(impl, rowContent, impl, zero, 2058660585)
                // The badge holding the option label is built from 28f and an 8f `clipShape`, with
                // `surfaceVariant` as background. It goes through the same setup sequence as the
                // row, reusing `constructor` and the three setters.
                val badgeModifier = androidx.compose.foundation.a_2.b(
                    UiComponents.clipShape(androidx.compose.foundation.layout.d_2.m(modifier, 28f), e0.e_2.a(8f)), palette.surfaceVariant, rectangle
                )
                impl.V(733328855)
                val boxPolicy = x.m_2.c(y0.a_2.f, false, impl)
                impl.V(-1323940314)
                val boxKeyHash = impl.P
                val boxLocals = impl.n()
                val boxContent = r1.z0_2.h(badgeModifier)
                impl.Y()
                if (impl.O) {
                    impl.m(constructor)
                } else {
                    impl.k0()
                }
                m0.q_2.R(setMeasurePolicy, boxPolicy, impl)
                m0.q_2.R(setLocals, boxLocals, impl)
                if (impl.O || impl.L() != boxKeyHash) {
                    p8.a_2.s(boxKeyHash, impl, boxKeyHash, setKeyHash)
                }
                p8.a_2.w(impl, boxContent, impl, zero, 2058660585)
                val labelSize = n2.a0_2.B(13.5)
                val weight = g2.d0.r
                // The letter or number label is drawn at 13.5 with weight `g2.d0.r`, in the colour
                // chosen for this option's state.
                k0.v2_2.b(label, null, colors.label, labelSize, weight, null, 0L, null, 0L, 0, false, 0, 0, null, impl, 199680, 0, 131026)
                p8.a_2.x(impl, false, true, false, false)
                val textSize = n2.a0_2.C(15)
                val lineHeight = n2.a0_2.C(20)
                // The option text is drawn with the 1.0f value from `x.a1_2.d`, at size 15 and
                // line height 20.
                k0.v2_2.b(optionText, x.a1_2.d(modifier, 1.0f), colors.text, textSize, null, null, 0L, null, lineHeight, 0, false, 0, 0, null, impl, 3072, 6, 130032)
                impl.V(1493290056)
                // The trailing icon appears only after an answer. The correct option gets the
                // check with `quiz_correct_label`, and the chosen wrong option gets the X with
                // `quiz_wrong_label`. All other options open and close an empty group. Each branch
                // uses its own `V` key and ends with `r(false)`.
                if (selected) {
                    if (correct) {
                        impl.V(187574442)
                        val icon = n2.c_2.Y(impl, R.drawable.ic_lucide_check)
                        val description = n2.q_2.t0(impl, R.string.quiz_correct_label)
                        val green = e1.c1_2.c(4281648985L)
                        k0.u_2.a(icon, description, androidx.compose.foundation.layout.d_2.m(modifier, 18f), green, impl, 3456, 0)
                        impl.r(false)
                    } else if (chosen) {
                        impl.V(187574932)
                        val icon = n2.c_2.Y(impl, R.drawable.ic_lucide_x)
                        val description = n2.q_2.t0(impl, R.string.quiz_wrong_label)
                        val errorColor = palette.error
                        k0.u_2.a(icon, description, androidx.compose.foundation.layout.d_2.m(modifier, 18f), errorColor, impl, 384, 0)
                        impl.r(false)
                    } else {
                        impl.V(187575386)
                        impl.r(false)
                    }
                }
                // These calls close the badge and row groups that were opened above, in reverse
                // order.
                p8.a_2.x(impl, false, false, true, false)
                impl.r(false)
                unit
            }
            // -- élément de la liste des carnets --
            1 -> {
                val scope = p1 as androidx.compose.foundation.lazy.a_2
                val position = (p2 as Number).toInt()
                val composer = p3 as m0.l_2
                val changed = (p4 as Number).toInt()
                // In this case `selection` is the open callback. It is passed to
                // `ItemClickHandler` together with the notebook.
                val function = selection as Function1<*, *>
                val dirty: Int
                if ((changed and 0xe) == 0) {
                    dirty = changed or (if ((composer as m0.p_2).f(scope)) 4 else 2)
                } else {
                    dirty = changed
                }
                // The position bits are combined inline only for the skip test and are not stored
                // in `dirty`. With `changed = 128` and both checks false, the test sees 146 and
                // asks `D()`.
                if (((if ((changed and 0x70) == 0) dirty or (if ((composer as m0.p_2).d(position)) 32 else 16) else dirty) and 0x2db) == 146) {
                    val skipping = composer as m0.p_2
                    if (skipping.D()) {
                        skipping.P()
                        return unit
                    }
                }
                val notebook = (items as List<*>)[position] as Notebook
                // The item shape depends on the index and on the current count in the
                // `NotebooksUiState` held by `payload`. For the first of three notebooks it
                // receives 0 and 3.
                val shape = ListShapes.itemShape(position, ((payload as m0.x2_2).value as NotebooksUiState).notebooks.size)
                // The scope's `a` applies `AppMotion.placementSpec()` to the item's modifier.
                val itemModifier = scope.a(y0.m_2.Companion, AppMotion.placementSpec())
                val impl = composer as m0.p_2
                impl.V(1250850712)
                // The open handler is rebuilt when either the callback or the notebook changes.
                val openChanged = impl.h(function) or impl.f(notebook)
                var onOpen = impl.L()
                if (openChanged || onOpen === empty) {
                    onOpen = ItemClickHandler(function, 25, notebook)
                    impl.h0(onOpen)
                }
                val openAction = onOpen as i9.a_2
                impl.r(false)
                impl.V(1250850776)
                // The options handler captures the notebook with `extra` and `state`. Only the
                // notebook is checked as its key.
                val optionsChanged = impl.f(notebook)
                var onOptions = impl.L()
                if (optionsChanged || onOptions === empty) {
                    onOptions = ItemCallbackHandler(notebook, extra as m0.a1_2, state as m0.a1_2, 17)
                    impl.h0(onOptions)
                }
                val optionsAction = onOptions as i9.a_2
                impl.r(false)
                impl.V(1250850952)
                val removeChanged = impl.f(notebook)
                var onRemove = impl.L()
                if (removeChanged || onRemove === empty) {
                    // The remove handler captures the notebook and the observed `uiState`, with 26
                    // as its selector. The open handler uses the same class with 25.
                    onRemove = ItemClickHandler(notebook, 26, observed as m0.a1_2)
                    impl.h0(onRemove)
                }
                val removeAction = onRemove as i9.a_2
                impl.r(false)
                // All three cached handlers and the animated modifier go to `notebookRow`, which
                // draws the row.
                NotebookRows.notebookRow(notebook, shape, openAction, optionsAction, removeAction, itemModifier, impl, 0)
                unit
            }
            // -- élément de la liste des messages enregistrés --
            2 -> {
                val changedFlag = 4
                // In this case `payload` holds the scope handed to the copy handler, `selection`
                // holds the clipboard, `extra` holds the context, and `state` holds a mutable
                // holder.
                val coroutineScope = payload as ic.e_2
                val scope = p1 as androidx.compose.foundation.lazy.a_2
                val position = (p2 as Number).toInt()
                val composer = p3 as m0.l_2
                val changed = (p4 as Number).toInt()
                val dirty: Int
                if ((changed and 0xe) == 0) {
                    dirty = changed or (if (!(composer as m0.p_2).f(scope)) 2 else changedFlag)
                } else {
                    dirty = changed
                }
                if (((if ((changed and 0x70) == 0) dirty or (if ((composer as m0.p_2).d(position)) 32 else 16) else dirty) and 0x2db) == 146) {
                    val skipping = composer as m0.p_2
                    if (skipping.D()) {
                        skipping.P()
                        return unit
                    }
                }
                val message = (items as List<*>)[position] as SavedMessage
                val itemModifier = scope.a(y0.m_2.Companion, AppMotion.placementSpec())
                val impl = composer as m0.p_2
                impl.V(1267956726)
                // The copy handler has four keys: clipboard, message, scope and context. A change
                // in any of them builds a new `ChatActionHandler`.
                val copyChanged = impl.h(selection as ClipboardManager) or impl.f(message) or impl.h(coroutineScope) or impl.h(extra as Context)
                var onCopy = impl.L()
                if (copyChanged || onCopy === empty) {
                    // The same handler class is used for saving in the provider case, where the
                    // last argument is 6 instead of 4.
                    onCopy = ChatActionHandler(selection as ClipboardManager, message, extra as Context, coroutineScope, state as m0.a1_2, 4)
                    impl.h0(onCopy)
                }
                val copyAction = onCopy as i9.a_2
                impl.r(false)
                impl.V(1267957063)
                val removeChanged = impl.f(message)
                var onRemove = impl.L()
                if (removeChanged || onRemove === empty) {
                    // Removal captures the message and the observed `uiState`, with 28 as the
                    // selector.
                    onRemove = ItemClickHandler(message, 28, observed as m0.a1_2)
                    impl.h0(onRemove)
                }
                val removeAction = onRemove as i9.a_2
                impl.r(false)
                // `savedMessageCard` receives the message, both handlers and the animated
                // modifier.
                UiComponents.savedMessageCard(message, copyAction, removeAction, itemModifier, impl, 0)
                unit
            }
            // -- élément de la liste des fournisseurs cloud --
            3 -> {
                val scope = p1 as androidx.compose.foundation.lazy.a_2
                val position = (p2 as Number).toInt()
                val composer = p3 as m0.l_2
                val changed = (p4 as Number).toInt()
                // In this case `extra` is the context, `payload` the callback shared by the save,
                // link and verify handlers, `selection` the view model, and `state` the settings
                // holder.
                val context = extra as Context
                val function = payload as Function1<*, *>
                val model = selection as CloudProvidersViewModel
                val settingsState = state as m0.x2_2
                var dirty: Int
                if ((changed and 0xe) == 0) {
                    dirty = changed or (if ((composer as m0.p_2).f(scope)) 4 else 2)
                } else {
                    dirty = changed
                }
                if ((changed and 0x70) == 0) {
                    dirty = dirty or (if ((composer as m0.p_2).d(position)) 32 else 16)
                }
                if ((dirty and 0x2db) == 146) {
                    val skipping = composer as m0.p_2
                    if (skipping.D()) {
                        skipping.P()
                        return unit
                    }
                }
                val provider = (items as List<*>)[position] as CloudProviderUiModel
                val getter = provider.getApiKeyAction
                val providerId = provider.id
                val providers = CloudProvidersKt.providers
                // Each provider supplies its own getter, which picks its key out of the current
                // `CloudSettings`. The result is cast to `String`.
                val apiKey = (getter as Function1<CloudSettings, *>).invoke(settingsState.value as CloudSettings) as String
                // "google" et "gemini" désignent le même fournisseur pour la vérification
                val verified = (settingsState.value as CloudSettings).verifiedProviders.contains(providerId) ||
                    (providerId == "google" && (settingsState.value as CloudSettings).verifiedProviders.contains("gemini")) ||
                    (providerId == "gemini" && (settingsState.value as CloudSettings).verifiedProviders.contains("google"))
                // The ping map is read from the observed `uiState`. A null entry for "google" is
                // retried under "gemini". For any other id the retry looks up the same key again,
                // so a missing entry stays null.
                var ping = (observed.value as Map<*, *>)[providerId] as PingState?
                if (ping == null) {
                    ping = (observed.value as Map<*, *>)[if (providerId == "google") "gemini" else providerId] as PingState?
                }
                val failed = ping is PingFailure
                val succeeded = ping is PingSuccess
                val none: Long? = null
                val success: PingSuccess?
                if (succeeded) {
                    success = ping as PingSuccess
                } else {
                    success = null
                }
                // Latency exists only for a `PingSuccess`. A failure or no ping gives null, while
                // `failed` and the raw `ping` are passed on separately.
                val latency: Long? = if (success != null) success.latencyMs else none
                val impl = composer as m0.p_2
                impl.V(177370206)
                // The key-change handler captures the model and provider with selector 21, and is
                // rebuilt when either of them changes.
                val keyChanged = impl.h(model) or impl.h(provider)
                var onKeyChanged = impl.L()
                if (keyChanged || onKeyChanged === empty) {
                    onKeyChanged = CapturedLambda(model, 21, provider)
                    impl.h0(onKeyChanged)
                }
                val keyAction = onKeyChanged as Function1<*, *>
                impl.r(false)
                impl.V(177370526)
                // The save handler captures the current key text. Every edit of the stored key
                // therefore builds a new handler.
                val saveChanged = impl.f(apiKey) or impl.h(function) or impl.h(context) or impl.h(model) or impl.h(provider)
                var onSave = impl.L()
                if (saveChanged || onSave === empty) {
                    onSave = ChatActionHandler(apiKey, payload as Function1<*, *>, extra as Context, model, provider, 6)
                    impl.h0(onSave)
                }
                val saveAction = onSave as i9.a_2
                impl.r(false)
                impl.V(177371503)
                // This is the scope test. Bits equal to 4 give true through the second test, and
                // bits equal to 2 give false (2 xor 6 = 4, not > 4). Any other bit value asks
                // `f(scope)`. Provider, context and callback are added as further keys.
                val linkChanged = (((dirty and 0xe) xor 6) > 4 && impl.f(scope) || (dirty and 6) == 4) or impl.h(provider) or impl.h(context) or impl.h(function)
                var onOpenLink = impl.L()
                if (linkChanged || onOpenLink === empty) {
                    onOpenLink = ItemCallbackHandler(scope, provider, context, function)
                    impl.h0(onOpenLink)
                }
                val linkAction = onOpenLink as i9.a_2
                impl.r(false)
                impl.V(177371941)
                // Verification is keyed on the same values as saving, plus the `verified` flag. A
                // provider whose state turns verified therefore gets a new handler.
                val verifyChanged = impl.f(apiKey) or impl.h(function) or impl.h(context) or impl.g(verified) or impl.h(model) or impl.h(provider)
                var onVerify = impl.L()
                if (verifyChanged || onVerify === empty) {
                    onVerify = ActionHandler(apiKey, payload as Function1<*, *>, extra as Context, verified, model, provider, 3)
                    impl.h0(onVerify)
                }
                val verifyAction = onVerify as i9.a_2
                impl.r(false)
                // The provider row receives the key, the verified, failed, latency and ping
                // values, and the four handlers.
                CloudProvidersKt.cloudProviderRow(provider, apiKey, verified, failed, latency, ping, keyAction, saveAction, linkAction, verifyAction, impl, 0)
                unit
            }
            // -- contenu de l'écran d'abonnement --
            else -> {
                // In this case `p1` is the animated scope and `p2` the boolean that chooses
                // between the details view and plan selection. `p4` is read only as a number.
                val animatedScope = p1 as r.j_2
                val booleanValue = p2 as Boolean
                val composer = p3 as m0.l_2
                (p4 as Number).toInt()
                val function = extra as Function1<*, *>
                val selectedTier = state as m0.a1_2
                val subscriptionState: m0.x2_2 = observed as m0.a1_2
                val context = payload as Context
                val model = selection as SubscriptionViewModel
                // When true, the details view is built from four fields of the current
                // `SubscriptionUiState`.
                if (booleanValue) {
                    val impl = composer as m0.p_2
                    impl.V(394690934)
                    val tier = (subscriptionState.value as SubscriptionUiState).tier
                    val isLoading = (subscriptionState.value as SubscriptionUiState).isLoading
                    val statusMessage = (subscriptionState.value as SubscriptionUiState).statusMessage
                    val isRestoring = (subscriptionState.value as SubscriptionUiState).isRestoring
                    // In both branches `items` is the back action.
                    val onBack = items as i9.a_2
                    impl.V(394691390)
                    val purchaseChanged = impl.h(model) or impl.h(context)
                    var onPurchase = impl.L()
                    if (purchaseChanged || onPurchase === empty) {
                        // Purchase and restore use the same `SubscriptionClickAction` class with
                        // the same keys. They differ only in the last argument, 0 here and 1 for
                        // restore.
                        onPurchase = SubscriptionClickAction(model, context, 0)
                        impl.h0(onPurchase)
                    }
                    val purchaseAction = onPurchase as i9.a_2
                    impl.r(false)
                    impl.V(394691494)
                    val manageChanged = impl.h(model) or impl.h(function) or impl.h(context)
                    var onManage = impl.L()
                    if (manageChanged || onManage === empty) {
                        // The manage handler captures the model, the `extra` callback and the
                        // context with selector 23, and is rebuilt when any of them changes.
                        onManage = ItemCallbackHandler(model, function, context, 23)
                        impl.h0(onManage)
                    }
                    val manageAction = onManage as i9.a_2
                    impl.r(false)
                    impl.V(394692064)
                    val restoreChanged = impl.h(model) or impl.h(context)
                    var onRestore = impl.L()
                    if (restoreChanged || onRestore === empty) {
                        onRestore = SubscriptionClickAction(model, context, 1)
                        impl.h0(onRestore)
                    }
                    val restoreAction = onRestore as i9.a_2
                    impl.r(false)
                    // The `extra` callback is passed to the details view as well as being captured
                    // by the manage handler.
                    UiComponents.subscriptionDetails(tier, isLoading, statusMessage, isRestoring, onBack, purchaseAction, manageAction, restoreAction, extra as Function1<*, *>, impl, 0)
                    impl.r(false)
                } else {
                    val impl = composer as m0.p_2
                    impl.V(394692246)
                    val value = subscriptionState.value as SubscriptionUiState
                    val tierValue = selectedTier.value as SubscriptionTier
                    impl.V(394692463)
                    val tierChanged = impl.f(selectedTier)
                    var onSelect = impl.L()
                    if (tierChanged || onSelect === empty) {
                        // `TierSelectAction` captures the holder itself with selector 1, so it is
                        // keyed on that holder and not on the tier value.
                        onSelect = TierSelectAction(selectedTier, 1)
                        impl.h0(onSelect)
                    }
                    val selectAction = onSelect as Function1<*, *>
                    impl.r(false)
                    // The last argument shifts `SubscriptionViewModel.$stable` left by 9 bits
                    // before passing it on.
                    UiComponents.planSelection(value, tierValue, selectAction, model, items as i9.a_2, extra as Function1<*, *>, impl, SubscriptionViewModel.`$stable` shl 9)
                    impl.r(false)
                }
                // Both branches close their group before `Unit` is returned.
                unit
            }
        }
    }
}
