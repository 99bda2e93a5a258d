/*
 * Packs four unrelated single-argument behaviours into one callback class and picks one by
 * caseIndex on each invoke. The owner, source and target slots hold different types in each case
 * and are cast with unchecked casts, so a caller must pass the types the chosen case expects.
 * number is a case-specific integer. Case 0 records an item's x position and width. Cases 1 and 2
 * place a horizontally or vertically scrolling text field. Case 3 places rows of placeables pushed
 * to the end. Any other index records a state read made during a derived-state calculation.
 */
package app.animation

import androidx.collection.MutableObjectIntMap
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.text.HorizontalScrollLayoutModifier
import androidx.compose.foundation.text.VerticalScrollLayoutModifier
import androidx.compose.foundation.text.getCursorRectInScroller
import androidx.compose.material3.ButtonsMainAxisSpacing
import androidx.compose.runtime.DerivedState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.IntRef
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.snapshots.StateObject
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.roundToInt

/**
 * Single-argument callback whose behaviour is selected by [caseIndex].
 */
class MultiCaseLambda(
    private val owner: Any?,
    private val source: Any?,
    private val target: Any?,
    private val number: Int,
    private val caseIndex: Int,
) : (Any?) -> Unit {

    /**
     * Fixes case 3. Note that the arguments are reordered: sequences becomes owner, measureScope
     * becomes source, crossAxisPositions becomes target and mainAxisLayoutSize becomes number.
     */
    constructor(
        sequences: ArrayList<*>,
        measureScope: MeasureScope,
        mainAxisLayoutSize: Int,
        crossAxisPositions: ArrayList<*>,
    ) : this(sequences, measureScope, crossAxisPositions, mainAxisLayoutSize, 3)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?) {
        when (caseIndex) {
            // Records the x position and width of a laid-out item, keyed by number
            0 -> {
                // Positions are measured relative to the reference coordinates held in source. If
                // that reference is null or either side is detached, nothing is written and the
                // map keeps its previous entry for number.
                val coordinates = arg as LayoutCoordinates
                val value = (source as State<LayoutCoordinates?>).value
                if (value != null && value.isAttached && coordinates.isAttached) {
                    val position = value.localPositionOf(coordinates, Offset.Zero)
                    val density = owner as Density
                    val bounds = target as SnapshotStateMap<Int, Pair<Dp, Dp>>
                    // Pixels are converted with the owner's density. For example, at density 2.0 a
                    // 100 px x position is stored as 50 dp.
                    val x = with(density) { position.x.toDp() }
                    val width = with(density) { coordinates.size.width.toDp() }
                    // put replaces any earlier pair stored under the same number.
                    bounds.put(number, Pair(x, width))
                }
            }

            // Places a horizontally scrolling text field at its scroll offset
            1 -> {
                // The scroller position is updated from the cursor rectangle before placement, so
                // the offset used below already keeps the cursor in view. The RTL flag makes the
                // cursor rectangle follow the layout direction.
                val scope = arg as Placeable.PlacementScope
                val placeable = target as Placeable
                val measureScope = owner as MeasureScope
                val modifier = source as HorizontalScrollLayoutModifier
                val cursorOffset = modifier.cursorOffset
                val scrollerPosition = modifier.scrollerPosition
                val transformedText = modifier.transformedText
                val layoutResult = modifier.textLayoutResultProvider()
                val cursorRect = measureScope.getCursorRectInScroller(
                    cursorOffset,
                    transformedText,
                    layoutResult?.value,
                    measureScope.layoutDirection == LayoutDirection.Rtl,
                    placeable.width,
                )
                scrollerPosition.update(Orientation.Horizontal, cursorRect, number, placeable.width)
                // Placing at the negative offset shifts the text left by the scrolled amount. For
                // example, an offset of 37.6 rounds to 38, so the field is placed at x = -38.
                // placeRelative mirrors this in right-to-left layouts.
                with(scope) { placeable.placeRelative(-scrollerPosition.offset.roundToInt(), 0) }
            }

            // Places a vertically scrolling text field at its scroll offset
            2 -> {
                val scope = arg as Placeable.PlacementScope
                val placeable = target as Placeable
                val measureScope = owner as MeasureScope
                // This mirrors case 1, except that the direction flag is always false, the update
                // uses the placeable height, and the shift is applied on y.
                val modifier = source as VerticalScrollLayoutModifier
                val cursorOffset = modifier.cursorOffset
                val scrollerPosition = modifier.scrollerPosition
                val transformedText = modifier.transformedText
                val layoutResult = modifier.textLayoutResultProvider()
                val cursorRect = measureScope.getCursorRectInScroller(
                    cursorOffset,
                    transformedText,
                    layoutResult?.value,
                    false,
                    placeable.width,
                )
                scrollerPosition.update(Orientation.Vertical, cursorRect, number, placeable.height)
                with(scope) { placeable.placeRelative(0, -scrollerPosition.offset.roundToInt()) }
            }

            // Places rows of placeables, each row arranged to the end
            3 -> {
                // Here owner holds the rows, source the measure scope, target the y position of
                // each row by row index, and number the main-axis size given to arrange.
                // crossAxisPositions needs an entry for every row.
                val scope = arg as Placeable.PlacementScope
                val sequences = owner as ArrayList<List<Placeable>>
                val measureScope = source as MeasureScope
                val mainAxisSpacing = ButtonsMainAxisSpacing
                val crossAxisPositions = target as ArrayList<Int>
                for (i in 0 until sequences.size) {
                    val placeables = sequences[i]
                    val size = placeables.size
                    // Each child's size includes the spacing that follows it, except for the last
                    // child, so arranging these sizes leaves the gaps between children. For
                    // example, with a layout size of 300, widths of 80 and 100 and spacing that
                    // rounds to 8 px, the sizes are 88 and 100. End then places them at 112 and
                    // 200.
                    val childrenMainAxisSizes = IntArray(size) { j ->
                        placeables[j].width +
                            if (j < placeables.lastIndex) with(measureScope) { mainAxisSpacing.roundToPx() } else 0
                    }
                    val arrangement = Arrangement.End
                    val mainAxisPositions = IntArray(size) { 0 }
                    with(arrangement) {
                        // arrange writes into mainAxisPositions, and Arrangement.End mirrors for
                        // right-to-left layout. That is why plain place is used below instead of
                        // placeRelative.
                        measureScope.arrange(
                            number,
                            childrenMainAxisSizes,
                            measureScope.layoutDirection,
                            mainAxisPositions,
                        )
                    }
                    for (j in 0 until placeables.size) {
                        with(scope) { placeables[j].place(mainAxisPositions[j], crossAxisPositions[i]) }
                    }
                }
            }

            // Records a state read during a derived state calculation with its nesting level
            else -> {
                // A derived state that reads itself would depend on its own result, so the
                // calculation fails at once.
                if (arg === (owner as DerivedState<*>)) {
                    throw IllegalStateException("A derived state calculation cannot read itself")
                }
                if (arg is StateObject) {
                    // The recorded level is the current read depth minus the base depth in number.
                    // Only the smallest level is kept for each state. For example, a read at depth
                    // 3 with base 1 stores 2, unless the state is already stored at 1. The
                    // Int.MAX_VALUE default makes the first read always store its level. Arguments
                    // that are not a StateObject are ignored.
                    val readNestedLevel = (source as IntRef).element
                    val dependencies = target as MutableObjectIntMap<StateObject>
                    val nestedLevel = readNestedLevel - number
                    dependencies[arg] = minOf(nestedLevel, dependencies.getOrDefault(arg, Int.MAX_VALUE))
                }
            }
        }
    }
}
