package app.text.ranges

/**
 * A range of values of type `Char`.
 */
public class CharRange(start: Char, endInclusive: Char) : CharRangeBase(start, endInclusive) {
    override fun equals(other: Any?): Boolean {
        if (other is CharRange) {
            // Any two empty ranges are equal, whatever their bounds.
            return this.isEmpty() && other.isEmpty() ||
                    first == other.first && last == other.last
        }
        return false
    }

    override fun hashCode(): Int {
        // Empty ranges share -1 to match equals; 'a'..'b' gives 31*97+98 = 3105.
        return if (isEmpty()) -1 else (31 * first.code + last.code)
    }

    override fun isEmpty(): Boolean = first > last

    override fun toString(): String = "$first..$last"

    public companion object {
        /** An empty range of values of type Char. */
        public val EMPTY: CharRange = CharRange(1.toChar(), 0.toChar())
    }
}
