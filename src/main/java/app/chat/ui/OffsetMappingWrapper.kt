/*
 * Wraps an offset mapping so that every result is range-checked against the two stored lengths,
 * and can also stand in as a timed animation spec whose duration and delay are those same lengths.
 * The constructors store different kinds of delegate: an OffsetMapper, an object built around a
 * FloatTween, an Element, a string, a 256-slot array or null. Mapping calls cast delegate to
 * OffsetMapper and animation calls cast it to androidx.fragment.app.q0_2, so each use needs the
 * matching constructor.
 */
package app.chat.ui

import animation.EasingCurve
import animation.FloatTween
import animation.TimedVectorSpec
import animation.ValueVector
import textinput.OffsetMapper
import ui.Element

/**
 * Holds a target and two lengths. As an [OffsetMapper] it checks that the wrapped mapping keeps its offsets
 * within those lengths; as a [TimedVectorSpec] it forwards to the wrapped animation.
 */
class OffsetMappingWrapper : OffsetMapper, TimedVectorSpec {
    val delegate: Any?
    val originalLength: Int
    val transformedLength: Int

    constructor(delegate: OffsetMapper, originalLength: Int, transformedLength: Int) {
        this.delegate = delegate
        this.originalLength = originalLength
        this.transformedLength = transformedLength
    }

    /**
     * Both ends of 0..transformedLength are allowed. With transformedLength 5, a result of 5
     * passes and 6 throws IllegalStateException naming the input offset.
     */
    override fun originalToTransformed(offset: Int): Int {
        return (delegate as OffsetMapper).originalToTransformed(offset).also {
            check(value = it in 0..transformedLength) {
                "OffsetMapping.originalToTransformed returned invalid " +
                        "mapping: $offset -> $it is not in range of " +
                        "transformed text [0, $transformedLength]"
            }
        }
    }

    /**
     * The same rule applies against originalLength: with originalLength 3, a delegate result of -1
     * or 4 throws.
     */
    override fun transformedToOriginal(offset: Int): Int {
        return (delegate as OffsetMapper).transformedToOriginal(offset).also {
            check(value = it in 0..originalLength) {
                "OffsetMapping.transformedToOriginal returned invalid " +
                        "mapping: $offset -> $it is not in range of " +
                        "original text [0, $originalLength]"
            }
        }
    }

    override fun valueAt(
        playTime: Long,
        start: ValueVector,
        end: ValueVector,
        startVelocity: ValueVector
    ): ValueVector {
        return (delegate as androidx.fragment.app.q0_2).e(playTime, start, end, startVelocity)
    }

    override fun velocityAt(
        playTime: Long,
        start: ValueVector,
        end: ValueVector,
        startVelocity: ValueVector
    ): ValueVector {
        return (delegate as androidx.fragment.app.q0_2).i(playTime, start, end, startVelocity)
    }

    /**
     * Reports transformedLength as the delay, while durationMillis reports originalLength; these
     * are the same two ints that the EasingCurve constructor passes to FloatTween.
     */
    override fun delayMillis(): Int {
        return transformedLength
    }

    override fun durationMillis(): Int {
        return originalLength
    }

    /** Holds a table of 256 empty slots. */
    constructor() {
        delegate = arrayOfNulls<OffsetMappingWrapper>(256)
        originalLength = 0
        transformedLength = 0
    }

    /**
     * Leaves delegate null. For example, flags 13 gives low 5, so transformedLength is 5, and
     * flags 24 gives low 0, so it is 8; results always lie in 1..8.
     */
    constructor(originalLength: Int, flags: Int) {
        delegate = null
        this.originalLength = originalLength
        // The low three bits give the second value; zero stands for eight.
        val low = flags and 7
        transformedLength = if (low == 0) 8 else low
    }

    constructor(originalLength: Int, transformedLength: Int, curve: EasingCurve) {
        this.originalLength = originalLength
        this.transformedLength = transformedLength
        delegate = androidx.fragment.app.q0_2(FloatTween(originalLength, transformedLength, curve))
    }

    constructor(originalLength: Int, transformedLength: Int, delegate: Element) {
        this.originalLength = originalLength
        this.transformedLength = transformedLength
        this.delegate = delegate
    }

    constructor(originalLength: Int, transformedLength: Int, latex: String) {
        this.originalLength = originalLength
        this.transformedLength = transformedLength
        delegate = latex
    }
}
