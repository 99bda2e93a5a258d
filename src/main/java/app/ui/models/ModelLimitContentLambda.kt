/*
 * Builds one of two Compose UI fragments through a single invoke entry point, with the branch
 * picked by the variant number fixed at construction. Variant 0 takes a Boolean in p2. When it is
 * true, it lays out a description text with an upgrade button and a dismiss button. When it is
 * false, it lays out two tappable cards, import and download, and each card gets a PRO badge when
 * the screen state's requiresPro flag is set. Variant 1 takes an item scope, an index and a change
 * mask, then emits either a USER message bubble or an assistant entry with markdown, a loading
 * row, or copy and save buttons. The six Any? slots mean different things in each variant, so a
 * slot must be read through the cast that matches the constructor that filled it.
 */
package app.ui.models

import app.chat.ui.ChatActionLambda
import app.chat.ui.MarkdownRenderer
import app.ui.components.ModifierExtensions
import app.notebook.ui.NotebookDetailUiState
import app.theme.AppUiColors
import com.veldafen.ai.R
import com.veldafen.ai.StateResetLambda
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.MessageRole
import kotlin.jvm.internal.Lambda

// Composable lambda shared by two screens: variant 0 renders the model-limit / import options
// inside an AnimatedContent, variant 1 renders one chat message item of a notebook chat list.
class ModelLimitContentLambda private constructor(
    @JvmField val variant: Int,
    @JvmField val colors: AppUiColors,
    @JvmField val upgradeOrMessages: Any?,
    @JvmField val stateOrAllMessages: Any?,
    @JvmField val stateOrClipboard: Any?,
    @JvmField val stateOrOnSaveNote: Any?,
    @JvmField val launcherOrNotebookId: Any?,
    @JvmField val onDownloadOrUiState: Any?
) : Lambda<Any?>(4), Function4<Any?, Any?, Any?, Any?, Any?> {

    /**
     * Fills the slots for variant 0. The parameter order is not the slot order: onUpgrade goes to
     * upgradeOrMessages, dialogState to stateOrAllMessages, limitState to stateOrClipboard,
     * screenState to stateOrOnSaveNote, launcher to launcherOrNotebookId, and onDownload to
     * onDownloadOrUiState. The casts at the top of the variant-0 branch depend on this mapping.
     * Reordering arguments here without changing those casts would put the wrong value in front of
     * a cast and throw at composition time.
     */
    constructor(
        launcher: b.k_2<*, *>,
        onUpgrade: () -> Unit,
        onDownload: () -> Unit,
        colors: AppUiColors,
        dialogState: m0.a1_2<*>,
        limitState: m0.a1_2<*>,
        screenState: m0.a1_2<*>
    ) : this(0, colors, onUpgrade, dialogState, limitState, screenState, launcher, onDownload)

    /**
     * Fills the slots for variant 1. messages goes to upgradeOrMessages and is indexed by p2.
     * allMessages goes to stateOrAllMessages and is used only for the streaming check. clipboard,
     * onSaveNote, notebookId and uiState go to the last four slots. The primary constructor is
     * private, so these two secondary constructors are the only ways to build the object, and
     * variant is therefore either 0 or 1.
     */
    constructor(
        messages: List<*>,
        colors: AppUiColors,
        uiState: NotebookDetailUiState,
        allMessages: List<*>,
        clipboard: u1.j1_2,
        onSaveNote: Function<*>,
        notebookId: String
    ) : this(1, colors, messages, allMessages, clipboard, onSaveNote, notebookId, uiState)

    /**
     * Receives four untyped arguments and returns Unit on both paths. p3 is cast to the composer
     * in both variants. Variant 0 reads only p2 and p3. Variant 1 reads all four: p1 is the item
     * scope, p2 the list index, p3 the composer and p4 the change bits. A null or wrongly typed
     * argument fails at its cast before anything is emitted.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        val variant = this.variant
        // Read once and reused as the third argument of every a_2.b background call and as the
        // last argument of the a0.h1_2.u card calls. Changing it therefore affects every
        // background and card in both variants.
        val defaultShape = e1.c1_2.a
        val upgradeOrMessages = this.upgradeOrMessages
        val colors = this.colors
        val onDownloadOrUiState = this.onDownloadOrUiState
        // Passed as the alignment argument to the import and download rows, their title rows, the
        // loading row and the action row.
        val centerVertically = y0.a_2.k
        val stateOrClipboard = this.stateOrClipboard
        val stateOrOnSaveNote = this.stateOrOnSaveNote
        val launcherOrNotebookId = this.launcherOrNotebookId
        // Any variant other than 0 takes the else branch. With the two public constructors, that
        // branch is variant 1.
        when (variant) {
            0 -> {
                // A null or non-Boolean p2 throws here. The value decides between the limit layout
                // (true) and the import/download layout (false).
                val isLimitReached = p2 as Boolean
                val composer = p3 as m0.l_2
                // Under the variant-0 constructor, stateOrClipboard holds limitState and
                // stateOrAllMessages holds dialogState. Both branches pass these two states into
                // the click handlers they build.
                val limitState = stateOrClipboard as m0.a1_2<*>
                val dialogState = stateOrAllMessages as m0.a1_2<*>
                val cardBackground = colors.cardBackground
                // Passed as the fourth argument of every p8.a_2.w call in this method.
                val zero: Int = 0
                // This marker is compared by identity (===) with the value read through L(). A
                // match makes the code create an interaction source or click lambda instead of
                // reusing the stored one.
                val emptyMarker = m0.k_2.b
                val start = y0.a_2.m
                if (isLimitReached) {
                    val composerImpl = composer as m0.p_2
                    // The limit branch and the other branch open different V keys (-1406774568
                    // here, -1406770667 below). The closing r(false) at the end of each branch
                    // belongs to its own key.
                    composerImpl.V(-1406774568)
                    val modifier = y0.m_2.Companion
                    val fillWidth = androidx.compose.foundation.layout.d_2.e(modifier, 1.0f)
                    val spacing = 16f
                    val columnModifier = androidx.compose.foundation.layout.a_2.o(fillWidth, 0.0f, 0.0f, 0.0f, spacing, 7)
                    val columnArrangement = x.h.i(spacing)
                    val onUpgrade = upgradeOrMessages as () -> Unit
                    // Every nested layout in this method follows the same sequence. First a V call
                    // with the layout's key and a policy call, then V(-1323940314). Next the hash
                    // P, the locals from n() and the content from r1.z0_2.h(modifier) are
                    // captured, then Y() is called. After that comes node creation or k0(), the
                    // two R setters, the conditional key-hash setter and finally p8.a_2.w. Adding
                    // or dropping a step in one copy makes it differ from the others.
                    composerImpl.V(-483455358)
                    val columnPolicy = x.r_2.a(columnArrangement, start, composerImpl)
                    composerImpl.V(-1323940314)
                    // The hash is captured before Y() so that the comparison with L() further down
                    // uses the value from this moment.
                    val columnHash = composerImpl.P
                    val columnLocals = composerImpl.n()
                    val nodeFactory = t1.i_2.b
                    val columnContent = r1.z0_2.h(columnModifier)
                    composerImpl.Y()
                    // When O is set, a new node is made through m(nodeFactory). Otherwise k0() is
                    // called. Only one of the two happens per pass.
                    if (composerImpl.O) {
                        composerImpl.m(nodeFactory)
                    } else {
                        composerImpl.k0()
                    }
                    val setMeasurePolicy = t1.i_2.e
                    m0.q_2.R(setMeasurePolicy, columnPolicy, composerImpl)
                    val setLocals = t1.i_2.d
                    m0.q_2.R(setLocals, columnLocals, composerImpl)
                    val setCompositeKeyHash = t1.i_2.f
                    // The key-hash setter runs when O is set or when the value read back through
                    // L() differs from columnHash. If neither holds, the call is skipped.
                    if (composerImpl.O || composerImpl.L() != columnHash) {
                        p8.a_2.s(columnHash, composerImpl, columnHash, setCompositeKeyHash)
                    }
                    // The content built from columnModifier at the line above is handed to w
                    // together with zero and the constant 2058660585. Every nested layout below
                    // ends its setup the same way.
                    p8.a_2.w(composerImpl, columnContent, composerImpl, zero, 2058660585)
                    // The description text is followed by two values: 14.5 through B and 20
                    // through C. The flags 3072, 6 and 130034 go with this argument list. If
                    // arguments are added or removed, the flags may no longer match.
                    k0.v2_2.b(
                        n2.q_2.t0(composerImpl, R.string.pro_custom_models_desc), null, colors.textSecondary,
                        n2.a0_2.B(14.5), null, null, 0L, null, n2.a0_2.C(20), 0, false, 0, 0, null,
                        composerImpl, 3072, 6, 130034
                    )
                    // The row holding both buttons uses a 10f spacing argument, while the column
                    // above uses 16f.
                    val rowModifier = androidx.compose.foundation.layout.d_2.e(modifier, 1.0f)
                    val rowArrangement = x.h.i(10f)
                    composerImpl.V(693286680)
                    val rowPolicy = x.z0_2.a(rowArrangement, y0.a_2.j, composerImpl)
                    composerImpl.V(-1323940314)
                    val rowHash = composerImpl.P
                    val rowLocals = composerImpl.n()
                    val rowContent = r1.z0_2.h(rowModifier)
                    composerImpl.Y()
                    if (composerImpl.O) {
                        composerImpl.m(nodeFactory)
                    } else {
                        composerImpl.k0()
                    }
                    m0.q_2.R(setMeasurePolicy, rowPolicy, composerImpl)
                    m0.q_2.R(setLocals, rowLocals, composerImpl)
                    if (composerImpl.O || composerImpl.L() != rowHash) {
                        p8.a_2.s(rowHash, composerImpl, rowHash, setCompositeKeyHash)
                    }
                    p8.a_2.w(composerImpl, rowContent, composerImpl, zero, 2058660585)
                    composerImpl.V(-954481975)
                    val cachedUpgradeSource = composerImpl.L()
                    val upgradeSource = (if (cachedUpgradeSource === emptyMarker) p8.a_2.r(composerImpl) else cachedUpgradeSource) as w.k_2
                    composerImpl.r(false)
                    // The upgrade and dismiss buttons get the same 1.0f argument, the same 48f
                    // height and the same 0.98f pressScale factor. They are built in parallel, so
                    // a size change to one usually belongs in the other.
                    val weighted = x.a1_2.d(modifier, 1.0f)
                    val buttonHeight = 48f
                    val upgradeScaled = ModifierExtensions.pressScale(
                        androidx.compose.foundation.layout.d_2.g(weighted, buttonHeight), 0.98f, upgradeSource
                    )
                    // 999f is passed to e0.e_2.a for the clip of both buttons in this row.
                    val pillRadius = 999f
                    val upgradeBackground = androidx.compose.foundation.a_2.b(
                        ModifierExtensions.clip(upgradeScaled, e0.e_2.a(pillRadius)), colors.accent, defaultShape
                    )
                    val upgradeRole = a0.h1_2.w(z1.h.Companion, 0, composerImpl, -954481212)
                    // The upgrade lambda is rebuilt when h(onUpgrade) returns true or when nothing
                    // is stored yet. The new lambda captures onUpgrade, dialogState and
                    // limitState. Since only onUpgrade is checked, a new dialogState or limitState
                    // instance does not by itself cause a rebuild.
                    val upgradeChanged = composerImpl.h(onUpgrade)
                    var upgradeClick = composerImpl.L()
                    if (upgradeChanged || upgradeClick === emptyMarker) {
                        upgradeClick = b0.f_2(onUpgrade, dialogState, limitState, 2)
                        composerImpl.h0(upgradeClick)
                    }
                    val onUpgradeClick = upgradeClick as () -> Unit
                    composerImpl.r(false)
                    // The click modifier receives the same upgradeSource that pressScale received.
                    val upgradeModifier = androidx.compose.foundation.a_2.d(
                        upgradeBackground, upgradeSource, null, false, upgradeRole, onUpgradeClick, 12
                    )
                    // The upgrade button's box uses the center alignment with false as the second
                    // argument. The dismiss box and the copy and save boxes are built the same
                    // way.
                    composerImpl.V(733328855)
                    val center = y0.a_2.f
                    val upgradeBoxPolicy = x.m_2.c(center, false, composerImpl)
                    composerImpl.V(-1323940314)
                    val upgradeBoxHash = composerImpl.P
                    val upgradeBoxLocals = composerImpl.n()
                    val upgradeBoxContent = r1.z0_2.h(upgradeModifier)
                    composerImpl.Y()
                    if (composerImpl.O) {
                        composerImpl.m(nodeFactory)
                    } else {
                        composerImpl.k0()
                    }
                    m0.q_2.R(setMeasurePolicy, upgradeBoxPolicy, composerImpl)
                    m0.q_2.R(setLocals, upgradeBoxLocals, composerImpl)
                    if (composerImpl.O || composerImpl.L() != upgradeBoxHash) {
                        p8.a_2.s(upgradeBoxHash, composerImpl, upgradeBoxHash, setCompositeKeyHash)
                    }
                    p8.a_2.w(composerImpl, upgradeBoxContent, composerImpl, zero, 2058660585)
                    val upgradeText = n2.q_2.t0(composerImpl, R.string.model_limit_upgrade)
                    val upgradeTextColor = colors.onAccent
                    val upgradeFontSize = n2.a0_2.B(14.5)
                    k0.v2_2.b(
                        upgradeText, null, upgradeTextColor, upgradeFontSize, g2.d0.q, null, 0L, null, 0L, 0, false,
                        0, 0, null, composerImpl, 199680, 0, 131026
                    )
                    p8.a_2.x(composerImpl, false, true, false, false)
                    // The dismiss button gets its own interaction source, separate from
                    // upgradeSource, so pressing one button does not scale the other.
                    composerImpl.V(-954480381)
                    val cachedDismissSource = composerImpl.L()
                    val dismissSource = (if (cachedDismissSource === emptyMarker) p8.a_2.r(composerImpl) else cachedDismissSource) as w.k_2
                    composerImpl.r(false)
                    val dismissBackground = androidx.compose.foundation.a_2.b(
                        ModifierExtensions.clip(
                            ModifierExtensions.pressScale(
                                androidx.compose.foundation.layout.d_2.g(x.a1_2.d(modifier, 1.0f), buttonHeight),
                                0.98f,
                                dismissSource
                            ),
                            e0.e_2.a(pillRadius)
                        ),
                        colors.buttonSecondary,
                        defaultShape
                    )
                    // The dismiss lambda has no h or f change check. It is built once, when the
                    // slot holds emptyMarker, and it keeps the dialogState and limitState from
                    // that first pass even if later passes see different instances.
                    val dismissRole = a0.h1_2.v(0, -954479618, composerImpl)
                    var dismissClick = composerImpl.L()
                    if (dismissClick === emptyMarker) {
                        dismissClick = StateResetLambda(dialogState, limitState, 11)
                        composerImpl.h0(dismissClick)
                    }
                    val onDismissClick = dismissClick as () -> Unit
                    composerImpl.r(false)
                    val dismissModifier = androidx.compose.foundation.a_2.d(
                        dismissBackground, dismissSource, null, false, dismissRole, onDismissClick, 12
                    )
                    composerImpl.V(733328855)
                    val dismissBoxPolicy = x.m_2.c(center, false, composerImpl)
                    composerImpl.V(-1323940314)
                    val dismissBoxHash = composerImpl.P
                    val dismissBoxLocals = composerImpl.n()
                    val dismissBoxContent = r1.z0_2.h(dismissModifier)
                    composerImpl.Y()
                    if (composerImpl.O) {
                        composerImpl.m(nodeFactory)
                    } else {
                        composerImpl.k0()
                    }
                    m0.q_2.R(setMeasurePolicy, dismissBoxPolicy, composerImpl)
                    m0.q_2.R(setLocals, dismissBoxLocals, composerImpl)
                    if (composerImpl.O || composerImpl.L() != dismissBoxHash) {
                        p8.a_2.s(dismissBoxHash, composerImpl, dismissBoxHash, setCompositeKeyHash)
                    }
                    p8.a_2.w(composerImpl, dismissBoxContent, composerImpl, zero, 2058660585)
                    // Unlike the other labels in this branch, this text is a literal string, not a
                    // lookup through n2.q_2.t0 with a resource ID. The flags here are 199686,
                    // while the upgrade label uses 199680.
                    k0.v2_2.b(
                        "Not Now", null, colors.textPrimary, n2.a0_2.C(14), g2.d0.p, null, 0L, null, 0L, 0, false,
                        0, 0, null, composerImpl, 199686, 0, 131026
                    )
                    p8.a_2.x(composerImpl, false, true, false, false)
                    p8.a_2.x(composerImpl, false, true, false, false)
                    p8.a_2.x(composerImpl, false, true, false, false)
                    // Matches V(-1406774568) at the start of this branch and comes after the three
                    // x calls.
                    composerImpl.r(false)
                } else {
                    val composerImpl = composer as m0.p_2
                    // The key for the import/download branch, distinct from the limit branch's
                    // key.
                    composerImpl.V(-1406770667)
                    val modifier = y0.m_2.Companion
                    val columnModifier = androidx.compose.foundation.layout.a_2.o(
                        androidx.compose.foundation.layout.d_2.e(modifier, 1.0f), 0.0f, 0.0f, 0.0f, 12f, 7
                    )
                    val columnArrangement = x.h.i(10f)
                    // screenState, launcher and onDownload are cast only in this branch, because
                    // the limit branch does not use them.
                    val screenState = stateOrOnSaveNote as m0.a1_2<*>
                    val launcher = launcherOrNotebookId as b.k_2<*, *>
                    val onDownload = onDownloadOrUiState as () -> Unit
                    composerImpl.V(-483455358)
                    val columnPolicy = x.r_2.a(columnArrangement, start, composerImpl)
                    composerImpl.V(-1323940314)
                    val columnHash = composerImpl.P
                    val columnLocals = composerImpl.n()
                    val nodeFactory = t1.i_2.b
                    val columnContent = r1.z0_2.h(columnModifier)
                    composerImpl.Y()
                    if (composerImpl.O) {
                        composerImpl.m(nodeFactory)
                    } else {
                        composerImpl.k0()
                    }
                    val setMeasurePolicy = t1.i_2.e
                    m0.q_2.R(setMeasurePolicy, columnPolicy, composerImpl)
                    val setLocals = t1.i_2.d
                    m0.q_2.R(setLocals, columnLocals, composerImpl)
                    val setCompositeKeyHash = t1.i_2.f
                    if (composerImpl.O || composerImpl.L() != columnHash) {
                        p8.a_2.s(columnHash, composerImpl, columnHash, setCompositeKeyHash)
                    }
                    p8.a_2.w(composerImpl, columnContent, composerImpl, zero, 2058660585)
                    // The import card's interaction source, created once and reused in the same
                    // way as upgradeSource.
                    composerImpl.V(1363898026)
                    val cachedImportSource = composerImpl.L()
                    val importSource = (if (cachedImportSource === emptyMarker) p8.a_2.r(composerImpl) else cachedImportSource) as w.k_2
                    composerImpl.r(false)
                    val importScaled = ModifierExtensions.pressScale(
                        androidx.compose.foundation.layout.d_2.e(modifier, 1.0f), 0.98f, importSource
                    )
                    val iconSize = 22f
                    val importCard = a0.h1_2.u(iconSize, importScaled, cardBackground, defaultShape)
                    val importRole = a0.h1_2.w(z1.h.Companion, 0, composerImpl, 1363898697)
                    // Kotlin's Boolean or does not short-circuit, so both f(screenState) and
                    // h(launcher) run on every pass. That keeps the number of calls on
                    // composerImpl the same whether or not the first check is true.
                    val importChanged = composerImpl.f(screenState) or composerImpl.h(launcher)
                    var importClick = composerImpl.L()
                    if (importChanged || importClick === emptyMarker) {
                        // The import lambda captures launcher, screenState, limitState and
                        // dialogState, and takes the extra argument 1. Only screenState and
                        // launcher are checked, so the two limit states are picked up only when a
                        // rebuild happens for another reason.
                        importClick = ChatActionLambda(launcher, screenState, limitState, dialogState, 1)
                        composerImpl.h0(importClick)
                    }
                    val onImportClick = importClick as () -> Unit
                    composerImpl.r(false)
                    val importClickable = androidx.compose.foundation.a_2.d(
                        importCard, importSource, null, false, importRole, onImportClick, 12
                    )
                    val horizontalPadding = 16f
                    val verticalPadding = 14f
                    val importPadded = androidx.compose.foundation.layout.a_2.l(importClickable, horizontalPadding, verticalPadding)
                    // Here a single a0.h1_2.r call takes the spacing, the key 693286680 and the
                    // alignment, in place of the separate V call and policy call used for the rows
                    // in the limit branch. The V(-1323940314) step that follows is the same.
                    val importRowPolicy = a0.h1_2.r(verticalPadding, composerImpl, 693286680, centerVertically, composerImpl)
                    composerImpl.V(-1323940314)
                    val importRowHash = composerImpl.P
                    val importRowLocals = composerImpl.n()
                    val importRowContent = r1.z0_2.h(importPadded)
                    composerImpl.Y()
                    if (composerImpl.O) {
                        composerImpl.m(nodeFactory)
                    } else {
                        composerImpl.k0()
                    }
                    m0.q_2.R(setMeasurePolicy, importRowPolicy, composerImpl)
                    m0.q_2.R(setLocals, importRowLocals, composerImpl)
                    if (composerImpl.O || composerImpl.L() != importRowHash) {
                        p8.a_2.s(importRowHash, composerImpl, importRowHash, setCompositeKeyHash)
                    }
                    p8.a_2.w(composerImpl, importRowContent, composerImpl, zero, 2058660585)
                    val importIcon = n2.c_2.Y(composerImpl, R.drawable.ic_chat_document)
                    val importIconTint = colors.textPrimary
                    // The icon's description argument is null, and its size comes from the same
                    // 22f iconSize that the card call received.
                    k0.u_2.a(
                        importIcon, null, androidx.compose.foundation.layout.d_2.m(modifier, iconSize), importIconTint,
                        composerImpl, 432, 0
                    )
                    // The text column gets the 1.0f weight argument, so the icon keeps its fixed
                    // size and the text column takes the call's share of the row.
                    val importTextModifier = x.a1_2.d(modifier, 1.0f)
                    val textSpacing = 2f
                    val importTextPolicy = a0.h1_2.q(textSpacing, composerImpl, -483455358, start, composerImpl)
                    composerImpl.V(-1323940314)
                    val importTextHash = composerImpl.P
                    val importTextLocals = composerImpl.n()
                    val importTextContent = r1.z0_2.h(importTextModifier)
                    composerImpl.Y()
                    if (composerImpl.O) {
                        composerImpl.m(nodeFactory)
                    } else {
                        composerImpl.k0()
                    }
                    m0.q_2.R(setMeasurePolicy, importTextPolicy, composerImpl)
                    m0.q_2.R(setLocals, importTextLocals, composerImpl)
                    if (composerImpl.O || composerImpl.L() != importTextHash) {
                        p8.a_2.s(importTextHash, composerImpl, importTextHash, setCompositeKeyHash)
                    }
                    p8.a_2.w(composerImpl, importTextContent, composerImpl, zero, 2058660585)
                    // The title row holds the title and the optional badge, with 6f spacing. The
                    // text column above uses 2f spacing.
                    val titleSpacing = 6f
                    val importTitlePolicy = a0.h1_2.r(titleSpacing, composerImpl, 693286680, centerVertically, composerImpl)
                    composerImpl.V(-1323940314)
                    val importTitleHash = composerImpl.P
                    val importTitleLocals = composerImpl.n()
                    val importTitleContent = r1.z0_2.h(modifier)
                    composerImpl.Y()
                    if (composerImpl.O) {
                        composerImpl.m(nodeFactory)
                    } else {
                        composerImpl.k0()
                    }
                    m0.q_2.R(setMeasurePolicy, importTitlePolicy, composerImpl)
                    m0.q_2.R(setLocals, importTitleLocals, composerImpl)
                    if (composerImpl.O || composerImpl.L() != importTitleHash) {
                        p8.a_2.s(importTitleHash, composerImpl, importTitleHash, setCompositeKeyHash)
                    }
                    p8.a_2.w(composerImpl, importTitleContent, composerImpl, zero, 2058660585)
                    val importTitle = n2.q_2.t0(composerImpl, R.string.models_import_from_storage)
                    val importTitleColor = colors.textPrimary
                    val titleFontSize = n2.a0_2.C(15)
                    val mediumWeight = g2.d0.p
                    k0.v2_2.b(
                        importTitle, null, importTitleColor, titleFontSize, mediumWeight, null, 0L, null, 0L, 0, false,
                        0, 0, null, composerImpl, 199680, 0, 131026
                    )
                    // The badge check sits inside its own V key. Reading screenState.value here
                    // means a change to that value reaches this part of the composition. A value
                    // that is not a ModelManagerScreenState throws at the cast.
                    composerImpl.V(-1429613949)
                    val badgeStyle = ModelCards.badgeStyle
                    if ((screenState.value as ModelManagerScreenState).requiresPro) {
                        // The badge text is the literal "PRO". The card stays clickable whether
                        // the badge is shown or not.
                        k9.b_2.l(null, "PRO", 0L, composerImpl, 48, 5)
                    }
                    // This x call passes (false, false, true, false), while most other closers
                    // pass (false, true, false, false). The r(false) after it matches the badge
                    // check's V(-1429613949).
                    p8.a_2.x(composerImpl, false, false, true, false)
                    composerImpl.r(false)
                    // The description uses colors.textMuted and size 13 with flags 131058. The
                    // title uses textPrimary and size 15 with 131026.
                    k0.v2_2.b(
                        n2.q_2.t0(composerImpl, R.string.models_import_file_desc), null, colors.textMuted,
                        n2.a0_2.C(13), null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 3072, 0, 131058
                    )
                    // These two calls follow the text column and the import row, before the
                    // download card begins.
                    p8.a_2.x(composerImpl, false, true, false, false)
                    p8.a_2.x(composerImpl, false, true, false, false)
                    composerImpl.V(1363901217)
                    val cachedDownloadSource = composerImpl.L()
                    val downloadSource = (if (cachedDownloadSource === emptyMarker) p8.a_2.r(composerImpl) else cachedDownloadSource) as w.k_2
                    composerImpl.r(false)
                    val downloadCard = a0.h1_2.u(
                        iconSize,
                        ModifierExtensions.pressScale(
                            androidx.compose.foundation.layout.d_2.e(modifier, 1.0f), 0.98f, downloadSource
                        ),
                        cardBackground,
                        defaultShape
                    )
                    val downloadRole = a0.h1_2.v(0, 1363901888, composerImpl)
                    // Uses the same non-short-circuit or as the import card. The rebuild depends
                    // on screenState and onDownload, and the lambda also captures limitState and
                    // dialogState, with 1 as its last argument.
                    val downloadChanged = composerImpl.f(screenState) or composerImpl.h(onDownload)
                    var downloadClick = composerImpl.L()
                    if (downloadChanged || downloadClick === emptyMarker) {
                        downloadClick = DownloadClickLambda(onDownload, screenState, limitState, dialogState, 1)
                        composerImpl.h0(downloadClick)
                    }
                    val onDownloadClick = downloadClick as () -> Unit
                    composerImpl.r(false)
                    val downloadPadded = androidx.compose.foundation.layout.a_2.l(
                        androidx.compose.foundation.a_2.d(
                            downloadCard, downloadSource, null, false, downloadRole, onDownloadClick, 12
                        ),
                        horizontalPadding,
                        verticalPadding
                    )
                    val downloadRowPolicy = a0.h1_2.r(verticalPadding, composerImpl, 693286680, centerVertically, composerImpl)
                    composerImpl.V(-1323940314)
                    val downloadRowHash = composerImpl.P
                    val downloadRowLocals = composerImpl.n()
                    val downloadRowContent = r1.z0_2.h(downloadPadded)
                    composerImpl.Y()
                    val observedScreenState: m0.x2_2<*> = screenState
                    if (composerImpl.O) {
                        composerImpl.m(nodeFactory)
                    } else {
                        composerImpl.k0()
                    }
                    m0.q_2.R(setMeasurePolicy, downloadRowPolicy, composerImpl)
                    m0.q_2.R(setLocals, downloadRowLocals, composerImpl)
                    if (composerImpl.O || composerImpl.L() != downloadRowHash) {
                        p8.a_2.s(downloadRowHash, composerImpl, downloadRowHash, setCompositeKeyHash)
                    }
                    p8.a_2.w(composerImpl, downloadRowContent, composerImpl, zero, 2058660585)
                    // The download row repeats the import row's structure: icon, weighted text
                    // column, title row with optional badge, and description. Only the icon,
                    // strings and click lambda differ.
                    val downloadIcon = n2.c_2.Y(composerImpl, R.drawable.ic_lucide_download)
                    val downloadIconTint = colors.textPrimary
                    k0.u_2.a(
                        downloadIcon, null, androidx.compose.foundation.layout.d_2.m(modifier, iconSize),
                        downloadIconTint, composerImpl, 432, 0
                    )
                    val downloadTextModifier = x.a1_2.d(modifier, 1.0f)
                    val downloadTextPolicy = a0.h1_2.q(textSpacing, composerImpl, -483455358, start, composerImpl)
                    composerImpl.V(-1323940314)
                    val downloadTextHash = composerImpl.P
                    val downloadTextLocals = composerImpl.n()
                    val downloadTextContent = r1.z0_2.h(downloadTextModifier)
                    composerImpl.Y()
                    if (composerImpl.O) {
                        composerImpl.m(nodeFactory)
                    } else {
                        composerImpl.k0()
                    }
                    m0.q_2.R(setMeasurePolicy, downloadTextPolicy, composerImpl)
                    m0.q_2.R(setLocals, downloadTextLocals, composerImpl)
                    if (composerImpl.O || composerImpl.L() != downloadTextHash) {
                        p8.a_2.s(downloadTextHash, composerImpl, downloadTextHash, setCompositeKeyHash)
                    }
                    p8.a_2.w(composerImpl, downloadTextContent, composerImpl, zero, 2058660585)
                    val downloadTitlePolicy = a0.h1_2.r(titleSpacing, composerImpl, 693286680, centerVertically, composerImpl)
                    composerImpl.V(-1323940314)
                    val downloadTitleHash = composerImpl.P
                    val downloadTitleLocals = composerImpl.n()
                    val downloadTitleContent = r1.z0_2.h(modifier)
                    composerImpl.Y()
                    if (composerImpl.O) {
                        composerImpl.m(nodeFactory)
                    } else {
                        composerImpl.k0()
                    }
                    m0.q_2.R(setMeasurePolicy, downloadTitlePolicy, composerImpl)
                    m0.q_2.R(setLocals, downloadTitleLocals, composerImpl)
                    if (composerImpl.O || composerImpl.L() != downloadTitleHash) {
                        p8.a_2.s(downloadTitleHash, composerImpl, downloadTitleHash, setCompositeKeyHash)
                    }
                    p8.a_2.w(composerImpl, downloadTitleContent, composerImpl, zero, 2058660585)
                    k0.v2_2.b(
                        n2.q_2.t0(composerImpl, R.string.models_download_from_hf), null, colors.textPrimary,
                        n2.a0_2.C(15), mediumWeight, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl,
                        199680, 0, 131026
                    )
                    // The key here (-1429610772) differs from the import badge's key
                    // (-1429613949), so the two badge checks do not share a key.
                    composerImpl.V(-1429610772)
                    if ((observedScreenState.value as ModelManagerScreenState).requiresPro) {
                        k9.b_2.l(null, "PRO", 0L, composerImpl, 48, 5)
                    }
                    p8.a_2.x(composerImpl, false, false, true, false)
                    composerImpl.r(false)
                    k0.v2_2.b(
                        n2.q_2.t0(composerImpl, R.string.models_download_hf_desc), null, colors.textMuted,
                        n2.a0_2.C(13), null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 3072, 0, 131058
                    )
                    p8.a_2.x(composerImpl, false, true, false, false)
                    p8.a_2.x(composerImpl, false, true, false, false)
                    p8.a_2.x(composerImpl, false, true, false, false)
                    composerImpl.r(false)
                }
                // Both variant-0 branches reach this return. Nothing else is produced.
                return Unit
            }
            else -> {
                // Under the variant-1 constructor, launcherOrNotebookId holds notebookId,
                // stateOrOnSaveNote holds onSaveNote, stateOrClipboard holds clipboard and
                // onDownloadOrUiState holds uiState.
                val notebookId = launcherOrNotebookId as String
                val itemScope = p1 as androidx.compose.foundation.lazy.a_2
                // p2 and p4 are read as Number and converted to Int. index selects the message,
                // and changed carries the caller's bits that the checks below examine.
                val index = (p2 as Number).toInt()
                val composer = p3 as m0.l_2
                val changed = (p4 as Number).toInt()
                val onSaveNote = stateOrOnSaveNote as Function<*>
                val clipboard = stateOrClipboard as u1.j1_2
                val uiState = onDownloadOrUiState as NotebookDetailUiState
                val zero: Int = 0
                // When bits 0xe of changed are clear, the result of f(itemScope) adds 4 (true) or
                // 2 (false). If those bits are already set, changed is used as it is. For example,
                // changed = 0 with f returning false gives 2.
                val dirty = if ((changed and 0xe) == 0) {
                    changed or (if ((composer as m0.p_2).f(itemScope)) 4 else 2)
                } else {
                    changed
                }
                // The same pattern applies to the index in bits 0x70, with 32 if d(index) is true
                // and 16 if false. Continuing the example, 2 with d returning false gives 18.
                val dirtyWithIndex = if ((changed and 0x70) == 0) {
                    dirty or (if ((composer as m0.p_2).d(index)) 32 else 16)
                } else {
                    dirty
                }
                // The body is skipped only when the masked bits equal 146 and D() is true. For
                // example, 18 masked with 0x2db stays 18, so the body runs. With changed = 0x80
                // the result becomes 0x80 | 2 | 16 = 146. If D() is also true, only P() is called.
                if ((dirtyWithIndex and 0x2db) == 146 && (composer as m0.p_2).D()) {
                    (composer as m0.p_2).P()
                } else {
                    // Throws IndexOutOfBoundsException when index is outside messages. An element
                    // that is not a ChatMessage throws at the cast.
                    val message = (upgradeOrMessages as List<*>)[index] as ChatMessage
                    // USER messages get a bubble with only their text. Every other role goes to
                    // the assistant layout in the else branch.
                    if (message.role == MessageRole.USER) {
                        val itemComposer = composer as m0.p_2
                        itemComposer.V(-1427099677)
                        val modifier = y0.m_2.Companion
                        val rowModifier = androidx.compose.foundation.layout.d_2.e(modifier, 1.0f)
                        itemComposer.V(733328855)
                        // The outer box is full width, and its alignment argument y0.a_2.g decides
                        // where the narrower bubble sits inside it.
                        val outerPolicy = x.m_2.c(y0.a_2.g, false, itemComposer)
                        itemComposer.V(-1323940314)
                        val outerHash = itemComposer.P
                        val outerLocals = itemComposer.n()
                        val nodeFactory = t1.i_2.b
                        val outerContent = r1.z0_2.h(rowModifier)
                        itemComposer.Y()
                        if (itemComposer.O) {
                            itemComposer.m(nodeFactory)
                        } else {
                            itemComposer.k0()
                        }
                        val setMeasurePolicy = t1.i_2.e
                        m0.q_2.R(setMeasurePolicy, outerPolicy, itemComposer)
                        val setLocals = t1.i_2.d
                        m0.q_2.R(setLocals, outerLocals, itemComposer)
                        val setCompositeKeyHash = t1.i_2.f
                        if (itemComposer.O || itemComposer.L() != outerHash) {
                            p8.a_2.s(outerHash, itemComposer, outerHash, setCompositeKeyHash)
                        }
                        p8.a_2.w(itemComposer, outerContent, itemComposer, zero, 2058660585)
                        // The 0.82f argument makes the bubble's width modifier a share of the row.
                        // Three corners get 20f and the third argument gets 6f, so one corner of
                        // the clip differs from the rest.
                        val bubbleWidth = androidx.compose.foundation.layout.d_2.e(modifier, 0.82f)
                        val corner = 20f
                        // Padding of 15f and 11f is applied after the background, so the text is
                        // inset inside the colored bubble.
                        val bubbleModifier = androidx.compose.foundation.layout.a_2.l(
                            androidx.compose.foundation.a_2.b(
                                ModifierExtensions.clip(bubbleWidth, e0.e_2.b(corner, corner, 6f, corner)),
                                colors.userBubble,
                                defaultShape
                            ),
                            15f,
                            11f
                        )
                        itemComposer.V(733328855)
                        val bubblePolicy = x.m_2.c(y0.a_2.b, false, itemComposer)
                        itemComposer.V(-1323940314)
                        val bubbleHash = itemComposer.P
                        val bubbleLocals = itemComposer.n()
                        val bubbleContent = r1.z0_2.h(bubbleModifier)
                        itemComposer.Y()
                        if (itemComposer.O) {
                            itemComposer.m(nodeFactory)
                        } else {
                            itemComposer.k0()
                        }
                        m0.q_2.R(setMeasurePolicy, bubblePolicy, itemComposer)
                        m0.q_2.R(setLocals, bubbleLocals, itemComposer)
                        if (itemComposer.O || itemComposer.L() != bubbleHash) {
                            p8.a_2.s(bubbleHash, itemComposer, bubbleHash, setCompositeKeyHash)
                        }
                        p8.a_2.w(itemComposer, bubbleContent, itemComposer, zero, 2058660585)
                        // The value after the 15.5 font value is 15.5 × 1.45 = 22.475, written out
                        // as a double. If the 15.5 changes, this value has to be recomputed to
                        // keep the same ratio.
                        k0.v2_2.b(
                            message.content, null, colors.onUserBubble, n2.a0_2.B(15.5), null, null, 0L, null,
                            n2.a0_2.B(22.474999999999998), 0, false, 0, 0, null, itemComposer, 3072, 6, 130034
                        )
                        // The two calls follow the bubble box and the outer box. Then r(false)
                        // closes V(-1427099677).
                        p8.a_2.x(itemComposer, false, true, false, false)
                        p8.a_2.x(itemComposer, false, true, false, false)
                        itemComposer.r(false)
                    } else {
                        val itemComposer = composer as m0.p_2
                        itemComposer.V(-1427098254)
                        val modifier = y0.m_2.Companion
                        val fillWidth = androidx.compose.foundation.layout.d_2.e(modifier, 1.0f)
                        val verticalPadding = 4f
                        val columnModifier = androidx.compose.foundation.layout.a_2.m(fillWidth, 0.0f, verticalPadding, 1)
                        val spacing = 6f
                        val columnArrangement = x.h.i(spacing)
                        itemComposer.V(-483455358)
                        val columnPolicy = x.r_2.a(columnArrangement, y0.a_2.m, itemComposer)
                        itemComposer.V(-1323940314)
                        val columnHash = itemComposer.P
                        val columnLocals = itemComposer.n()
                        val nodeFactory = t1.i_2.b
                        val columnContent = r1.z0_2.h(columnModifier)
                        itemComposer.Y()
                        if (itemComposer.O) {
                            itemComposer.m(nodeFactory)
                        } else {
                            itemComposer.k0()
                        }
                        val setMeasurePolicy = t1.i_2.e
                        m0.q_2.R(setMeasurePolicy, columnPolicy, itemComposer)
                        val setLocals = t1.i_2.d
                        m0.q_2.R(setLocals, columnLocals, itemComposer)
                        val setCompositeKeyHash = t1.i_2.f
                        if (itemComposer.O || itemComposer.L() != columnHash) {
                            p8.a_2.s(columnHash, itemComposer, columnHash, setCompositeKeyHash)
                        }
                        p8.a_2.w(itemComposer, columnContent, itemComposer, zero, 2058660585)
                        // The loading row replaces the content only when the message is empty and
                        // uiState.isGenerating is true. An empty message with isGenerating false
                        // goes to the else branch, where MarkdownRenderer receives the empty
                        // string. The action row is then shown or hidden by the I0 check on the
                        // content.
                        if (message.content.length == 0 && uiState.isGenerating) {
                            itemComposer.V(-1638795595)
                            val loadingArrangement = x.h.i(spacing)
                            val loadingModifier = androidx.compose.foundation.layout.a_2.m(modifier, 0.0f, 8f, 1)
                            itemComposer.V(693286680)
                            val loadingPolicy = x.z0_2.a(loadingArrangement, centerVertically, itemComposer)
                            itemComposer.V(-1323940314)
                            val loadingHash = itemComposer.P
                            val loadingLocals = itemComposer.n()
                            val loadingContent = r1.z0_2.h(loadingModifier)
                            itemComposer.Y()
                            if (itemComposer.O) {
                                itemComposer.m(nodeFactory)
                            } else {
                                itemComposer.k0()
                            }
                            m0.q_2.R(setMeasurePolicy, loadingPolicy, itemComposer)
                            m0.q_2.R(setLocals, loadingLocals, itemComposer)
                            if (itemComposer.O || itemComposer.L() != loadingHash) {
                                p8.a_2.s(loadingHash, itemComposer, loadingHash, setCompositeKeyHash)
                            }
                            p8.a_2.w(itemComposer, loadingContent, itemComposer, zero, 2058660585)
                            // The progress indicator gets a 16f size modifier, colors.accent and a
                            // 2f argument. The label beside it comes from
                            // R.string.notebooks_chat_analyzing.
                            k0.w0_2.b(
                                androidx.compose.foundation.layout.d_2.m(modifier, 16f), colors.accent, 2f, 0L, 0,
                                itemComposer, 390, 24
                            )
                            k0.v2_2.b(
                                n2.q_2.t0(itemComposer, R.string.notebooks_chat_analyzing), null, colors.textMuted,
                                n2.a0_2.B(13.5), null, null, 0L, null, 0L, 0, false, 0, 0, null, itemComposer,
                                3072, 0, 131058
                            )
                            p8.a_2.x(itemComposer, false, true, false, false)
                            itemComposer.r(false)
                        } else {
                            itemComposer.V(-1638794598)
                            MarkdownRenderer.render(message.content, colors.textPrimary, null, itemComposer, 0)
                            // The actions stay hidden on the message that is still being generated.
                            val isStreamingLast = uiState.isGenerating &&
                                message.id == (v8.t_2.Y0(stateOrAllMessages as List<*>) as ChatMessage?)?.id
                            // The action row needs two conditions. The message must not be the
                            // entry being streamed, and I0 of its content must be false. A null
                            // result from Y0 gives a null id to compare, so the message is not
                            // treated as streaming.
                            if (!isStreamingLast && !ac.o_2.I0(message.content)) {
                                val actionsModifier = androidx.compose.foundation.layout.a_2.o(
                                    androidx.compose.foundation.layout.d_2.e(modifier, 1.0f), 0.0f, verticalPadding,
                                    0.0f, 0.0f, 13
                                )
                                val actionsArrangement = x.h.b
                                itemComposer.V(693286680)
                                val actionsPolicy = x.z0_2.a(actionsArrangement, centerVertically, itemComposer)
                                itemComposer.V(-1323940314)
                                val actionsHash = itemComposer.P
                                val actionsLocals = itemComposer.n()
                                val actionsContent = r1.z0_2.h(actionsModifier)
                                itemComposer.Y()
                                if (itemComposer.O) {
                                    itemComposer.m(nodeFactory)
                                } else {
                                    itemComposer.k0()
                                }
                                m0.q_2.R(setMeasurePolicy, actionsPolicy, itemComposer)
                                m0.q_2.R(setLocals, actionsLocals, itemComposer)
                                if (itemComposer.O || itemComposer.L() != actionsHash) {
                                    p8.a_2.s(actionsHash, itemComposer, actionsHash, setCompositeKeyHash)
                                }
                                p8.a_2.w(itemComposer, actionsContent, itemComposer, zero, 2058660585)
                                itemComposer.V(1249137884)
                                val cachedCopySource = itemComposer.L()
                                // emptyMarker is read again here because the variant-1 branch does
                                // not share the local from variant 0.
                                val emptyMarker = m0.k_2.b
                                val copySource = (if (cachedCopySource === emptyMarker) p8.a_2.r(itemComposer) else cachedCopySource) as w.k_2
                                itemComposer.r(false)
                                // The copy and save buttons use a 32f size, a circular clip and a
                                // 0.86f pressScale factor, compared with 0.98f on the variant-0
                                // buttons. Their icons are 17f.
                                val buttonSize = 32f
                                val copyScaled = ModifierExtensions.pressScale(
                                    androidx.compose.foundation.layout.d_2.m(modifier, buttonSize), 0.86f, copySource
                                )
                                val circle = e0.e_2.a
                                val copyClipped = ModifierExtensions.clip(copyScaled, circle)
                                val copyRole = a0.h1_2.w(z1.h.Companion, 0, itemComposer, 1249138633)
                                // The copy lambda is rebuilt when h(clipboard) or f(message) is
                                // true, or when nothing is stored yet. Both checks run because of
                                // the non-short-circuit or.
                                val copyChanged = itemComposer.h(clipboard) or itemComposer.f(message)
                                var copyClick = itemComposer.L()
                                if (copyChanged || copyClick === emptyMarker) {
                                    // The lambda captures clipboard and message, with 18 as its
                                    // second argument. Since message is one of the checked inputs,
                                    // a new ChatMessage at this index produces a new lambda.
                                    copyClick = ac.j_2(clipboard, 18, message)
                                    itemComposer.h0(copyClick)
                                }
                                val onCopyClick = copyClick as () -> Unit
                                itemComposer.r(false)
                                val copyModifier = androidx.compose.foundation.a_2.d(
                                    copyClipped, copySource, null, false, copyRole, onCopyClick, 12
                                )
                                itemComposer.V(733328855)
                                val center = y0.a_2.f
                                val copyBoxPolicy = x.m_2.c(center, false, itemComposer)
                                itemComposer.V(-1323940314)
                                val copyBoxHash = itemComposer.P
                                val copyBoxLocals = itemComposer.n()
                                val copyBoxContent = r1.z0_2.h(copyModifier)
                                itemComposer.Y()
                                if (itemComposer.O) {
                                    itemComposer.m(nodeFactory)
                                } else {
                                    itemComposer.k0()
                                }
                                m0.q_2.R(setMeasurePolicy, copyBoxPolicy, itemComposer)
                                m0.q_2.R(setLocals, copyBoxLocals, itemComposer)
                                if (itemComposer.O || itemComposer.L() != copyBoxHash) {
                                    p8.a_2.s(copyBoxHash, itemComposer, copyBoxHash, setCompositeKeyHash)
                                }
                                p8.a_2.w(itemComposer, copyBoxContent, itemComposer, zero, 2058660585)
                                val copyIcon = n2.c_2.Y(itemComposer, R.drawable.ic_lucide_copy)
                                val copyDescription = n2.q_2.t0(itemComposer, R.string.btn_copy)
                                val copyTint = colors.textMuted
                                val iconSize = 17f
                                // Unlike the icons in variant 0, these icons get a description
                                // string from resources. The flags are 384 here and 432 there.
                                k0.u_2.a(
                                    copyIcon, copyDescription, androidx.compose.foundation.layout.d_2.m(modifier, iconSize),
                                    copyTint, itemComposer, 384, 0
                                )
                                p8.a_2.x(itemComposer, false, true, false, false)
                                itemComposer.V(1249139426)
                                val cachedSaveSource = itemComposer.L()
                                val saveSource = (if (cachedSaveSource === emptyMarker) p8.a_2.r(itemComposer) else cachedSaveSource) as w.k_2
                                itemComposer.r(false)
                                val saveClipped = ModifierExtensions.clip(
                                    ModifierExtensions.pressScale(
                                        androidx.compose.foundation.layout.d_2.m(modifier, buttonSize), 0.86f, saveSource
                                    ),
                                    circle
                                )
                                val saveRole = a0.h1_2.v(0, 1249140175, itemComposer)
                                // Three checks decide the rebuild: h(onSaveNote), f(notebookId)
                                // and f(message). All three run on every pass, and any one
                                // returning true rebuilds the save lambda.
                                val saveChanged = itemComposer.h(onSaveNote) or itemComposer.f(notebookId) or itemComposer.f(message)
                                var saveClick = itemComposer.L()
                                if (saveChanged || saveClick === emptyMarker) {
                                    // The save lambda takes 13 as its first argument, then
                                    // onSaveNote, message and notebookId. Changing the capture
                                    // order here requires the same change wherever bd.j_2 reads
                                    // these values.
                                    saveClick = bd.j_2(13, onSaveNote, message, notebookId)
                                    itemComposer.h0(saveClick)
                                }
                                val onSaveClick = saveClick as () -> Unit
                                itemComposer.r(false)
                                val saveModifier = androidx.compose.foundation.a_2.d(
                                    saveClipped, saveSource, null, false, saveRole, onSaveClick, 12
                                )
                                itemComposer.V(733328855)
                                val saveBoxPolicy = x.m_2.c(center, false, itemComposer)
                                itemComposer.V(-1323940314)
                                val saveBoxHash = itemComposer.P
                                val saveBoxLocals = itemComposer.n()
                                val saveBoxContent = r1.z0_2.h(saveModifier)
                                itemComposer.Y()
                                if (itemComposer.O) {
                                    itemComposer.m(nodeFactory)
                                } else {
                                    itemComposer.k0()
                                }
                                m0.q_2.R(setMeasurePolicy, saveBoxPolicy, itemComposer)
                                m0.q_2.R(setLocals, saveBoxLocals, itemComposer)
                                if (itemComposer.O || itemComposer.L() != saveBoxHash) {
                                    p8.a_2.s(saveBoxHash, itemComposer, saveBoxHash, setCompositeKeyHash)
                                }
                                p8.a_2.w(itemComposer, saveBoxContent, itemComposer, zero, 2058660585)
                                val saveIcon = n2.c_2.Y(itemComposer, R.drawable.ic_lucide_bookmark)
                                val saveDescription = n2.q_2.t0(itemComposer, R.string.notebooks_save_note)
                                val saveTint = colors.textMuted
                                k0.u_2.a(
                                    saveIcon, saveDescription, androidx.compose.foundation.layout.d_2.m(modifier, iconSize),
                                    saveTint, itemComposer, 384, 0
                                )
                                p8.a_2.x(itemComposer, false, true, false, false)
                                p8.a_2.x(itemComposer, false, true, false, false)
                            }
                            itemComposer.r(false)
                        }
                        // Follows the assistant column. The r(false) after it closes
                        // V(-1427098254).
                        p8.a_2.x(itemComposer, false, true, false, false)
                        itemComposer.r(false)
                    }
                }
                // Returned after both the skipped path and the emitted paths of variant 1.
                return Unit
            }
        }
    }
}
