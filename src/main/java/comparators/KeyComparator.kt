package comparators

/**
 * Orders zip entry names (kind 6: the pptx slide entries) by the last number in the name, so
 * slide2.xml comes before slide10.xml; names without a number, or with the same number, fall back
 * to plain text order.
 */
class KeyComparator(private val kind: Int) : Comparator<String> {
    override fun compare(a: String, b: String): Int {
        val numberA = lastNumber(a)
        val numberB = lastNumber(b)
        if (numberA != null && numberB != null && numberA != numberB) return numberA.compareTo(numberB)
        return a.compareTo(b)
    }

    private fun lastNumber(name: String): Long? =
        Regex("(\\d+)\\D*$").find(name)?.groupValues?.get(1)?.toLongOrNull()
}
