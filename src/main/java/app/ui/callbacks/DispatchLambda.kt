/*
 * Packs six unrelated callbacks into one function object. Kind picks the branch, and each branch
 * casts the five untyped fields and the argument to the types it needs, so callers must fill the
 * slots in the order that branch expects. Kinds 0 and 4 register something and undo it on dispose,
 * and the last branch shows a popup and dismisses it on dispose. Kind 1 scrolls a lazy list after
 * a size change, kind 2 draws a text cursor over content, and kind 3 adds notebook source items to
 * a lazy list.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.callbacks

import androidx.activity.compose.ActivityResultLauncherHolder
import androidx.compose.foundation.text.DefaultCursorThickness
import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.ui.window.PopupLayout
import app.chat.ui.NotebookSourcesList
import android.content.Context
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupProperties
import androidx.lifecycle.LifecycleOwner
import app.chat.ui.SectionContent
import app.notebook.ui.NotebookActionItem
import app.notebook.ui.NotebookDetailUiState
import app.theme.AppUiColors
import app.ui.update.UpdateLifecycleObserver
import app.domain.UpdateManager
import com.veldafen.ai.domain.model.Notebook
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Dispatches a callback by kind.
 */
class DispatchLambda(
    private val state: Any?,
    private val owner: Any?,
    private val scope: Any?,
    private val session: Any?,
    private val callbackArg: Any?,
    private val kind: Int,
) : (Any?) -> Any? {

    /**
     * When the fourth and fifth arguments are both State, overload resolution picks this more
     * specific constructor. It takes callbackArg fourth and session fifth, the reverse of the
     * primary order, and forwards each to its own field.
     */
    constructor(
        state: Any?,
        owner: Any?,
        scope: Any?,
        callbackArg: State<*>,
        session: State<*>,
        kind: Int,
    ) : this(state, owner, scope, session as Any?, callbackArg as Any?, kind)

    /**
     * Fills the slots the last branch reads: popupLayout as state, onDismissRequest as owner,
     * testTag as scope, properties as session and layoutDirection as callbackArg. Kind 5 makes the
     * else branch run.
     */
    internal constructor(
        popupLayout: PopupLayout,
        onDismissRequest: () -> Unit,
        properties: PopupProperties,
        testTag: String,
        layoutDirection: LayoutDirection,
    ) : this(popupLayout, onDismissRequest, testTag, properties, layoutDirection, 5)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        // Kinds 0, 4 and the else branch end with an onDispose call, so they return its
        // DisposableEffectResult; kinds 1 to 3 return Unit.
        return when (kind) {
            0 -> {
                // The result callback reads the State's value when a result arrives, so it uses
                // the lambda held in callbackArg at that moment, not the one present at
                // registration.
                val holder = state as ActivityResultLauncherHolder<Any?>
                // Uses scope as the registry key and session as the contract, and keeps the
                // returned launcher in the holder.
                holder.launcher = (owner as ActivityResultRegistry).register(
                    scope as String,
                    session as ActivityResultContract<Any?, Any?>,
                ) { (callbackArg as State<(Any?) -> Unit>).value(it) }
                (p1 as DisposableEffectScope).onDispose { holder.unregister() }
            }
            1 -> {
                val coroutineScope = owner as CoroutineScope
                val height = (p1 as IntSize).height
                val listState = state as LazyListState
                val lastHeight = scope as MutableIntState
                // The old height is read before the new one is stored, and a stored 0 marks the
                // first size report.
                val previousHeight = lastHeight.intValue
                lastHeight.intValue = height
                // Nothing scrolls unless the State in callbackArg is true, but the new height is
                // recorded either way.
                if ((callbackArg as State<Boolean>).value) {
                    val totalItems = listState.layoutInfo.totalItemsCount
                    if (totalItems > 0) {
                        // On the first report the list jumps to its last item without measuring
                        // overflow.
                        if (previousHeight == 0) {
                            coroutineScope.launch { listState.scrollToItem(totalItems - 1) }
                        } else if (height > previousHeight) {
                            // Keeps the last item in view when the list grows taller.
                            val lastItem = listState.layoutInfo.visibleItemsInfo.lastOrNull { it.index == totalItems - 1 }
                            val viewportBottom = listState.layoutInfo.viewportEndOffset - listState.layoutInfo.afterContentPadding
                            // Overflow is how far the last item's bottom passes the usable
                            // viewport bottom. For example, offset 900 and size 200 against
                            // viewportEndOffset 1050 with 50 padding gives 1100 - 1000 = 100. If
                            // the last item is not visible, the growth is used instead, so a
                            // change from 800 to 1000 gives 200.
                            val overflow = if (lastItem != null) {
                                lastItem.offset + lastItem.size - viewportBottom
                            } else {
                                height - previousHeight
                            }
                            // Zero or negative overflow means the item already fits, and a list
                            // that shrank never reaches here, so neither case scrolls.
                            if (overflow > 0) {
                                coroutineScope.launch { listState.scrollBy(overflow.toFloat()) }
                            }
                        }
                    }
                }
                Unit
            }
            2 -> {
                val drawScope = p1 as ContentDrawScope
                // Content is drawn first so the cursor line lands on top of it.
                drawScope.drawContent()
                val cursorAlpha = (state as Animatable<Float, *>).value.coerceIn(0.0f, 1.0f)
                if (cursorAlpha != 0.0f) {
                    val offsetMapping = owner as OffsetMapping
                    // The selection start is an offset in the untransformed text, so it must be
                    // mapped before it can index the laid-out text.
                    val transformedOffset = offsetMapping.originalToTransformed((scope as TextFieldValue).selection.start)
                    val layoutResult = (session as LegacyTextFieldState).layoutResult
                    val cursorRect = if (layoutResult != null) {
                        layoutResult.value.getCursorRect(transformedOffset)
                    } else {
                        // With no layout result the line comes from a zero rect, so it starts and
                        // ends at the same point.
                        Rect(0.0f, 0.0f, 0.0f, 0.0f)
                    }
                    with(drawScope) {
                        val cursorWidth = DefaultCursorThickness.toPx()
                        val halfWidth = cursorWidth / 2
                        // Keeps the whole cursor line inside the field bounds.
                        val cursorX = (cursorRect.left + halfWidth)
                            .coerceAtMost(size.width - halfWidth)
                            .coerceAtLeast(halfWidth)
                        // With a 2px cursor in a 100px field, a rect left of 99.5 gives 100.5,
                        // which is clamped to 99 so the stroke's right edge meets the field edge.
                        drawLine(
                            brush = callbackArg as Brush,
                            start = Offset(cursorX, cursorRect.top),
                            end = Offset(cursorX, cursorRect.bottom),
                            strokeWidth = cursorWidth,
                            alpha = cursorAlpha,
                        )
                    }
                }
                Unit
            }
            3 -> {
                val lazyListScope = p1 as LazyListScope
                val notebook = owner as Notebook
                val colors = scope as AppUiColors
                val onAddSource = session as () -> Unit
                // The add-source card is always the first item. Every key is a fixed string, so
                // each item appears at most once per call.
                lazyListScope.item(key = "add_source_card") {
                    NotebookActionItem(colors, onAddSource, 0)()
                }
                val uiState = state as NotebookDetailUiState
                if (uiState.isUploadingSource) {
                    lazyListScope.item(key = "uploading_indicator") {
                        SectionContent(colors, 5)(this)
                    }
                }
                // The empty state shows only when there are no sources and no upload is in
                // progress, so it never appears together with the uploading indicator.
                if (notebook.sources.isNotEmpty()) {
                    val onSourceClick = callbackArg as (Any?) -> Unit
                    lazyListScope.item(key = "sources_group") {
                        NotebookSourcesList(notebook, colors, onSourceClick)
                    }
                } else if (!uiState.isUploadingSource) {
                    lazyListScope.item(key = "sources_empty_state") {
                        SectionContent(colors, 6)(this)
                    }
                }
                Unit
            }
            4 -> {
                val effectScope = p1 as DisposableEffectScope
                val observer = UpdateLifecycleObserver(
                    owner as UpdateManager,
                    scope as Context,
                    callbackArg as State<*>,
                    session as State<*>,
                )
                val lifecycleOwner = state as LifecycleOwner
                // The same observer instance is removed on dispose, so each effect run detaches
                // exactly what it attached.
                lifecycleOwner.lifecycle.addObserver(observer)
                effectScope.onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
            }
            else -> {
                val popupLayout = state as PopupLayout
                // The popup is shown before the callback, properties, tag and direction are
                // applied.
                popupLayout.show()
                popupLayout.updateParameters(
                    owner as () -> Unit,
                    session as PopupProperties,
                    scope as String,
                    callbackArg as LayoutDirection,
                )
                (p1 as DisposableEffectScope).onDispose {
                    popupLayout.disposeComposition()
                    popupLayout.dismiss()
                }
            }
        }
    }
}
