/*
 * Builds a sheet where the user picks which models stay. The sheet shows a description, a header
 * with kept and to-be-deleted counts, one toggleable row per ModelInfo, a save button and an
 * upgrade button. selectedModelIds holds a Set of model ids and models holds the List shown; every
 * count, color and enabled flag is recomputed from these two on each invocation. Row taps go to
 * ToggleModelAction and the save tap to SaveTrimmedModelsAction, and both receive the same
 * selection, navigator, context and itemState. One rule, one to three selected ids, drives the
 * header color, the save background, the save text color and canSave.
 */
package app.chat.ui

import android.content.Context
import app.theme.AppUiColors
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.presentation.chat.ChatViewModel
import java.util.Locale
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Lambda

/** Sheet content that lets the user choose which local models to keep. */
class TrimModelsSheetContent(
    @JvmField val colors: AppUiColors,
    @JvmField val viewModel: ChatViewModel,
    @JvmField val selectedModelIds: m0.a1_2<*>,
    @JvmField val navigator: dc.e0_2,
    @JvmField val context: Context,
    @JvmField val onUpgradeClick: Function0<*>,
    @JvmField val models: m0.a1_2<*>,
    @JvmField val itemState: m0.a1_2<*>,
) : Lambda<Any?>(3),
    Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
    ): Any? {
        p1 as x.s_2
        val composer = p2 as m0.l_2
        val changed = (p3 as Number).toInt()
        val noChanges: Int = 0
        // When changed masked with 0x11 equals 16 and D() is true, only P() runs and nothing below
        // is emitted. Any other flag value builds the whole sheet.
        if ((changed and 0x11) == 16 && (composer as m0.p_2).D()) {
            (composer as m0.p_2).P()
        } else {
            val companion = y0.m_2.Companion
            val fullWidth = androidx.compose.foundation.layout.d_2.e(companion, 1.0f)
            // This 16 is used twice: as the fifth argument of the column's a_2.o call, and as the
            // argument to e0.e_2.a that clips each model row.
            val largeSpacing = 16f
            val columnModifier = androidx.compose.foundation.layout.a_2.o(fullWidth, 0.0f, 0.0f, 0.0f, largeSpacing, 7)
            // This 14 is used in three places: the outer column's x.h.i, the first argument of
            // each row's a_2.l, and the d_2.m call for the check icon.
            val mediumSpacing = 14f
            val columnArrangement = x.h.i(mediumSpacing)
            val composerImpl = composer as m0.p_2
            // The calls from here to p8.a_2.w form the template that every layout block in this
            // method repeats. It runs V with a block key, builds a policy, calls V(-1323940314),
            // reads P and n(), wraps the modifier with r1.z0_2.h and calls Y(). It then calls
            // m(nodeFactory) when O is true or k0() otherwise, makes two m0.q_2.R calls, and calls
            // p8.a_2.s when O is true or L() differs from the hash read earlier. Eight blocks
            // follow this template, and each is matched by exactly one later p8.a_2.x call, so
            // adding or removing a block means changing both ends.
            composerImpl.V(-483455358)
            val start = y0.a_2.m
            val columnPolicy = x.r_2.a(columnArrangement, start, composerImpl)
            composerImpl.V(-1323940314)
            val columnHash = composerImpl.P
            val columnLocals = composerImpl.n()
            // These four t1.i_2 values are read once here and then reused by every block below,
            // including the blocks repeated for each model row.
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
            p8.a_2.w(composerImpl, columnContent, composerImpl, noChanges, 2058660585)
            val description = n2.q_2.t0(composerImpl, R.string.trim_models_desc)
            val textSecondary = colors.textSecondary
            // danger is a var because it is overwritten with surfaceVariant below when the
            // selection is invalid, and that value becomes the save button background. The
            // will-delete text reads colors.danger directly, so it is not affected.
            var danger = colors.danger
            val surfaceVariant = colors.surfaceVariant
            val accent = colors.accent
            k0.v2_2.b(
                description, null, textSecondary, n2.a0_2.B(13.5), null, null, 0L, null, n2.a0_2.C(18), 0, false, 0, 0,
                null, composerImpl, 3072, 6, 130034,
            )

            // Header row: kept count and how many models will be deleted.
            val rowModifier = androidx.compose.foundation.layout.d_2.e(companion, 1.0f)
            val spaceBetween = x.h.f
            composerImpl.V(693286680)
            val centerVertically = y0.a_2.k
            val rowPolicy = x.z0_2.a(spaceBetween, centerVertically, composerImpl)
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
            p8.a_2.w(composerImpl, rowContent, composerImpl, noChanges, 2058660585)
            val keepArgs = arrayOfNulls<Any>(1)
            val selected = selectedModelIds
            // The one-element array holds the Set size and is passed with chat_keep_count to
            // n2.q_2.s0. The size is read again on the next line to pick the color.
            keepArgs[0] = (selected.value as Set<*>).size
            val keepText = n2.q_2.s0(R.string.chat_keep_count, keepArgs, composerImpl)
            // Example: 0 ids, or 4 or more, pick danger; 1, 2 or 3 ids pick accent.
            val keepSize = (selected.value as Set<*>).size
            // One to three kept models is a valid selection.
            val keepColor = if (1 <= keepSize && keepSize < 4) accent else danger
            val keepFontSize = n2.a0_2.B(13.5)
            k0.v2_2.b(
                keepText, null, keepColor, keepFontSize, g2.d0.q, null, 0L, null, 0L, 0, false, 0, 0, null,
                composerImpl, 199680, 0, 131026,
            )
            composerImpl.V(-1939530755)
            val modelList: m0.x2_2<*> = models
            // The difference is taken between sizes, not ids. With 5 models and 2 selected ids the
            // text says 3. If the counts are equal, or the Set is larger, no text appears. Ids in
            // the Set that match no listed model still lower the number.
            if ((modelList.value as List<*>).size > (selected.value as Set<*>).size) {
                k0.v2_2.b(
                    n2.q_2.s0(
                        R.string.chat_will_delete_count,
                        arrayOf<Any?>((modelList.value as List<*>).size - (selected.value as Set<*>).size),
                        composerImpl,
                    ),
                    null, colors.danger, n2.a0_2.B(12.5), g2.d0.p, null, 0L, null, 0L, 0, false, 0, 0, null,
                    composerImpl, 199680, 0, 131026,
                )
            }
            p8.a_2.x(composerImpl, false, false, true, false)
            composerImpl.r(false)

            // List of models that can be kept.
            val listArrangement = x.h.i(6f)
            val listModifier = androidx.compose.foundation.layout.d_2.e(companion, 1.0f)
            composerImpl.V(-483455358)
            val listPolicy = x.r_2.a(listArrangement, start, composerImpl)
            composerImpl.V(-1323940314)
            val listHash = composerImpl.P
            val listLocals = composerImpl.n()
            val listContent = r1.z0_2.h(listModifier)
            composerImpl.Y()
            if (composerImpl.O) {
                composerImpl.m(nodeFactory)
            } else {
                composerImpl.k0()
            }
            m0.q_2.R(setMeasurePolicy, listPolicy, composerImpl)
            m0.q_2.R(setLocals, listLocals, composerImpl)
            if (composerImpl.O || composerImpl.L() != listHash) {
                p8.a_2.s(listHash, composerImpl, listHash, setCompositeKeyHash)
            }
            p8.a_2.w(composerImpl, listContent, composerImpl, noChanges, 2058660585)
            composerImpl.V(-1939530036)
            val iterator = (modelList.value as List<*>).iterator()
            val rectangle = e1.c1_2.a
            val center = y0.a_2.f
            // Every L() result below is compared with this value by identity (===). On a match, a
            // fresh object is created instead of reusing the one returned.
            val empty = m0.k_2.b
            while (iterator.hasNext()) {
                val info = iterator.next() as ModelInfo
                // Selection is decided by id membership, so two ModelInfo entries that share an id
                // show and toggle together.
                val isSelected = (selected.value as Set<*>).contains(info.id)
                composerImpl.V(-69860073)
                // Each row takes its interaction object from L(), or from p8.a_2.r when L()
                // returns empty. That same object is passed to both pressScale and the a_2.d click
                // call, so the two share one instance.
                var itemSource = composerImpl.L()
                if (itemSource === empty) {
                    itemSource = p8.a_2.r(composerImpl)
                }
                val itemInteraction = itemSource as w.k_2
                composerImpl.r(false)
                val itemCompanion = y0.m_2.Companion
                val itemClipped = ComposeKt.clip(
                    ComposeKt.pressScale(
                        androidx.compose.foundation.layout.d_2.e(itemCompanion, 1.0f),
                        0.98f,
                        itemInteraction,
                    ),
                    e0.e_2.a(largeSpacing),
                )
                val itemBackground: Long
                if (isSelected) {
                    itemBackground = e1.y_2.c(0.12f, accent)
                } else {
                    itemBackground = colors.cardBackground
                }
                val itemFilled = androidx.compose.foundation.a_2.b(itemClipped, itemBackground, rectangle)
                val itemRole = a0.h1_2.w(z1.h.Companion, 1, composerImpl, -69859302)
                // The g, f and h results for isSelected, the selection, info, navigator and
                // context are combined with the infix or, which does not short-circuit, so every
                // call runs on each pass. A new ToggleModelAction is built and handed to h0 only
                // when one result is true or L() returned empty; otherwise the earlier action is
                // reused.
                val toggleChanged = composerImpl.g(isSelected) or composerImpl.f(selected) or composerImpl.f(info) or
                    composerImpl.h(navigator) or composerImpl.h(context)
                var toggle = composerImpl.L()
                if (toggleChanged || toggle === empty) {
                    // The action captures isSelected as it is on this pass, which is why
                    // isSelected is among the values checked above.
                    toggle = ToggleModelAction(isSelected, info, context, selected, navigator, itemState)
                    composerImpl.h0(toggle)
                }
                val onToggle = toggle as Function0<*>
                composerImpl.r(false)
                val itemClickable = androidx.compose.foundation.a_2.d(
                    itemFilled, itemInteraction, null, false, itemRole, onToggle, 12,
                )
                val smallSpacing = 12f
                val itemModifier = androidx.compose.foundation.layout.a_2.l(itemClickable, mediumSpacing, smallSpacing)
                val itemArrangement = x.h.i(smallSpacing)
                composerImpl.V(693286680)
                val itemPolicy = x.z0_2.a(itemArrangement, centerVertically, composerImpl)
                composerImpl.V(-1323940314)
                val itemHash = composerImpl.P
                val itemLocals = composerImpl.n()
                val itemContent = r1.z0_2.h(itemModifier)
                composerImpl.Y()
                if (composerImpl.O) {
                    composerImpl.m(nodeFactory)
                } else {
                    composerImpl.k0()
                }
                m0.q_2.R(setMeasurePolicy, itemPolicy, composerImpl)
                m0.q_2.R(setLocals, itemLocals, composerImpl)
                if (composerImpl.O || composerImpl.L() != itemHash) {
                    p8.a_2.s(itemHash, composerImpl, itemHash, setCompositeKeyHash)
                }
                p8.a_2.w(composerImpl, itemContent, composerImpl, noChanges, 2058660585)

                // Round check box.
                val checkModifier = androidx.compose.foundation.a_2.b(
                    ComposeKt.clip(androidx.compose.foundation.layout.d_2.m(itemCompanion, 24f), e0.e_2.a),
                    if (isSelected) accent else surfaceVariant,
                    rectangle,
                )
                composerImpl.V(733328855)
                val checkPolicy = x.m_2.c(center, false, composerImpl)
                composerImpl.V(-1323940314)
                val checkHash = composerImpl.P
                val checkLocals = composerImpl.n()
                val checkContent = r1.z0_2.h(checkModifier)
                composerImpl.Y()
                if (composerImpl.O) {
                    composerImpl.m(nodeFactory)
                } else {
                    composerImpl.k0()
                }
                m0.q_2.R(setMeasurePolicy, checkPolicy, composerImpl)
                m0.q_2.R(setLocals, checkLocals, composerImpl)
                if (composerImpl.O || composerImpl.L() != checkHash) {
                    p8.a_2.s(checkHash, composerImpl, checkHash, setCompositeKeyHash)
                }
                p8.a_2.w(composerImpl, checkContent, composerImpl, noChanges, 2058660585)
                composerImpl.V(821535627)
                // Only selected rows add the check icon, tinted onAccent over the accent fill.
                // Unselected rows show just the surfaceVariant fill.
                if (isSelected) {
                    val checkIcon = n2.c_2.Y(composerImpl, R.drawable.ic_lucide_check)
                    val onAccent = colors.onAccent
                    k0.u_2.a(
                        checkIcon, null, androidx.compose.foundation.layout.d_2.m(itemCompanion, mediumSpacing),
                        onAccent, composerImpl, 432, 0,
                    )
                }
                p8.a_2.x(composerImpl, false, false, true, false)
                composerImpl.r(false)

                // Name and file size.
                val textModifier = x.a1_2.d(itemCompanion, 1.0f)
                composerImpl.V(-483455358)
                val textPolicy = x.r_2.a(x.h.c, start, composerImpl)
                composerImpl.V(-1323940314)
                val textHash = composerImpl.P
                val textLocals = composerImpl.n()
                val textContent = r1.z0_2.h(textModifier)
                composerImpl.Y()
                if (composerImpl.O) {
                    composerImpl.m(nodeFactory)
                } else {
                    composerImpl.k0()
                }
                m0.q_2.R(setMeasurePolicy, textPolicy, composerImpl)
                m0.q_2.R(setLocals, textLocals, composerImpl)
                if (composerImpl.O || composerImpl.L() != textHash) {
                    p8.a_2.s(textHash, composerImpl, textHash, setCompositeKeyHash)
                }
                p8.a_2.w(composerImpl, textContent, composerImpl, noChanges, 2058660585)
                val name = info.name
                val textPrimary = colors.textPrimary
                val nameFontSize = n2.a0_2.B(14.5)
                val medium = g2.d0.p
                k0.v2_2.b(
                    name, null, textPrimary, nameFontSize, medium, null, 0L, null, 0L, 2, false, 1, 0, null,
                    composerImpl, 199680, 3120, 120786,
                )
                composerImpl.V(821536693)
                // A size of 0 or below shows no line. From 1,073,741,824 bytes up, the value is
                // shown in GB with one decimal: 1,610,612,736 bytes gives "1.5 GB". Below that,
                // bytes are divided by 1,048,576 with no decimal: 524,288,000 gives "500 MB", and
                // 1,073,741,823 rounds to "1024 MB". Locale.US keeps the dot as the decimal
                // separator.
                if (info.fileSizeBytes > 0L) {
                    val gigabytes = info.fileSizeBytes / 1.073741824E09
                    k0.v2_2.b(
                        if (gigabytes >= 1.0) {
                            String.format(Locale.US, "%.1f GB", gigabytes)
                        } else {
                            String.format(Locale.US, "%.0f MB", info.fileSizeBytes / 1.048576E06)
                        },
                        null, colors.textSecondary, n2.a0_2.C(12), null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        composerImpl, 3072, 0, 131058,
                    )
                }
                // These two calls match the text column and then the item row, in reverse of the
                // order in which they were opened.
                p8.a_2.x(composerImpl, false, false, true, false)
                p8.a_2.x(composerImpl, false, false, true, false)
                composerImpl.r(false)
            }
            // This call matches the list block. An empty model List still emits the block, just
            // with no rows.
            p8.a_2.x(composerImpl, false, false, true, false)

            // Save button.
            val saveSource = a0.h1_2.b(composerImpl, false, -1939525421)
            // The save button takes its interaction object the same way each row does, reusing the
            // value read unless it is the empty marker.
            val saveInteraction = (if (saveSource === empty) p8.a_2.r(composerImpl) else saveSource) as w.k_2
            composerImpl.r(false)
            val buttonCompanion = y0.m_2.Companion
            val saveScaled = ComposeKt.pressScale(
                androidx.compose.foundation.layout.d_2.g(
                    androidx.compose.foundation.layout.d_2.e(buttonCompanion, 1.0f),
                    48f,
                ),
                0.98f,
                saveInteraction,
            )
            val pillRadius = 999f
            val saveClipped = ComposeKt.clip(saveScaled, e0.e_2.a(pillRadius))
            // An empty selection, or more than three ids, swaps the background from danger to
            // surfaceVariant. For example, 0 or 4 ids give surfaceVariant and 2 ids give danger.
            if ((selected.value as Collection<*>).isEmpty() || (selected.value as Set<*>).size > 3) {
                danger = surfaceVariant
            }
            val saveFilled = androidx.compose.foundation.a_2.b(saveClipped, danger, rectangle)
            // Saving is allowed only for one to three selected models.
            val canSave = !(selected.value as Collection<*>).isEmpty() && (selected.value as Set<*>).size <= 3
            val saveRole = a0.h1_2.v(0, -1939524587, composerImpl)
            val viewModel = this.viewModel
            // The save action is rebuilt when any h or f result for viewModel, the selection,
            // navigator or context is true, or when L() returned empty; otherwise the stored
            // action is reused. selectedState is set to selected in both branches and later picks
            // the save text color.
            val saveChanged = composerImpl.h(viewModel) or composerImpl.f(selected) or composerImpl.h(navigator) or
                composerImpl.h(context)
            var save = composerImpl.L()
            val selectedState: m0.x2_2<*>
            if (!saveChanged && save !== empty) {
                selectedState = selected
            } else {
                save = SaveTrimmedModelsAction(viewModel, context, selected, navigator, itemState)
                selectedState = selected
                composerImpl.h0(save)
            }
            val onSave = save as Function0<*>
            composerImpl.r(false)
            // canSave goes in the slot where the row and upgrade a_2.d calls pass false. The final
            // argument here is 8, versus 12 in those calls.
            val saveClickable = androidx.compose.foundation.a_2.d(
                saveFilled, saveInteraction, null, canSave, saveRole, onSave, 8,
            )
            composerImpl.V(733328855)
            val savePolicy = x.m_2.c(center, false, composerImpl)
            composerImpl.V(-1323940314)
            val saveHash = composerImpl.P
            val saveLocals = composerImpl.n()
            val saveContent = r1.z0_2.h(saveClickable)
            composerImpl.Y()
            if (composerImpl.O) {
                composerImpl.m(nodeFactory)
            } else {
                composerImpl.k0()
            }
            m0.q_2.R(setMeasurePolicy, savePolicy, composerImpl)
            m0.q_2.R(setLocals, saveLocals, composerImpl)
            if (composerImpl.O || composerImpl.L() != saveHash) {
                p8.a_2.s(saveHash, composerImpl, saveHash, setCompositeKeyHash)
            }
            p8.a_2.w(composerImpl, saveContent, composerImpl, noChanges, 2058660585)
            val saveText = n2.q_2.t0(composerImpl, R.string.trim_models_save)
            val saveTextColor: Long
            // This applies the same one-to-three rule as canSave, through selectedState: a valid
            // selection uses e1.y_2.c and any other uses textSecondary.
            if (!(selectedState.value as Collection<*>).isEmpty() && (selectedState.value as Set<*>).size <= 3) {
                saveTextColor = e1.y_2.c
            } else {
                saveTextColor = colors.textSecondary
            }
            val saveFontSize = n2.a0_2.C(15)
            val semiBold = g2.d0.q
            k0.v2_2.b(
                saveText, null, saveTextColor, saveFontSize, semiBold, null, 0L, null, 0L, 0, false, 0, 0, null,
                composerImpl, 199680, 0, 131026,
            )
            // The save, upgrade and outer column blocks end with p8.a_2.x(false, true, false,
            // false). The row, list, item, check and text blocks use (false, false, true, false)
            // instead.
            p8.a_2.x(composerImpl, false, true, false, false)

            // Upgrade button.
            composerImpl.V(-1939523758)
            val upgradeSource = composerImpl.L()
            val upgradeInteraction = (if (upgradeSource === empty) p8.a_2.r(composerImpl) else upgradeSource) as w.k_2
            composerImpl.r(false)
            val upgradeFilled = a0.h1_2.u(
                pillRadius,
                ComposeKt.pressScale(
                    androidx.compose.foundation.layout.d_2.g(
                        androidx.compose.foundation.layout.d_2.e(buttonCompanion, 1.0f),
                        44f,
                    ),
                    0.98f,
                    upgradeInteraction,
                ),
                surfaceVariant,
                rectangle,
            )
            val upgradeRole = a0.h1_2.v(0, -1939523085, composerImpl)
            val onUpgrade = this.onUpgradeClick
            val upgradeChanged = composerImpl.h(onUpgrade)
            var upgrade = composerImpl.L()
            // CallbackInvoker(1, onUpgrade) is rebuilt only when h(onUpgrade) is true or L()
            // returned empty. Otherwise the stored wrapper is passed to a_2.d.
            if (upgradeChanged || upgrade === empty) {
                upgrade = CallbackInvoker(1, onUpgrade)
                composerImpl.h0(upgrade)
            }
            val onUpgradeAction = upgrade as Function0<*>
            composerImpl.r(false)
            val upgradeClickable = androidx.compose.foundation.a_2.d(
                upgradeFilled, upgradeInteraction, null, false, upgradeRole, onUpgradeAction, 12,
            )
            composerImpl.V(733328855)
            val upgradePolicy = x.m_2.c(center, false, composerImpl)
            composerImpl.V(-1323940314)
            val upgradeHash = composerImpl.P
            val upgradeLocals = composerImpl.n()
            val upgradeContent = r1.z0_2.h(upgradeClickable)
            composerImpl.Y()
            if (composerImpl.O) {
                composerImpl.m(nodeFactory)
            } else {
                composerImpl.k0()
            }
            m0.q_2.R(setMeasurePolicy, upgradePolicy, composerImpl)
            m0.q_2.R(setLocals, upgradeLocals, composerImpl)
            if (composerImpl.O || composerImpl.L() != upgradeHash) {
                p8.a_2.s(upgradeHash, composerImpl, upgradeHash, setCompositeKeyHash)
            }
            p8.a_2.w(composerImpl, upgradeContent, composerImpl, noChanges, 2058660585)
            k0.v2_2.b(
                n2.q_2.t0(composerImpl, R.string.model_limit_upgrade), null, colors.accent, n2.a0_2.B(14.5),
                semiBold, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 199680, 0, 131026,
            )
            // The first call matches the upgrade block and the second matches the outer column
            // opened at the top.
            p8.a_2.x(composerImpl, false, true, false, false)
            p8.a_2.x(composerImpl, false, true, false, false)
        }
        return Unit
    }
}
