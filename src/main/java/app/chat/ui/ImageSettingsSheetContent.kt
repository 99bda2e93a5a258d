package app.chat.ui

import actions.ClickAction
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.DiffusionModelPreset
import com.veldafen.ai.domain.model.ImageChatSettings
import common.SettingsComposableLambda
import composeutil.LayoutOutlines
import dropdown.Dropdowns
import font.FontWeights
import graphics.ColorFactory
import graphics.ColorValues
import graphics.SolidColorBrush
import interaction.MutableInteraction
import interactionsource.InteractionSources
import java.util.Locale
import keyhash.CompositeKeyHashes
import kotlin.jvm.internal.Lambda
import lambdas.ComposableLambdas
import layout.Arrangements
import layout.BoxPolicies
import layout.ColumnPolicies
import layout.RowScopeImpl
import layout.SheetScope
import material.MaterialText
import material.SwitchColorDefaults
import material.Switches
import measure.LayoutMaterializers
import node.NodeFactories
import resources.BorderModifiers
import app.lambdas.ComposeHelpers
import resources.TextUnits
import app.ai.tasks.Composer
import app.ai.tasks.ComposerImpl
import runtime.ComposerSentinels
import runtime.Compositions
import selector.SegmentedSelectors
import semantics.SemanticRole
import shapes.RoundedShapes
import style.LineHeightAlignments
import style.LineHeightStyling
import style.TextAlignment
import text.PlatformStyling
import text.TextStyling
import app.theme.AppUiColors
import ui.Alignments
import ui.UiModifier

/**
 * Content of the image settings sheet, invoked with the sheet's column scope.
 */
class ImageSettingsSheetContent(
    val colors: AppUiColors,
    val settings: ImageChatSettings,
    val onStepsChange: (Int) -> Unit,
    val onCfgScaleChange: (Float) -> Unit,
    val onDenoiseChange: (Float) -> Unit,
    val preset: DiffusionModelPreset,
    val shape: ClickAction,
    val selectedSamplerIndex: Int,
    val onSamplerChange: (Int) -> Unit,
    val onNegativePromptChange: (String) -> Unit,
    val onSampleMethodChange: (String) -> Unit,
    val onKarrasChange: (Boolean) -> Unit,
    val onSeedChange: (String) -> Unit,
    val onQualityChange: (Int) -> Unit,
    val onUpscalerChange: (String) -> Unit,
    val onAutoUpscaleChange: (Boolean) -> Unit
) : Lambda<Unit>(3), Function3<SheetScope, Composer, Int, Unit> {
    /**
     * Builds the whole sheet on every pass that is not skipped; the SheetScope argument is never
     * read, and changedFlags only feeds the skip test. The composer is cast to ComposerImpl and
     * that one instance drives every group, node and remembered value below, so the calls must
     * stay in this exact order: the composer matches groups and slots by their position on each
     * pass, and reordering them would mismatch remembered values.
     */
    override fun invoke(container: SheetScope, composer: Composer, changedFlags: Int) {
        // Skip recomposition when nothing changed
        if ((changedFlags and 0x11) == 16 && (composer as ComposerImpl).isSkipping()) {
            // Reached only when changedFlags masked with 0x11 equals exactly 16 (bit 0x10 set, bit
            // 0x01 clear) and the composer reports it is skipping. For example, flags 0x10 can
            // skip, while 0x11 or 0x00 always fall through to the full body. skipToGroupEnd leaves
            // the sheet emitted on the previous pass in place.
            composer.skipToGroupEnd()
        } else {
            val modifierCompanion = UiModifier.Companion
            // rootModifier is only handed to the materializer of the outer column node; each card
            // below builds its own chain from modifierCompanion instead of extending this value.
            val rootModifier = androidx.compose.foundation.layout.d_2.f(modifierCompanion)
            // spacing serves three roles: the gap between root children, the gap inside the aspect
            // and negative-prompt card columns, and the seed box corner. Changing it changes all
            // three.
            val spacing = 10f
            val rootArrangement = Arrangements.spacedBy(spacing)
            val composerImpl = composer as ComposerImpl
            // Opens the outermost group of the sheet; it is closed by the very last
            // endReplaceableGroup call, after the reset button.
            composerImpl.startReplaceableGroup(-483455358)
            val start = Alignments.start
            // Root children are stacked top to bottom, with spacing between each pair, and aligned
            // to Alignments.start.
            val rootPolicy = ColumnPolicies.columnMeasurePolicy(rootArrangement, start, composerImpl)
            composerImpl.startReplaceableGroup(-1323940314)
            // The key hash and local map are read before the node starts, so they describe this
            // position; both are applied to the node right after it is created or reused.
            val rootKeyHash = Compositions.currentCompositeKeyHash(composerImpl)
            val rootLocals = composerImpl.currentLocalMap()
            val rootFactory = NodeFactories.nodeConstructor()
            // The materializer is built from the modifier here but only runs once startContent is
            // called on the started node.
            val rootContent = LayoutMaterializers.materializerOf(rootModifier)
            // On the first pass isInserting is true and a new node is created from the factory; on
            // later passes useNode keeps the existing node. Every layout block below repeats this
            // pattern.
            composerImpl.startReusableNode()
            if (composerImpl.isInserting()) {
                composerImpl.createNode(rootFactory)
            } else {
                composerImpl.useNode()
            }
            // applyPolicyAndLocals returns the setter that CompositeKeyHashes.update uses next.
            // The hash is written only when inserting or when the remembered value differs from
            // rootKeyHash, so an unchanged position triggers no update.
            val rootHashSetter = LayoutOutlines.applyPolicyAndLocals(composerImpl, rootPolicy, composerImpl, rootLocals)
            if (composerImpl.isInserting() || composerImpl.rememberedValue() != rootKeyHash) {
                CompositeKeyHashes.update(rootKeyHash, composerImpl, rootKeyHash, rootHashSetter)
            }
            // startContent applies the materialized modifier; everything emitted until the
            // matching closing calls becomes a child of the root column.
            LayoutOutlines.startContent(composerImpl, rootContent, composerImpl, 0, 2058660585)

            // Aspect ratio card
            val aspectCardFullWidth = androidx.compose.foundation.layout.d_2.f(modifierCompanion)
            // cardCorner is the corner value for every card and row block below, so all card
            // backgrounds share one rounding.
            val cardCorner = 20f
            // The clip comes before the background call, so the cardBackground fill is cut to the
            // rounded outline.
            val aspectCardClipped = ModifierExtensions.clip(aspectCardFullWidth, RoundedShapes.rounded(cardCorner))
            val aspectCardBackground = androidx.compose.foundation.a_2.c(aspectCardClipped, colors.cardBackground)
            // horizontalPadding and verticalPadding pad most cards. The negative prompt card
            // passes only horizontalPadding, and verticalPadding also serves as that field's
            // corner value.
            val horizontalPadding = 16f
            val verticalPadding = 14f
            val aspectCardModifier = androidx.compose.foundation.layout.a_2.l(aspectCardBackground, horizontalPadding, verticalPadding)
            // The card column receives spacing and start, so the title and selector inside it get
            // the same gap and alignment as the root column.
            val aspectCardPolicy = LayoutOutlines.columnPolicy(spacing, composerImpl, -483455358, start, composerImpl)
            composerImpl.startReplaceableGroup(-1323940314)
            val aspectCardKeyHash = Compositions.currentCompositeKeyHash(composerImpl)
            val aspectCardLocals = composerImpl.currentLocalMap()
            val aspectCardFactory = NodeFactories.nodeConstructor()
            val aspectCardContent = LayoutMaterializers.materializerOf(aspectCardModifier)
            composerImpl.startReusableNode()
            if (composerImpl.isInserting()) {
                composerImpl.createNode(aspectCardFactory)
            } else {
                composerImpl.useNode()
            }
            val aspectCardHashSetter = LayoutOutlines.applyPolicyAndLocals(composerImpl, aspectCardPolicy, composerImpl, aspectCardLocals)
            if (composerImpl.isInserting() || composerImpl.rememberedValue() != aspectCardKeyHash) {
                CompositeKeyHashes.update(aspectCardKeyHash, composerImpl, aspectCardKeyHash, aspectCardHashSetter)
            }
            LayoutOutlines.startContent(composerImpl, aspectCardContent, composerImpl, 0, 2058660585)
            // The title is read from string resources through the composer; every row title below
            // is 14.5sp in colors.text with the label weight.
            val aspectRatioTitle = ComposeHelpers.stringResource(composerImpl, R.string.image_settings_aspect_ratio)
            val aspectTitleColor = colors.text
            val aspectTitleSize = TextUnits.sp(14.5)
            MaterialText.text(aspectRatioTitle, null, aspectTitleColor, aspectTitleSize, FontWeights.labelWeight(), null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 199680, 0, 131026)
            // Labels come from ImageSettingsDialog. The highlighted segment is chosen by
            // selectedSamplerIndex, not by any field of settings.
            val aspectRatioLabels = ImageSettingsDialog.aspectRatioLabels()
            // Group around the cached selection callback. The ForwardingCallback is rebuilt only
            // when changed(onSamplerChange) is true or the slot still holds the EMPTY sentinel,
            // and a rebuilt one is stored with updateRememberedValue; otherwise the instance from
            // the previous pass is reused.
            composerImpl.startReplaceableGroup(1729237757)
            val aspectRatioChanged = composerImpl.changed(onSamplerChange)
            var aspectRatioCallback = composerImpl.rememberedValue()
            // empty is the marker for a slot that was never written; every remember block below
            // compares against this same value.
            val empty = ComposerSentinels.EMPTY
            if (aspectRatioChanged || aspectRatioCallback === empty) {
                aspectRatioCallback = ForwardingCallback(0, onSamplerChange)
                composerImpl.updateRememberedValue(aspectRatioCallback)
            }
            // The remembered slot is typed Any?, so this cast is unchecked; the slot only ever
            // holds what this group stored, a ForwardingCallback over onSamplerChange.
            @Suppress("UNCHECKED_CAST")
            val onAspectRatioSelected = aspectRatioCallback as (Any?) -> Unit
            composerImpl.endReplaceableGroup()
            // A segment tap reaches onSamplerChange through the cached ForwardingCallback. The
            // labels, the index and the callback all come from outside settings.
            SegmentedSelectors.segmentedSelector(aspectRatioLabels, selectedSamplerIndex, onAspectRatioSelected, null, true, composerImpl, 24576, 8)
            // Closes, in reverse order, what this card opened: the content group, the node, the
            // key-hash group and the policy group. Every card and row block ends with these same
            // four calls, and dropping or adding one would shift every later group in the sheet.
            composerImpl.endReplaceableGroup()
            composerImpl.endNode()
            composerImpl.endReplaceableGroup()
            composerImpl.endReplaceableGroup()

            // Negative prompt card
            val negativeCardModifier = androidx.compose.foundation.layout.a_2.k(androidx.compose.foundation.a_2.c(ModifierExtensions.clip(androidx.compose.foundation.layout.d_2.f(modifierCompanion),
                    RoundedShapes.rounded(cardCorner)), colors.cardBackground), horizontalPadding)
            // Same column policy as the aspect card. The chain above passes horizontalPadding
            // alone to a_2.k, where the aspect card passes both paddings.
            val negativeCardPolicy = LayoutOutlines.columnPolicy(spacing, composerImpl, -483455358, start, composerImpl)
            composerImpl.startReplaceableGroup(-1323940314)
            val negativeCardKeyHash = Compositions.currentCompositeKeyHash(composerImpl)
            val negativeCardLocals = composerImpl.currentLocalMap()
            val negativeCardFactory = NodeFactories.nodeConstructor()
            val negativeCardContent = LayoutMaterializers.materializerOf(negativeCardModifier)
            composerImpl.startReusableNode()
            if (composerImpl.isInserting()) {
                composerImpl.createNode(negativeCardFactory)
            } else {
                composerImpl.useNode()
            }
            val negativeCardHashSetter = LayoutOutlines.applyPolicyAndLocals(composerImpl, negativeCardPolicy, composerImpl, negativeCardLocals)
            if (composerImpl.isInserting() || composerImpl.rememberedValue() != negativeCardKeyHash) {
                CompositeKeyHashes.update(negativeCardKeyHash, composerImpl, negativeCardKeyHash, negativeCardHashSetter)
            }
            LayoutOutlines.startContent(composerImpl, negativeCardContent, composerImpl, 0, 2058660585)
            // The title has the same size, color and weight as the other card titles.
            MaterialText.text(ComposeHelpers.stringResource(composerImpl, R.string.image_settings_negative_prompt), null, colors.text, TextUnits.sp(14.5),
                    FontWeights.labelWeight(), null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 199680, 0, 131026)
            // The input box is its own rounded block inside the card. It is clipped with corner
            // verticalPadding and filled with fieldBackground, then outlined with 1f of
            // colors.border on the same corner so the outline and the fill line up; 68f goes to
            // d_2.i with the full-width chain.
            val negativeFieldBordered = BorderModifiers.border(androidx.compose.foundation.a_2.c(ModifierExtensions.clip(androidx.compose.foundation.layout.d_2.i(androidx.compose.foundation.layout.d_2.f(modifierCompanion),
                    68f, 0.0f, 2), RoundedShapes.rounded(verticalPadding)), colors.fieldBackground), 1f, colors.border, RoundedShapes.rounded(verticalPadding))
            // innerPadding pads this field box. It is also the title spacing value in each row and
            // the seed box inset.
            val innerPadding = 12f
            val negativeFieldModifier = androidx.compose.foundation.layout.a_2.k(negativeFieldBordered, innerPadding)
            composerImpl.startReplaceableGroup(733328855)
            val topStart = Alignments.topStart
            // A box policy aligned to topStart; the same topStart value is reused for the quality
            // selector box.
            val negativeFieldPolicy = BoxPolicies.rememberBoxMeasurePolicy(topStart, false, composerImpl)
            composerImpl.startReplaceableGroup(-1323940314)
            val negativeFieldKeyHash = Compositions.currentCompositeKeyHash(composerImpl)
            val negativeFieldLocals = composerImpl.currentLocalMap()
            val negativeFieldFactory = NodeFactories.nodeConstructor()
            val negativeFieldContent = LayoutMaterializers.materializerOf(negativeFieldModifier)
            composerImpl.startReusableNode()
            if (composerImpl.isInserting()) {
                composerImpl.createNode(negativeFieldFactory)
            } else {
                composerImpl.useNode()
            }
            val negativeFieldHashSetter = LayoutOutlines.applyPolicyAndLocals(composerImpl, negativeFieldPolicy, composerImpl, negativeFieldLocals)
            if (composerImpl.isInserting() || composerImpl.rememberedValue() != negativeFieldKeyHash) {
                CompositeKeyHashes.update(negativeFieldKeyHash, composerImpl, negativeFieldKeyHash, negativeFieldHashSetter)
            }
            LayoutOutlines.startContent(composerImpl, negativeFieldContent, composerImpl, 0, 2058660585)
            // The field shows settings.negativePrompt as it is. Typing calls
            // onNegativePromptChange directly, with no remembered wrapper, so the text on screen
            // updates only when the caller supplies new settings.
            val negativePrompt = settings.negativePrompt
            val negativeTextColor = colors.text
            val negativeTextSize = TextUnits.sp(14)
            val negativePlatformStyle = PlatformStyling()
            val negativeLineAlignment = LineHeightAlignments.center()
            val negativeLineHeightStyle = LineHeightStyling(negativeLineAlignment, 17)
            // The seed field builds its own style with the same color, size and line-height parts.
            // The only cursor-related value here is colors.accent below, which the seed field also
            // uses.
            val negativeTextStyle = TextStyling(negativeTextColor, negativeTextSize, null, null, 0L, 0, 0L, negativePlatformStyle, negativeLineHeightStyle, 15204348)
            val negativeCursorColor = colors.accent
            // The cursor is painted with a SolidColorBrush of colors.accent.
            val negativeCursorBrush = SolidColorBrush(negativeCursorColor)
            val negativeInputModifier = androidx.compose.foundation.layout.d_2.f(modifierCompanion)
            // The placeholder is a SettingsComposableLambda over settings and colors, passed
            // through ComposableLambdas.rememberLambda with its own key. It is shown by the text
            // field in the placeholder slot.
            val negativePlaceholder = ComposableLambdas.rememberLambda(composerImpl, 484660075, SettingsComposableLambda(settings, 2, colors))
            BasicTextFields.basicTextField(negativePrompt, onNegativePromptChange, negativeInputModifier, false, negativeTextStyle, null, null, false, 0, 0, null, null, null, negativeCursorBrush, negativePlaceholder, composerImpl, 384,
                    196608, 16344)
            // Eight closing calls: the first four close the field box, and the next four close the
            // negative prompt card that contains it.
            composerImpl.endReplaceableGroup()
            composerImpl.endNode()
            composerImpl.endReplaceableGroup()
            composerImpl.endReplaceableGroup()
            composerImpl.endReplaceableGroup()
            composerImpl.endNode()
            composerImpl.endReplaceableGroup()
            composerImpl.endReplaceableGroup()

            // Sampling method row
            val samplingRowModifier = androidx.compose.foundation.layout.a_2.l(androidx.compose.foundation.a_2.c(ModifierExtensions.clip(androidx.compose.foundation.layout.d_2.f(modifierCompanion),
                    RoundedShapes.rounded(cardCorner)), colors.cardBackground), horizontalPadding, verticalPadding)
            // Row children are centered vertically, so a title and its control align on their
            // middles even when their heights differ.
            val centerVertically = Alignments.centerVertically
            // rowPolicy receives both group keys itself, so no explicit startReplaceableGroup
            // appears before this block, yet the same four closing calls still end it.
            val samplingRowPolicy = LayoutOutlines.rowPolicy(composerImpl, 693286680, centerVertically, composerImpl, -1323940314)
            val samplingRowKeyHash = Compositions.currentCompositeKeyHash(composerImpl)
            val samplingRowLocals = composerImpl.currentLocalMap()
            val samplingRowFactory = NodeFactories.nodeConstructor()
            val samplingRowContent = LayoutMaterializers.materializerOf(samplingRowModifier)
            composerImpl.startReusableNode()
            if (composerImpl.isInserting()) {
                composerImpl.createNode(samplingRowFactory)
            } else {
                composerImpl.useNode()
            }
            val samplingRowHashSetter = LayoutOutlines.applyPolicyAndLocals(composerImpl, samplingRowPolicy, composerImpl, samplingRowLocals)
            if (composerImpl.isInserting() || composerImpl.rememberedValue() != samplingRowKeyHash) {
                CompositeKeyHashes.update(samplingRowKeyHash, composerImpl, samplingRowKeyHash, samplingRowHashSetter)
            }
            LayoutOutlines.startContent(composerImpl, samplingRowContent, composerImpl, 0, 2058660585)
            val samplingTitle = ComposeHelpers.stringResource(composerImpl, R.string.image_settings_sampling_method)
            val samplingTitleColor = colors.text
            val samplingTitleSize = TextUnits.sp(14.5)
            val samplingTitleWeight = FontWeights.labelWeight()
            val rowScope = RowScopeImpl.INSTANCE
            // Weight 1.0f without fill gives the title all the width the control leaves, which
            // pushes the dropdown to the end of the row; a_2.o then adds innerPadding. Every later
            // row title uses this same chain.
            MaterialText.text(samplingTitle, androidx.compose.foundation.layout.a_2.o(rowScope.weight(modifierCompanion, 1.0f, false), 0.0f, 0.0f, innerPadding, 0.0f, 11),
                    samplingTitleColor, samplingTitleSize, samplingTitleWeight, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 199680, 0, 131024)
            // The dropdown shows the name of settings.sampleMethod. Picks go to
            // onSampleMethodChange through a remembered SampleMethodCallback, which is rebuilt
            // only when that lambda changes.
            val sampleMethodName = settings.sampleMethod.name
            val sampleMethods = ImageSettingsDialog.sampleMethods
            composerImpl.startReplaceableGroup(1729242173)
            val sampleMethodChanged = composerImpl.changed(onSampleMethodChange)
            var sampleMethodCallback = composerImpl.rememberedValue()
            if (sampleMethodChanged || sampleMethodCallback === empty) {
                sampleMethodCallback = SampleMethodCallback(onSampleMethodChange)
                composerImpl.updateRememberedValue(sampleMethodCallback)
            }
            @Suppress("UNCHECKED_CAST")
            val onSampleMethodSelected = sampleMethodCallback as (Any?) -> Unit
            composerImpl.endReplaceableGroup()
            Dropdowns.dropdownSelector(sampleMethodName, sampleMethods, onSampleMethodSelected, null, false, null, null, composerImpl, 0, 120)
            composerImpl.endReplaceableGroup()
            composerImpl.endNode()
            composerImpl.endReplaceableGroup()
            composerImpl.endReplaceableGroup()

            // Karras noise row
            val karrasRowModifier = androidx.compose.foundation.layout.a_2.l(androidx.compose.foundation.a_2.c(ModifierExtensions.clip(androidx.compose.foundation.layout.d_2.f(modifierCompanion),
                    RoundedShapes.rounded(cardCorner)), colors.cardBackground), horizontalPadding, verticalPadding)
            // Same row layout as the sampling row, with a switch in place of the dropdown.
            val karrasRowPolicy = LayoutOutlines.rowPolicy(composerImpl, 693286680, centerVertically, composerImpl, -1323940314)
            val karrasRowKeyHash = Compositions.currentCompositeKeyHash(composerImpl)
            val karrasRowLocals = composerImpl.currentLocalMap()
            val karrasRowFactory = NodeFactories.nodeConstructor()
            val karrasRowContent = LayoutMaterializers.materializerOf(karrasRowModifier)
            composerImpl.startReusableNode()
            if (composerImpl.isInserting()) {
                composerImpl.createNode(karrasRowFactory)
            } else {
                composerImpl.useNode()
            }
            val karrasRowHashSetter = LayoutOutlines.applyPolicyAndLocals(composerImpl, karrasRowPolicy, composerImpl, karrasRowLocals)
            if (composerImpl.isInserting() || composerImpl.rememberedValue() != karrasRowKeyHash) {
                CompositeKeyHashes.update(karrasRowKeyHash, composerImpl, karrasRowKeyHash, karrasRowHashSetter)
            }
            LayoutOutlines.startContent(composerImpl, karrasRowContent, composerImpl, 0, 2058660585)
            val karrasTitle = ComposeHelpers.stringResource(composerImpl, R.string.image_settings_karras_noise)
            val karrasTitleColor = colors.text
            val karrasTitleSize = TextUnits.sp(14.5)
            val karrasTitleWeight = FontWeights.labelWeight()
            MaterialText.text(karrasTitle, androidx.compose.foundation.layout.a_2.o(rowScope.weight(modifierCompanion, 1.0f, false), 0.0f, 0.0f, innerPadding, 0.0f, 11),
                    karrasTitleColor, karrasTitleSize, karrasTitleWeight, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 199680, 0, 131024)
            val karrasSchedule = settings.karrasSchedule
            // These switch colors are built again with identical arguments for the auto-upscale
            // switch, so both switches look the same. The arguments include colors.fieldBackground
            // and a transparent value alongside the fixed ARGB literal.
            val karrasSwitchColors = SwitchColorDefaults.colors(ColorValues.white(), ColorFactory.fromArgb(4281648985L), 0L, ColorValues.white(), colors.fieldBackground, ColorValues.transparent(), composerImpl, 65420)
            // The switch shows settings.karrasSchedule and reports toggles to onKarrasChange
            // directly, with no cached wrapper.
            Switches.switchControl(karrasSchedule, onKarrasChange, null, false, karrasSwitchColors, null, composerImpl, 0)
            composerImpl.endReplaceableGroup()
            composerImpl.endNode()
            composerImpl.endReplaceableGroup()
            composerImpl.endReplaceableGroup()

            // Inference steps slider
            val stepsTitle = ComposeHelpers.stringResource(composerImpl, R.string.image_settings_inference_steps)
            // The row works in Float over 1..50, so the Int step count is converted; for example,
            // steps = 20 gives a value of 20f and the label "20".
            val stepsValue = settings.steps.toFloat()
            val stepsRange = ComposeHelpers.floatRange(1.0f, 50.0f)
            val stepsText = settings.steps.toString()
            // onStepsChange takes Int, so both of the row's callbacks are ForwardingCallback
            // wrappers over it, each in its own remember group. The cfg and denoise rows instead
            // pass their Float lambda straight into the first callback slot.
            composerImpl.startReplaceableGroup(1813003685)
            val stepsChanged = composerImpl.changed(onStepsChange)
            var stepsCallback = composerImpl.rememberedValue()
            if (stepsChanged || stepsCallback === empty) {
                stepsCallback = ForwardingCallback(2, onStepsChange)
                composerImpl.updateRememberedValue(stepsCallback)
            }
            @Suppress("UNCHECKED_CAST")
            val stepsValueCallback = stepsCallback as (Any?) -> Unit
            composerImpl.endReplaceableGroup()
            // The second wrapper, for the row's edit callback, has its own group and slot, so it
            // is cached independently of the first one.
            composerImpl.startReplaceableGroup(1813003751)
            val stepsEditChanged = composerImpl.changed(onStepsChange)
            var stepsEditRemembered = composerImpl.rememberedValue()
            if (stepsEditChanged || stepsEditRemembered === empty) {
                stepsEditRemembered = ForwardingCallback(3, onStepsChange)
                composerImpl.updateRememberedValue(stepsEditRemembered)
            }
            @Suppress("UNCHECKED_CAST")
            val stepsEditCallback = stepsEditRemembered as (Any?) -> Unit
            composerImpl.endReplaceableGroup()
            // NumericSettingRow receives, in order, the title, current value, range, display text
            // and the two callbacks.
            ImageSettingsDialog.NumericSettingRow(stepsTitle, stepsValue, stepsRange, stepsText, stepsValueCallback, stepsEditCallback, composerImpl, 0)

            // CFG scale slider
            val cfgTitle = ComposeHelpers.stringResource(composerImpl, R.string.image_settings_cfg_scale)
            val cfgScale = settings.cfgScale
            // CFG scale spans 1..15 on the slider.
            val cfgRange = ComposeHelpers.floatRange(1.0f, 15.0f)
            // Whole values print with no decimals and other values with one; Locale.US keeps the
            // decimal point a dot whatever the device locale. For example, 7.0 gives "7" and 7.5
            // gives "7.5".
            val cfgText = if (settings.cfgScale % 1.0f == 0.0f) settings.cfgScale.toInt().toString()
                    else String.format(Locale.US, "%.1f", settings.cfgScale)
            composerImpl.startReplaceableGroup(1813004372)
            val cfgChanged = composerImpl.changed(onCfgScaleChange)
            var cfgRemembered = composerImpl.rememberedValue()
            if (cfgChanged || cfgRemembered === empty) {
                cfgRemembered = ForwardingCallback(4, onCfgScaleChange)
                composerImpl.updateRememberedValue(cfgRemembered)
            }
            @Suppress("UNCHECKED_CAST")
            val cfgEditCallback = cfgRemembered as (Any?) -> Unit
            composerImpl.endReplaceableGroup()
            // onCfgScaleChange is passed unchanged as the value callback; only the edit callback
            // is wrapped and remembered.
            ImageSettingsDialog.NumericSettingRow(cfgTitle, cfgScale, cfgRange, cfgText, onCfgScaleChange, cfgEditCallback, composerImpl, 0)

            // Denoise strength slider
            val denoiseTitle = ComposeHelpers.stringResource(composerImpl, R.string.image_settings_denoise_strength)
            val denoiseStrength = settings.denoiseStrength
            // Denoise spans 0..1 and is labeled with two decimals: 0.5 shows "0.50" and 0.75 shows
            // "0.75".
            val denoiseRange = ComposeHelpers.floatRange(0.0f, 1.0f)
            val denoiseText = String.format(Locale.US, "%.2f", settings.denoiseStrength)
            composerImpl.startReplaceableGroup(1813004959)
            val denoiseChanged = composerImpl.changed(onDenoiseChange)
            var denoiseRemembered = composerImpl.rememberedValue()
            if (denoiseChanged || denoiseRemembered === empty) {
                denoiseRemembered = ForwardingCallback(5, onDenoiseChange)
                composerImpl.updateRememberedValue(denoiseRemembered)
            }
            @Suppress("UNCHECKED_CAST")
            val denoiseEditCallback = denoiseRemembered as (Any?) -> Unit
            composerImpl.endReplaceableGroup()
            // Same arrangement as the CFG row: the raw lambda first, then the remembered wrapper.
            ImageSettingsDialog.NumericSettingRow(denoiseTitle, denoiseStrength, denoiseRange, denoiseText, onDenoiseChange, denoiseEditCallback, composerImpl, 0)

            // Seed row
            val seedRowModifier = androidx.compose.foundation.layout.a_2.l(androidx.compose.foundation.a_2.c(ModifierExtensions.clip(androidx.compose.foundation.layout.d_2.f(modifierCompanion),
                    RoundedShapes.rounded(cardCorner)), colors.cardBackground), horizontalPadding, verticalPadding)
            // The seed row: a title on the weighted side and a fixed-size input box on the other.
            val seedRowPolicy = LayoutOutlines.rowPolicy(composerImpl, 693286680, centerVertically, composerImpl, -1323940314)
            val seedRowKeyHash = Compositions.currentCompositeKeyHash(composerImpl)
            val seedRowLocals = composerImpl.currentLocalMap()
            val seedRowFactory = NodeFactories.nodeConstructor()
            val seedRowContent = LayoutMaterializers.materializerOf(seedRowModifier)
            composerImpl.startReusableNode()
            if (composerImpl.isInserting()) {
                composerImpl.createNode(seedRowFactory)
            } else {
                composerImpl.useNode()
            }
            val seedRowHashSetter = LayoutOutlines.applyPolicyAndLocals(composerImpl, seedRowPolicy, composerImpl, seedRowLocals)
            if (composerImpl.isInserting() || composerImpl.rememberedValue() != seedRowKeyHash) {
                CompositeKeyHashes.update(seedRowKeyHash, composerImpl, seedRowKeyHash, seedRowHashSetter)
            }
            LayoutOutlines.startContent(composerImpl, seedRowContent, composerImpl, 0, 2058660585)
            val seedTitle = ComposeHelpers.stringResource(composerImpl, R.string.image_settings_seed)
            val seedTitleColor = colors.text
            val seedTitleSize = TextUnits.sp(14.5)
            val seedTitleWeight = FontWeights.labelWeight()
            MaterialText.text(seedTitle, androidx.compose.foundation.layout.a_2.o(rowScope.weight(modifierCompanion, 1.0f, false), 0.0f, 0.0f, innerPadding, 0.0f, 11),
                    seedTitleColor, seedTitleSize, seedTitleWeight, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 199680, 0, 131024)
            // The seed box chain passes 140f to d_2.p and 38f to d_2.g, clips with corner spacing,
            // fills with fieldBackground, and then passes innerPadding to a_2.m.
            val seedBoxModifier = androidx.compose.foundation.layout.a_2.m(androidx.compose.foundation.a_2.c(ModifierExtensions.clip(androidx.compose.foundation.layout.d_2.g(androidx.compose.foundation.layout.d_2.p(modifierCompanion,
                    140f), 38f), RoundedShapes.rounded(spacing)), colors.fieldBackground), innerPadding, 0.0f, 2)
            composerImpl.startReplaceableGroup(733328855)
            // centerStart places both the random label and the text field against the start edge,
            // centered vertically in the box.
            val seedBoxPolicy = BoxPolicies.rememberBoxMeasurePolicy(Alignments.centerStart, false, composerImpl)
            composerImpl.startReplaceableGroup(-1323940314)
            val seedBoxKeyHash = Compositions.currentCompositeKeyHash(composerImpl)
            val seedBoxLocals = composerImpl.currentLocalMap()
            val seedBoxFactory = NodeFactories.nodeConstructor()
            val seedBoxContent = LayoutMaterializers.materializerOf(seedBoxModifier)
            composerImpl.startReusableNode()
            if (composerImpl.isInserting()) {
                composerImpl.createNode(seedBoxFactory)
            } else {
                composerImpl.useNode()
            }
            val seedBoxHashSetter = LayoutOutlines.applyPolicyAndLocals(composerImpl, seedBoxPolicy, composerImpl, seedBoxLocals)
            if (composerImpl.isInserting() || composerImpl.rememberedValue() != seedBoxKeyHash) {
                CompositeKeyHashes.update(seedBoxKeyHash, composerImpl, seedBoxKeyHash, seedBoxHashSetter)
            }
            LayoutOutlines.startContent(composerImpl, seedBoxContent, composerImpl, 0, 2058660585)
            // A negative seed means random and is shown as an empty field
            val seedText: String
            // For example, seed 42 gives "42" and seed 0 gives "0", because the test is >= 0,
            // while seed -1 gives an empty string.
            if (settings.seed >= 0L) {
                seedText = settings.seed.toString()
            } else {
                seedText = ""
            }
            // The random label sits in its own group, so it can appear or disappear without
            // shifting later slots. It is emitted before the text field, so both share the box and
            // the field is placed after it.
            composerImpl.startReplaceableGroup(2005072682)
            // The label shows only while seedText is empty, which here happens only for a negative
            // seed.
            if (seedText.length == 0) {
                val randomLabel = ComposeHelpers.stringResource(composerImpl, R.string.image_settings_random)
                val randomColor = colors.text3
                val randomSize = TextUnits.sp(14)
                MaterialText.text(randomLabel, androidx.compose.foundation.layout.d_2.f(modifierCompanion), randomColor, randomSize, null, null, 0L, TextAlignment.of(6), 0L, 0,
                        false, 0, 0, null, composerImpl, 3120, 0, 130544)
            }
            composerImpl.endReplaceableGroup()
            val seedTextColor = colors.text
            val seedTextSize = TextUnits.sp(14)
            val seedPlatformStyle = PlatformStyling()
            val seedLineAlignment = LineHeightAlignments.center()
            val seedLineHeightStyle = LineHeightStyling(seedLineAlignment, 17)
            val seedTextStyle = TextStyling(seedTextColor, seedTextSize, null, null, 0L, 6, 0L, seedPlatformStyle, seedLineHeightStyle, 15171580)
            // seedKeyboard is passed in the keyboard slot of the text field, where the negative
            // prompt field passes null.
            val seedKeyboard = KeyboardConfig(3, 0, 27, false)
            val seedCursorColor = colors.accent
            val seedCursorBrush = SolidColorBrush(seedCursorColor)
            val seedInputModifier = androidx.compose.foundation.layout.d_2.f(modifierCompanion)
            // Typed text reaches onSeedChange as a String through a remembered ForwardingCallback.
            // Nothing in this class converts it into the Long settings.seed; the field shows only
            // what settings.seed holds on the next pass.
            composerImpl.startReplaceableGroup(2005073230)
            val seedChanged = composerImpl.changed(onSeedChange)
            var seedRemembered = composerImpl.rememberedValue()
            if (seedChanged || seedRemembered === empty) {
                seedRemembered = ForwardingCallback(6, onSeedChange)
                composerImpl.updateRememberedValue(seedRemembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onSeedInput = seedRemembered as (Any?) -> Unit
            composerImpl.endReplaceableGroup()
            // The decoration box is the shared ImageSettingsSingletons.seedDecorationBox rather
            // than a lambda built on each pass.
            BasicTextFields.basicTextField(seedText, onSeedInput, seedInputModifier, false, seedTextStyle, seedKeyboard, null, false, 0, 0, null, null, null, seedCursorBrush, ImageSettingsSingletons.seedDecorationBox, composerImpl,
                    1573248, 196608, 16280)
            // Eight closing calls: four for the seed box, then four for the seed row.
            composerImpl.endReplaceableGroup()
            composerImpl.endNode()
            composerImpl.endReplaceableGroup()
            composerImpl.endReplaceableGroup()
            composerImpl.endReplaceableGroup()
            composerImpl.endNode()
            composerImpl.endReplaceableGroup()
            composerImpl.endReplaceableGroup()

            // Quality row, only for presets that run on the CPU
            composerImpl.startReplaceableGroup(1813008387)
            // The quality row is emitted only when preset.runOnCpu is true; otherwise no quality
            // control appears.
            if (preset.runOnCpu) {
                val qualityRowModifier = androidx.compose.foundation.layout.a_2.l(androidx.compose.foundation.a_2.c(ModifierExtensions.clip(androidx.compose.foundation.layout.d_2.f(modifierCompanion),
                        RoundedShapes.rounded(cardCorner)), colors.cardBackground), horizontalPadding, verticalPadding)
                val qualityRowPolicy = LayoutOutlines.rowPolicy(composerImpl, 693286680, centerVertically, composerImpl, -1323940314)
                val qualityRowKeyHash = Compositions.currentCompositeKeyHash(composerImpl)
                val qualityRowLocals = composerImpl.currentLocalMap()
                val qualityRowFactory = NodeFactories.nodeConstructor()
                val qualityRowContent = LayoutMaterializers.materializerOf(qualityRowModifier)
                composerImpl.startReusableNode()
                if (composerImpl.isInserting()) {
                    composerImpl.createNode(qualityRowFactory)
                } else {
                    composerImpl.useNode()
                }
                val qualityRowHashSetter = LayoutOutlines.applyPolicyAndLocals(composerImpl, qualityRowPolicy, composerImpl, qualityRowLocals)
                if (composerImpl.isInserting() || composerImpl.rememberedValue() != qualityRowKeyHash) {
                    CompositeKeyHashes.update(qualityRowKeyHash, composerImpl, qualityRowKeyHash, qualityRowHashSetter)
                }
                LayoutOutlines.startContent(composerImpl, qualityRowContent, composerImpl, 0, 2058660585)
                val qualityTitle = ComposeHelpers.stringResource(composerImpl, R.string.image_settings_quality_label)
                val qualityTitleColor = colors.text
                val qualityTitleSize = TextUnits.sp(14.5)
                val qualityTitleWeight = FontWeights.labelWeight()
                MaterialText.text(qualityTitle,
                        androidx.compose.foundation.layout.a_2.o(rowScope.weight(modifierCompanion, 1.0f, false), 0.0f, 0.0f, innerPadding, 0.0f, 11), qualityTitleColor,
                        qualityTitleSize, qualityTitleWeight, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 199680, 0, 131024)
                // The selector box is sized through d_2.p with 156f and uses the topStart box
                // policy.
                val qualityBoxModifier = androidx.compose.foundation.layout.d_2.p(modifierCompanion, 156f)
                composerImpl.startReplaceableGroup(733328855)
                val qualityBoxPolicy = BoxPolicies.rememberBoxMeasurePolicy(topStart, false, composerImpl)
                composerImpl.startReplaceableGroup(-1323940314)
                val qualityBoxKeyHash = Compositions.currentCompositeKeyHash(composerImpl)
                val qualityBoxLocals = composerImpl.currentLocalMap()
                val qualityBoxFactory = NodeFactories.nodeConstructor()
                val qualityBoxContent = LayoutMaterializers.materializerOf(qualityBoxModifier)
                composerImpl.startReusableNode()
                if (composerImpl.isInserting()) {
                    composerImpl.createNode(qualityBoxFactory)
                } else {
                    composerImpl.useNode()
                }
                val qualityBoxHashSetter = LayoutOutlines.applyPolicyAndLocals(composerImpl, qualityBoxPolicy, composerImpl, qualityBoxLocals)
                if (composerImpl.isInserting() || composerImpl.rememberedValue() != qualityBoxKeyHash) {
                    CompositeKeyHashes.update(qualityBoxKeyHash, composerImpl, qualityBoxKeyHash, qualityBoxHashSetter)
                }
                LayoutOutlines.startContent(composerImpl, qualityBoxContent, composerImpl, 0, 2058660585)
                // The labels are fixed strings, and the index mapping below relies on this exact
                // order.
                val qualityLabels = listOf("512px", "384px", "256px")
                val cpuResolution = settings.cpuResolution
                // 384 -> index 1, 512 -> index 0, anything else -> index 2
                val qualityIndex = if (cpuResolution != 384) (if (cpuResolution != 512) 2 else 0) else 1
                // The remembered wrapper over onQualityChange is rebuilt only when that lambda
                // changes. A value outside 384 and 512, such as 768 or 0, falls to index 2, so the
                // "256px" segment shows as selected; what the wrapper forwards on a tap is decided
                // inside ForwardingCallback.
                composerImpl.startReplaceableGroup(2005076008)
                val qualityChanged = composerImpl.changed(onQualityChange)
                var qualityRemembered = composerImpl.rememberedValue()
                if (qualityChanged || qualityRemembered === empty) {
                    qualityRemembered = ForwardingCallback(1, onQualityChange)
                    composerImpl.updateRememberedValue(qualityRemembered)
                }
                @Suppress("UNCHECKED_CAST")
                val onQualitySelected = qualityRemembered as (Any?) -> Unit
                composerImpl.endReplaceableGroup()
                SegmentedSelectors.segmentedSelector(qualityLabels, qualityIndex, onQualitySelected, null, true, composerImpl, 24582, 8)
                // Eight closing calls: four for the selector box, then four for the quality row.
                composerImpl.endReplaceableGroup()
                composerImpl.endNode()
                composerImpl.endReplaceableGroup()
                composerImpl.endReplaceableGroup()
                composerImpl.endReplaceableGroup()
                composerImpl.endNode()
                composerImpl.endReplaceableGroup()
                composerImpl.endReplaceableGroup()
            }
            // Closes the conditional group on both paths, whether or not the row was emitted.
            composerImpl.endReplaceableGroup()

            // Upscaler model row
            val upscalerRowModifier = androidx.compose.foundation.layout.a_2.l(androidx.compose.foundation.a_2.c(ModifierExtensions.clip(androidx.compose.foundation.layout.d_2.f(modifierCompanion),
                    RoundedShapes.rounded(cardCorner)), colors.cardBackground), horizontalPadding, verticalPadding)
            val upscalerRowPolicy = LayoutOutlines.rowPolicy(composerImpl, 693286680, centerVertically, composerImpl, -1323940314)
            val upscalerRowKeyHash = Compositions.currentCompositeKeyHash(composerImpl)
            val upscalerRowLocals = composerImpl.currentLocalMap()
            val upscalerRowFactory = NodeFactories.nodeConstructor()
            val upscalerRowContent = LayoutMaterializers.materializerOf(upscalerRowModifier)
            composerImpl.startReusableNode()
            if (composerImpl.isInserting()) {
                composerImpl.createNode(upscalerRowFactory)
            } else {
                composerImpl.useNode()
            }
            val upscalerRowHashSetter = LayoutOutlines.applyPolicyAndLocals(composerImpl, upscalerRowPolicy, composerImpl, upscalerRowLocals)
            if (composerImpl.isInserting() || composerImpl.rememberedValue() != upscalerRowKeyHash) {
                CompositeKeyHashes.update(upscalerRowKeyHash, composerImpl, upscalerRowKeyHash, upscalerRowHashSetter)
            }
            LayoutOutlines.startContent(composerImpl, upscalerRowContent, composerImpl, 0, 2058660585)
            // The title uses the same weighted chain as the other rows, so the dropdown is pushed
            // to the end.
            val upscalerTitle = ComposeHelpers.stringResource(composerImpl, R.string.image_settings_upscaler_model)
            val upscalerTitleColor = colors.text
            val upscalerTitleSize = TextUnits.sp(14.5)
            val upscalerTitleWeight = FontWeights.labelWeight()
            MaterialText.text(upscalerTitle, androidx.compose.foundation.layout.a_2.o(rowScope.weight(modifierCompanion, 1.0f, false), 0.0f, 0.0f, innerPadding, 0.0f, 11),
                    upscalerTitleColor, upscalerTitleSize, upscalerTitleWeight, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 199680, 0, 131024)
            // The dropdown shows settings.upscalerId among ImageSettingsDialog.upscalerIds and
            // passes onUpscalerChange directly, unlike the sampling dropdown's remembered wrapper.
            Dropdowns.dropdownSelector(settings.upscalerId, ImageSettingsDialog.upscalerIds, onUpscalerChange, null, false, null, null, composerImpl, 0, 120)
            composerImpl.endReplaceableGroup()
            composerImpl.endNode()
            composerImpl.endReplaceableGroup()
            composerImpl.endReplaceableGroup()

            // Auto upscale row
            val autoUpscaleRowModifier = androidx.compose.foundation.layout.a_2.l(androidx.compose.foundation.a_2.c(ModifierExtensions.clip(androidx.compose.foundation.layout.d_2.f(modifierCompanion),
                    RoundedShapes.rounded(cardCorner)), colors.cardBackground), horizontalPadding, verticalPadding)
            val autoUpscaleRowPolicy = LayoutOutlines.rowPolicy(composerImpl, 693286680, centerVertically, composerImpl, -1323940314)
            val autoUpscaleRowKeyHash = Compositions.currentCompositeKeyHash(composerImpl)
            val autoUpscaleRowLocals = composerImpl.currentLocalMap()
            val autoUpscaleRowFactory = NodeFactories.nodeConstructor()
            val autoUpscaleRowContent = LayoutMaterializers.materializerOf(autoUpscaleRowModifier)
            composerImpl.startReusableNode()
            if (composerImpl.isInserting()) {
                composerImpl.createNode(autoUpscaleRowFactory)
            } else {
                composerImpl.useNode()
            }
            val autoUpscaleRowHashSetter = LayoutOutlines.applyPolicyAndLocals(composerImpl, autoUpscaleRowPolicy, composerImpl, autoUpscaleRowLocals)
            if (composerImpl.isInserting() || composerImpl.rememberedValue() != autoUpscaleRowKeyHash) {
                CompositeKeyHashes.update(autoUpscaleRowKeyHash, composerImpl, autoUpscaleRowKeyHash, autoUpscaleRowHashSetter)
            }
            LayoutOutlines.startContent(composerImpl, autoUpscaleRowContent, composerImpl, 0, 2058660585)
            val autoUpscaleTitle = ComposeHelpers.stringResource(composerImpl, R.string.image_settings_auto_upscale_label)
            val autoUpscaleTitleColor = colors.text
            val autoUpscaleTitleSize = TextUnits.sp(14.5)
            val autoUpscaleTitleWeight = FontWeights.labelWeight()
            MaterialText.text(autoUpscaleTitle, androidx.compose.foundation.layout.a_2.o(rowScope.weight(modifierCompanion, 1.0f, false), 0.0f, 0.0f, innerPadding, 0.0f, 11),
                    autoUpscaleTitleColor, autoUpscaleTitleSize, autoUpscaleTitleWeight, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 199680, 0, 131024)
            // The switch reflects settings.autoUpscale and reports toggles straight to
            // onAutoUpscaleChange.
            val autoUpscale = settings.autoUpscale
            val autoUpscaleSwitchColors = SwitchColorDefaults.colors(ColorValues.white(), ColorFactory.fromArgb(4281648985L), 0L, ColorValues.white(), colors.fieldBackground, ColorValues.transparent(), composerImpl, 65420)
            Switches.switchControl(autoUpscale, onAutoUpscaleChange, null, false, autoUpscaleSwitchColors, null, composerImpl, 0)
            composerImpl.endReplaceableGroup()
            composerImpl.endNode()
            composerImpl.endReplaceableGroup()
            composerImpl.endReplaceableGroup()

            // Reset button
            composerImpl.startReplaceableGroup(1813012867)
            // The interaction source is created once and kept for this position. There is no
            // changed() key, so only an EMPTY slot triggers creation.
            var interactionRemembered = composerImpl.rememberedValue()
            if (interactionRemembered === empty) {
                interactionRemembered = InteractionSources.create()
                composerImpl.updateRememberedValue(interactionRemembered)
            }
            // One source feeds both scaleOnPress and the click modifier, so the same press that
            // runs the action also scales the button to 0.97.
            val interactionSource = interactionRemembered as MutableInteraction
            composerImpl.endReplaceableGroup()
            // Height 48f goes through d_2.g and 4f through a_2.o; then come scaleOnPress at 0.97f,
            // a clip with corner 999f and a fieldBackground fill.
            val resetBackground = androidx.compose.foundation.a_2.c(ModifierExtensions.clip(ModifierExtensions.scaleOnPress(androidx.compose.foundation.layout.a_2.o(androidx.compose.foundation.layout.d_2.g(androidx.compose.foundation.layout.d_2.f(modifierCompanion),
                    48f), 0.0f, 4f, 0.0f, 0.0f, 13), 0.97f, interactionSource), RoundedShapes.rounded(999f)), colors.fieldBackground)
            // The `shape` ClickAction is passed here together with the interaction source and
            // SemanticRole.of(0); this is the only place it is used.
            val resetModifier = androidx.compose.foundation.a_2.d(resetBackground, interactionSource, null, false, SemanticRole.of(0), shape, 12)
            composerImpl.startReplaceableGroup(733328855)
            // The label is centered inside the button box.
            val resetBoxPolicy = BoxPolicies.rememberBoxMeasurePolicy(Alignments.center, false, composerImpl)
            composerImpl.startReplaceableGroup(-1323940314)
            val resetBoxKeyHash = Compositions.currentCompositeKeyHash(composerImpl)
            val resetBoxLocals = composerImpl.currentLocalMap()
            val resetBoxFactory = NodeFactories.nodeConstructor()
            val resetBoxContent = LayoutMaterializers.materializerOf(resetModifier)
            composerImpl.startReusableNode()
            if (composerImpl.isInserting()) {
                composerImpl.createNode(resetBoxFactory)
            } else {
                composerImpl.useNode()
            }
            val resetBoxHashSetter = LayoutOutlines.applyPolicyAndLocals(composerImpl, resetBoxPolicy, composerImpl, resetBoxLocals)
            if (composerImpl.isInserting() || composerImpl.rememberedValue() != resetBoxKeyHash) {
                CompositeKeyHashes.update(resetBoxKeyHash, composerImpl, resetBoxKeyHash, resetBoxHashSetter)
            }
            LayoutOutlines.startContent(composerImpl, resetBoxContent, composerImpl, 0, 2058660585)
            // The button label is 16sp in colors.buttonText, larger than the 14.5sp row titles.
            MaterialText.text(ComposeHelpers.stringResource(composerImpl, R.string.btn_reset), null, colors.buttonText, TextUnits.sp(16), FontWeights.labelWeight(), null, 0L, null, 0L,
                    0, false, 0, 0, null, composerImpl, 199680, 0, 131026)
            // The last eight closing calls: four close the reset box, and four close the root
            // column opened at the start of invoke.
            composerImpl.endReplaceableGroup()
            composerImpl.endNode()
            composerImpl.endReplaceableGroup()
            composerImpl.endReplaceableGroup()
            composerImpl.endReplaceableGroup()
            composerImpl.endNode()
            composerImpl.endReplaceableGroup()
            composerImpl.endReplaceableGroup()
        }
    }
}
