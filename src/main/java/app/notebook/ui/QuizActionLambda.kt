/*
 * Lets one Function0 class stand in for four different no-argument actions, picked by the kind tag
 * that each public constructor sets. Kind 0 records a value in a map, kind 1 advances or finishes
 * a quiz, kind 2 animates a pager, and kind 3 builds serial descriptors. Source and target are
 * stored as Any and cast back in invoke, so each kind works only with the argument types its own
 * constructor accepts.
 */
package app.notebook.ui

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlin.jvm.functions.Function0
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor

/**
 * Private so that kind is set only by the constructors below, each of which pairs the tag with
 * matching source and target types.
 */
class QuizActionLambda private constructor(val kind: Int, val count: Int, val source: Any, val target: Any) : Function0<Any?> {
    constructor(count: Int, source: MutableIntState, target: MutableState<Boolean>) : this(1, count, source, target) {}

    constructor(target: CoroutineScope, source: PagerState, count: Int) : this(2, count, source, target) {}

    constructor(target: SnapshotStateMap<Int, Int>, count: Int, source: MutableIntState) : this(0, count, source, target) {}

    constructor(count: Int, target: String, source: SerialDescriptor) : this(3, count, source, target) {}

    @OptIn(InternalSerializationApi::class)
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val map = target as SnapshotStateMap<Int, Int>
                val indexState = source as MutableIntState
                // Stores count under the current index, so here count is the value being recorded.
                // Example: index 2 and count 1 put the entry 2 -> 1, and a repeat at the same
                // index overwrites the earlier entry.
                map.put(indexState.intValue, count)
                return kotlin.Unit
            }
            1 -> {
                val indexState = source as MutableIntState
                // Past the last question: mark finished, otherwise advance
                if ((indexState.intValue + 1) >= count) (target as MutableState<Boolean>).value = true
                else indexState.intValue = indexState.intValue + 1
                return kotlin.Unit
            }
            2 -> {
                (target as CoroutineScope).launch { (source as PagerState).animateScrollToPage(count) }
                return kotlin.Unit
            }
        }
        // Kind 3 lands here: names are target + "." + the element names, so the descriptor needs
        // at least count elements.
        val descriptors = arrayOfNulls<SerialDescriptor>(count)
        var i = 0
        while (i < count) {
            // Example: target "Root" and element 0 named "first" give an OBJECT descriptor named
            // "Root.first".
            descriptors[i] = buildSerialDescriptor((target as String) + ("." + (source as SerialDescriptor).getElementName(i)), StructureKind.OBJECT)
            i++
        }
        // Every slot is filled by the loop before the array is returned; with count 0 the array is
        // empty.
        return descriptors
    }
}
