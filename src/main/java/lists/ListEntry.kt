package lists

/** An entry of a lazy list, keyed by [key]. */
interface ListEntry {
    val key: Any
}
