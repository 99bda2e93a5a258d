package app.chat.ui

/**
 * In modes 0 to 4 runs [first] and then [second]; in any other mode runs
 * [first] if present, otherwise [second].
 */
class SequentialAction(private val first: Function0<Unit>?, private val second: Function0<Unit>, private val mode: Int) : Function0<Unit> {
    override fun invoke() {
        when (mode) {
            // In these modes first must not be null, or NullPointerException is thrown before
            // second runs.
            0, 1, 2, 3, 4 -> { first!!.invoke(); second.invoke() }
            else -> {
                // invoke() returns Unit, which is never null, so second runs only when first is
                // null.
                first?.invoke() ?: second.invoke()
            }
        }
    }
}
