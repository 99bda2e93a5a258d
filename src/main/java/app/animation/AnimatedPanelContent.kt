package app.animation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rememberBoxMeasurePolicy
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composer
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.modifierMaterializerOf
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.compose.state.TextComposables
import app.theme.AppMotion
import app.theme.AppUiColors

/**
 * Content of an AnimatedVisibility. It draws a full-screen scrim that handles taps, with a sheet
 * aligned to the bottom. The sheet holds a drag handle, a title and a column with the caller's
 * content.
 */
class AnimatedPanelContent(
    val palette: AppUiColors,
    val expanded: Boolean,
    val selected: Boolean,
    val onClick: () -> Unit,
    val modifier: Modifier,
    val spacing: Float,
    val title: String,
    val enabled: Boolean,
    val content: ComposableLambda,
) : (AnimatedVisibilityScope, Composer, Int) -> Unit {
    override fun invoke(
        `$this$AnimatedVisibility`: AnimatedVisibilityScope,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        `$composer`.startReplaceableGroup(1916787121)
        // The interaction source is remembered so the same instance survives recomposition. The
        // scrim passes it to clickable with no indication, so a tap on the scrim shows no ripple.
        val rememberedSource = `$composer`.rememberedValue()
        val interactionSource = if (rememberedSource === Composer.Empty) {
            MutableInteractionSource().also { `$composer`.updateRememberedValue(it) }
        } else {
            rememberedSource as MutableInteractionSource
        }
        `$composer`.endReplaceableGroup()

        // Full-screen box: a clickable scrim with the sheet aligned to the bottom
        val fillModifier = Modifier.fillMaxSize()
        `$composer`.startReplaceableGroup(733328855)
        val boxMeasurePolicy = rememberBoxMeasurePolicy(Alignment.BottomCenter, false, `$composer`)
        `$composer`.startReplaceableGroup(-1323940314)
        val boxKeyHash = `$composer`.compoundKeyHash
        val boxLocals = `$composer`.currentCompositionLocalMap
        val nodeFactory = ComposeUiNode.Constructor
        val boxMaterializer = modifierMaterializerOf(fillModifier) as ComposableLambda
        `$composer`.startReusableNode()
        if (`$composer`.inserting) {
            `$composer`.createNode(nodeFactory)
        } else {
            `$composer`.useNode()
        }
        val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
        Updater<ComposeUiNode>(`$composer`).set(boxMeasurePolicy, setMeasurePolicy)
        val setLocals = ComposeUiNode.SetResolvedCompositionLocals
        Updater<ComposeUiNode>(`$composer`).set(boxLocals, setLocals)
        val setKeyHash = ComposeUiNode.SetCompositeKeyHash
        // The key hash is written only when the node is first inserted or the hash has changed.
        // Otherwise it would be reapplied on every recomposition.
        if (`$composer`.inserting || `$composer`.rememberedValue() != boxKeyHash) {
            `$composer`.updateRememberedValue(boxKeyHash)
            `$composer`.apply(boxKeyHash, setKeyHash)
        }
        // The modifier is materialized after the node exists and has its policy and locals, and
        // before any children are emitted.
        boxMaterializer.invoke(SkippableUpdater<ComposeUiNode>(`$composer`), `$composer`, 0)
        `$composer`.startReplaceableGroup(2058660585)

        val scrimModifier = fillModifier.background(palette.scrim, RectangleShape)
        `$composer`.startReplaceableGroup(253096564)
        // This uses `or` instead of `||` so all three changed() calls always run. Each call reads
        // and writes its own slot, so skipping one would misalign every slot after it.
        val clickInvalid = `$composer`.changed(expanded) or `$composer`.changed(selected) or `$composer`.changed(onClick)
        var onScrimClick = `$composer`.rememberedValue()
        // The action is rebuilt only when expanded, selected or onClick changes. Otherwise
        // clickable keeps receiving the same remembered instance.
        if (clickInvalid || onScrimClick === Composer.Empty) {
            onScrimClick = ScrimClickAction(expanded, selected, onClick)
            `$composer`.updateRememberedValue(onScrimClick)
        }
        `$composer`.endReplaceableGroup()
        Box(
            scrimModifier.clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onScrimClick as () -> Unit,
            ),
            `$composer`,
            0,
        )

        // Entry springs in. Exit is a 180 ms tween, so dismissal is quicker and more predictable
        // than the spring.
        val enterTransition = slideInVertically(AppMotion.createSlowSpring(), SlideOffsets.enterOffset)
        val exitTransition = slideOutVertically(
            tween(durationMillis = 180, easing = AppMotion.easeCurve),
            SlideOffsets.exitOffset,
        )
        // This is the radius of the top two corners only, 26 dp. The bottom edge stays square
        // against the screen.
        val collapsedWidth = 26f
        // animateEnterExit exists only inside AnimatedVisibilityScope, so it goes on the caller's
        // modifier first. The height cap is spacing in dp. Inset padding comes after the
        // background, so the sheet colour runs under the navigation bar or keyboard while the
        // content is pushed above whichever is taller.
        val panelModifier = with(`$this$AnimatedVisibility`) {
            modifier.animateEnterExit(enterTransition, exitTransition)
        }
            .fillMaxWidth()
            .heightIn(max = Dp(spacing))
            .clip(RoundedCornerShape(topStart = collapsedWidth.dp, topEnd = collapsedWidth.dp))
            .background(palette.sheetBackground, RectangleShape)
            .pointerInput(Unit, SheetPointerInput(2, 2, null))
            .windowInsetsPadding(WindowInsets.navigationBars.union(WindowInsets.ime))

        // This column centres the handle, title and content horizontally.
        `$composer`.startReplaceableGroup(-483455358)
        val panelMeasurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.CenterHorizontally, `$composer`)
        `$composer`.startReplaceableGroup(-1323940314)
        val panelKeyHash = `$composer`.compoundKeyHash
        val panelLocals = `$composer`.currentCompositionLocalMap
        val panelMaterializer = modifierMaterializerOf(panelModifier) as ComposableLambda
        `$composer`.startReusableNode()
        if (`$composer`.inserting) {
            `$composer`.createNode(nodeFactory)
        } else {
            `$composer`.useNode()
        }
        Updater<ComposeUiNode>(`$composer`).set(panelMeasurePolicy, setMeasurePolicy)
        Updater<ComposeUiNode>(`$composer`).set(panelLocals, setLocals)
        if (`$composer`.inserting || `$composer`.rememberedValue() != panelKeyHash) {
            `$composer`.updateRememberedValue(panelKeyHash)
            `$composer`.apply(panelKeyHash, setKeyHash)
        }
        panelMaterializer.invoke(SkippableUpdater<ComposeUiNode>(`$composer`), `$composer`, 0)
        `$composer`.startReplaceableGroup(2058660585)

        // Drag handle
        val outerPadding = 10f
        // The handle is 36 by 5 dp. A 999 percent corner radius rounds the ends fully.
        Box(
            Modifier.padding(top = outerPadding.dp, bottom = 12.dp)
                .size(36.dp, 5.dp)
                .clip(RoundedCornerShape(999))
                .background(palette.handle, RectangleShape),
            `$composer`,
            0,
        )
        TextComposables.Text(
            title,
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 2.dp),
            palette.text,
            16.sp,
            FontWeight.SemiBold,
            null,
            0L,
            TextAlign.Center,
            0L,
            0,
            false,
            0,
            0,
            null,
            `$composer`,
            199728,
            0,
            130512,
        )

        // Only the enabled variant takes the remaining height and scrolls
        `$composer`.startReplaceableGroup(1575102462)
        // In the enabled branch, weight with fill = false is measured after the handle and title.
        // The content then shrinks to its own size but never exceeds the height left under the
        // cap, so the title stays visible and only the content scrolls.
        val contentModifier = if (enabled) {
            with(ColumnScopeInstance) { Modifier.fillMaxWidth().weight(1f, fill = false) }
                .verticalScroll(rememberScrollState(`$composer`))
                .padding(horizontal = 14.dp, vertical = outerPadding.dp)
                .padding(bottom = 4.dp)
        } else {
            Modifier.fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = outerPadding.dp)
                .padding(bottom = 4.dp)
        }
        // rememberScrollState is called only in the enabled branch. The surrounding group keeps
        // the slots after it aligned when enabled toggles.
        `$composer`.endReplaceableGroup()

        `$composer`.startReplaceableGroup(-483455358)
        val contentMeasurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.CenterHorizontally, `$composer`)
        `$composer`.startReplaceableGroup(-1323940314)
        val contentKeyHash = `$composer`.compoundKeyHash
        val contentLocals = `$composer`.currentCompositionLocalMap
        val contentMaterializer = modifierMaterializerOf(contentModifier) as ComposableLambda
        `$composer`.startReusableNode()
        if (`$composer`.inserting) {
            `$composer`.createNode(nodeFactory)
        } else {
            `$composer`.useNode()
        }
        Updater<ComposeUiNode>(`$composer`).set(contentMeasurePolicy, setMeasurePolicy)
        Updater<ComposeUiNode>(`$composer`).set(contentLocals, setLocals)
        if (`$composer`.inserting || `$composer`.rememberedValue() != contentKeyHash) {
            `$composer`.updateRememberedValue(contentKeyHash)
            `$composer`.apply(contentKeyHash, setKeyHash)
        }
        contentMaterializer.invoke(SkippableUpdater<ComposeUiNode>(`$composer`), `$composer`, 0)
        `$composer`.startReplaceableGroup(2058660585)
        content.invoke(ColumnScopeInstance, `$composer`, 6)

        // Close the content column, the panel column and the outer box
        `$composer`.endReplaceableGroup()
        `$composer`.endNode()
        `$composer`.endReplaceableGroup()
        `$composer`.endReplaceableGroup()
        `$composer`.endReplaceableGroup()
        `$composer`.endNode()
        `$composer`.endReplaceableGroup()
        `$composer`.endReplaceableGroup()
        `$composer`.endReplaceableGroup()
        `$composer`.endNode()
        `$composer`.endReplaceableGroup()
        `$composer`.endReplaceableGroup()
    }
}
