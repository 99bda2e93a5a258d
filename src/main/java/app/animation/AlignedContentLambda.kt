/*
 * Turns a two-argument function into one of four behaviours picked by kind at construction: a
 * skippable pass-through of composable content (0), an error callback for a recursive file copy
 * that converts a TERMINATE answer into a FileSystemException (1), a Box padded with the dialog
 * title paddings (2), and, for any other kind, a Box given layout weight 1 and the dialog text
 * paddings. The composable branches read the first argument as a Composer and the second as
 * changed flags, and call content with flags 0. Every branch returns Unit.
 */
package app.animation

import androidx.compose.foundation.layout.HorizontalAlignElement
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rememberBoxMeasurePolicy
import androidx.compose.runtime.Composer
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.modifierMaterializerOf
import androidx.compose.ui.node.ComposeUiNode
import app.material.DialogPaddings
import java.io.File
import java.io.IOException

/**
 * If the arguments lack the types the selected branch expects, the casts throw ClassCastException
 * before content is called.
 */
class AlignedContentLambda(
    private val content: (Any?, Any?) -> Any?,
    private val kind: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? {
        when (kind) {
            0 -> {
                // Plain pass-through of the composable content
                val composer = first as Composer
                // The body is skipped only when the low two bits of the flags equal 2 and the
                // composer reports skipping: flags 2 give 2 and 3 = 2, so the group may be
                // skipped, while flags 3 give 3 and content always runs.
                if (((second as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    content(composer, 0)
                }
                return Unit
            }
            1 -> {
                // Error handler of a recursive file copy
                val file = first as File
                val exception = second as IOException
                // content chooses the action for the failing file; TERMINATE aborts by throwing
                // with no other file and no reason, while any other answer returns Unit normally.
                if (content(file, exception) == OnErrorAction.TERMINATE) {
                    throw FileSystemException(file, null, null)
                }
                return Unit
            }
            2 -> {
                val composer = first as Composer
                val changed = (second as Number).toInt()
                if ((changed and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Title paddings plus a start horizontal alignment; this chain is materialized
                    // onto the Box node further down.
                    val padded = Modifier.padding(DialogPaddings.Title)
                    val modifier = padded.then(HorizontalAlignElement(Alignment.Start))
                    // Box node holding the content
                    composer.startReplaceableGroup(733328855)
                    // TopStart places content at the top-left in left-to-right layouts, and false
                    // keeps the Box from passing its minimum constraints to the content.
                    val measurePolicy = rememberBoxMeasurePolicy(Alignment.TopStart, false, composer)
                    composer.startReplaceableGroup(-1323940314)
                    val compositeKeyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalMap
                    val factory = ComposeUiNode.Constructor
                    val skippableUpdate = modifierMaterializerOf(modifier)
                    composer.startReusableNode()
                    // A new node is created only while inserting; on recomposition the existing
                    // node is reused and the setters below update it.
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    // The key hash is written on first insertion or when it differs from the
                    // remembered value, so an unchanged hash is not reapplied on every
                    // recomposition.
                    if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                        composer.updateRememberedValue(compositeKeyHash)
                        composer.apply(compositeKeyHash, setCompositeKeyHash)
                    }
                    // Materializes the modifier chain onto the node before any content is emitted
                    // into it.
                    skippableUpdate(SkippableUpdater(composer), composer, 0)
                    composer.startReplaceableGroup(2058660585)
                    content(composer, 0)
                    composer.endReplaceableGroup()
                    // Ends mirror the starts in reverse: the node, then the -1323940314 group,
                    // then the 733328855 group; every start above needs its end in this order.
                    composer.endNode()
                    composer.endReplaceableGroup()
                    composer.endReplaceableGroup()
                }
                return Unit
            }
            else -> {
                val composer = first as Composer
                val changed = (second as Number).toInt()
                if ((changed and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    // Weight 1 with fill false gives the box a share of the parent row or column's
                    // remaining space without forcing it to fill that share.
                    val element = LayoutWeightElement(1.0f, false)
                    Modifier.then(element)
                    // Padding and alignment are chained onto the weight element itself, so the
                    // final modifier carries weight, text paddings and start alignment.
                    val padded = element.padding(DialogPaddings.Text)
                    val modifier = padded.then(HorizontalAlignElement(Alignment.Start))
                    // Weighted Box node holding the content
                    composer.startReplaceableGroup(733328855)
                    val measurePolicy = rememberBoxMeasurePolicy(Alignment.TopStart, false, composer)
                    composer.startReplaceableGroup(-1323940314)
                    val compositeKeyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalMap
                    val factory = ComposeUiNode.Constructor
                    val skippableUpdate = modifierMaterializerOf(modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                        composer.updateRememberedValue(compositeKeyHash)
                        composer.apply(compositeKeyHash, setCompositeKeyHash)
                    }
                    skippableUpdate(SkippableUpdater(composer), composer, 0)
                    composer.startReplaceableGroup(2058660585)
                    content(composer, 0)
                    composer.endReplaceableGroup()
                    composer.endNode()
                    composer.endReplaceableGroup()
                    composer.endReplaceableGroup()
                }
                return Unit
            }
        }
    }
}
