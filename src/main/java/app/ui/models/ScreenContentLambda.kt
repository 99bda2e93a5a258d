/*
 * Holds up to six captured arguments plus Compose changed flags, and replays one composable call
 * with them when invoked as (Composer, Int). Each secondary constructor stores its arguments in a
 * fixed slot order and sets a kind. invoke casts the slots back into the order the target expects,
 * so slot order and cast order must change together. Most kinds pass
 * updateChangedFlags(changedFlags or 1), kind 2 may skip, and other kinds render the captured
 * ComposableBlock.
 */
package app.ui.models

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.chat.ui.ExternalLinkOpener
import app.compose.state.ListScrollState
import app.compose.state.ListStateHolder
import app.compose.state.ScreenContentHost
import app.settings.SubscriptionUiState
import app.ui.compose.ComposableBlock
import app.ui.gesture.DragHitTester
import app.ui.images.ImageScaler
import app.ui.layout.Alignment
import app.ui.layout.Spacing
import app.ui.units.DpValue
import app.ui.utils.ColorUtils
import com.veldafen.ai.domain.model.Notebook
import com.veldafen.ai.domain.model.SubscriptionTier
import com.veldafen.ai.presentation.settings.SubscriptionViewModel

// Re-invokes a composable with the captured arguments; kind selects which one.
class ScreenContentLambda(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
    private val sixth: Any?,
    private val changedFlags: Int,
    private val kind: Int,
) : Function2<Any?, Any?, Unit> {

    /**
     * Kind 2 keeps the parameter order except that changedFlags moves last. invoke then hands
     * changedFlags unchanged to ScreenContentHost.Content as its first argument.
     */
    constructor(
        changedFlags: Int,
        content: Function2<Any?, Any?, Unit>,
        block: ComposableBlock,
        secondContent: Function2<Any?, Any?, Unit>,
        thirdContent: Function2<Any?, Any?, Unit>,
        listState: ListStateHolder,
        fourthContent: Function2<Any?, Any?, Unit>,
    ) : this(content, block, secondContent, thirdContent, listState, fourthContent, changedFlags, 2)

    /**
     * Kind 1 stores size in the fifth slot, after the three actions, while hitTest takes it
     * second, so invoke reads fifth for it.
     */
    constructor(
        notebook: Notebook,
        size: DpValue,
        firstAction: () -> Unit,
        secondAction: () -> Unit,
        thirdAction: () -> Unit,
        modifier: Modifier,
        changedFlags: Int,
    ) : this(notebook, firstAction, secondAction, thirdAction, size, modifier, changedFlags, 1)

    /**
     * Kind 3 puts onBack in the second slot and shifts tier, onTierSelected and viewModel right by
     * one. invoke reorders them back for SubscriptionScreen.
     */
    constructor(
        uiState: SubscriptionUiState,
        tier: SubscriptionTier,
        onTierSelected: Function1<Any?, Unit>,
        viewModel: SubscriptionViewModel,
        onBack: () -> Unit,
        onOpenLink: Function1<Any?, Unit>,
        changedFlags: Int,
    ) : this(uiState, onBack, tier, onTierSelected, viewModel, onOpenLink, changedFlags, 3)

    /**
     * Kind 4 moves modifier to the sixth slot and shifts alignment, spacing and block up. scale
     * still receives modifier third.
     */
    constructor(
        scrollState: ListScrollState,
        onItem: Function1<Any?, Unit>,
        modifier: Modifier,
        alignment: Alignment,
        spacing: Spacing,
        block: ComposableBlock,
        changedFlags: Int,
    ) : this(scrollState, onItem, alignment, spacing, block, modifier, changedFlags, 4)

    override fun invoke(p1: Any?, p2: Any?) {
        // The first argument must be the Composer, and only kind 2 reads the second.
        val composer = p1 as Composer
        // A kind outside 0 to 4 reads first as a ComposableBlock with Float and ColorUtils slots.
        // It applies or 1 after updateChangedFlags rather than before.
        when (kind) {
            // Kind 0 has no secondary constructor, so its slots must be filled through the primary
            // constructor in the order these casts read them.
            0 -> modelCard(
                first as ImageModelItemState,
                second as () -> Unit,
                third as () -> Unit,
                fourth as () -> Unit,
                fifth as () -> Unit,
                sixth as Modifier,
                composer,
                updateChangedFlags(changedFlags or 1),
            )
            1 -> DragHitTester.hitTest(
                first as Notebook,
                fifth as DpValue,
                second as () -> Unit,
                third as () -> Unit,
                fourth as () -> Unit,
                sixth as Modifier,
                composer,
                updateChangedFlags(changedFlags or 1),
            )
            // For example, p2 = 6 gives 6 and 3 = 2, so the group is skipped when
            // composer.skipping is true. p2 = 7 gives 3, so the content is composed.
            2 -> {
                // Skip when nothing changed and the composer allows skipping.
                if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    // Skipping to the group end keeps the composer's group structure balanced
                    // without emitting content.
                    composer.skipToGroupEnd()
                } else {
                    // Here 0 is passed as the call's own changed flags, while the captured
                    // changedFlags travels as the first argument.
                    ScreenContentHost.Content(
                        changedFlags,
                        first as Function2<Any?, Any?, Unit>,
                        second as ComposableBlock,
                        third as Function2<Any?, Any?, Unit>,
                        fourth as Function2<Any?, Any?, Unit>,
                        fifth as ListStateHolder,
                        sixth as Function2<Any?, Any?, Unit>,
                        composer,
                        0,
                    )
                }
            }
            3 -> ExternalLinkOpener.SubscriptionScreen(
                first as SubscriptionUiState,
                third as SubscriptionTier,
                fourth as Function1<Any?, Unit>,
                fifth as SubscriptionViewModel,
                second as () -> Unit,
                sixth as Function1<Any?, Unit>,
                composer,
                updateChangedFlags(changedFlags or 1),
            )
            // As with the other kinds, a wrong slot type fails with ClassCastException here at
            // invoke, not when the lambda is constructed.
            4 -> ImageScaler.scale(
                first as ListScrollState,
                second as Function1<Any?, Unit>,
                sixth as Modifier,
                third as Alignment,
                fourth as Spacing,
                fifth as ComposableBlock,
                composer,
                updateChangedFlags(changedFlags or 1),
            )
            else -> (first as ComposableBlock).render(
                second as Float,
                third as ColorUtils,
                fourth as ColorUtils,
                fifth as Float,
                sixth as Float,
                composer,
                updateChangedFlags(changedFlags) or 1,
            )
        }
    }
}
