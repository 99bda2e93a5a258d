/*
 * Yields characters from first toward last in steps of step. Code points are kept as Ints, and
 * iteration stops once finalElement has been returned.
 */
package app.text.ranges

class CharProgressionIterator(first: Char, last: Char, private val step: Int) : Iterator<Char> {
    private val finalElement: Int = last.code
    /**
     * The iterator starts empty when step points away from last, for example first 'e', last 'a'
     * and step 1.
     */
    private var hasNext: Boolean = if (step > 0) first.code <= last.code else first.code >= last.code
    /**
     * For an empty iterator, next already equals finalElement, so calling next() throws right
     * away.
     */
    private var next: Int = if (hasNext) first.code else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun next(): Char {
        val value = next
        // Tracing 'a' to 'e' with step 2 gives a, c, e. When e is returned, hasNext turns false,
        // and the following call throws.
        if (value == finalElement) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        }
        else {
            next = value + step
        }
        return value.toChar()
    }
}
