/*
 * Walks elements in one of three ways, chosen by the constructor. Mode 0 follows each map entry's
 * next link, starting from a first key. Mode 1 asks a generator for successive values until one is
 * null. Mode 2 takes items from an iterator while each is a SequenceMarker. The shared index and
 * lastKey fields carry all the state.
 */
package app.persist

import v8.r_2
import y9.SequenceItem
import y9.SequenceMarker
import zb.g_2
import zb.h
import java.util.ConcurrentModificationException
import java.util.NoSuchElementException

/**
 * Read-only iterator with three modes: 0 walks a persistent ordered set through its links,
 * 1 walks a generator sequence, 2 yields items while they are [SequenceMarker]s.
 */
class PersistentIterator<out E> : Iterator<E> {

    private val mode: Int
    /**
     * Mode 0: how many elements have been returned. Modes 1 and 2: negative means compute before
     * reading, 1 means lastKey holds the next element, and 0 means finished for good.
     */
    private var index = 0
    private var lastKey: Any? = null
    private val source: Any

    constructor(firstKey: Any?, map: Map<*, *>) {
        this.mode = 0
        this.lastKey = firstKey
        this.source = map
    }

    constructor(holder: r_2) {
        this.mode = 2
        this.source = (holder.b as h<*>).iterator()
        this.index = -1
    }

    constructor(generator: g_2<*>) {
        this.mode = 1
        this.source = generator
        this.index = -2
    }

    @Suppress("UNCHECKED_CAST")
    private fun computeNext() {
        val g = source as g_2<Any>
        // The first call (index -2) invokes a with no argument. Later calls pass the previous
        // value to b, which is why lastKey is non-null there.
        lastKey = if (index == -2) g.a.invoke() else g.b.invoke(lastKey!!)
        index = if (lastKey == null) 0 else 1
    }

    private fun computeNextInSequence() {
        val s = source as Iterator<*>
        if (s.hasNext()) {
            val item = s.next()
            // The cast throws ClassCastException for items that are not a SequenceItem. The first
            // non-marker item ends the walk and is consumed but not yielded.
            if ((item as SequenceItem) is SequenceMarker) {
                index = 1
                lastKey = item
                return
            }
        }
        index = 0
    }

    override fun hasNext(): Boolean = when (mode) {
        0 -> (index < (source as Map<*, *>).size)
        1 -> {
            if (index < 0) computeNext()
            index == 1
        }

        else -> {
            if (index == -1) computeNextInSequence()
            index == 1
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun next(): E {
        return when (mode) {
            0 -> {
                if (!hasNext()) throw NoSuchElementException()
                val current = lastKey
                // A missing entry for the current key means its hash changed after insertion, so
                // the chain of links cannot be followed.
                ++index
                (source as Map<*, *>)[current]?.let { lastKey = (it as MapEntry<E?>).next }
                    ?: throw ConcurrentModificationException("Hash code of an element (${current}) has changed after it was added to the persistent set.")
                current as E
            }

            1 -> {
                if (index < 0) computeNext()
                if (index == 0) throw NoSuchElementException()
                val current = lastKey
                // Setting -1 defers computing the successor until the next hasNext or next call.
                index = -1
                current as E
            }

            else -> {
                if (index == -1) computeNextInSequence()
                if (index == 0) throw NoSuchElementException()
                val current = lastKey
                index = -1
                lastKey = null
                current as E
            }
        }
    }
}
