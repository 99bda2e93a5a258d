/*
 * Wraps a zero-argument function and reshapes its result by variant: it discards the value as
 * Unit, clamps it to a fraction, or returns it unchanged.
 */
package app.chat.ui

internal class ActionDispatcher(val variant: Int, private val size: () -> Any?) : () -> Any? {
    override fun invoke(): Any? {
        when (variant) {
            0 -> {
                // Variants 0, 1, 4 and 7 still run the function for its side effects but return
                // Unit in place of its value.
                size.invoke()
                return Unit
            }
            1 -> {
                size.invoke()
                return Unit
            }
            2 -> return size.invoke()
            3 -> return size.invoke()
            4 -> {
                size.invoke()
                return Unit
            }
            // Variants 5 and 6 need a Number result; for example 1.7 becomes 1.0f and -0.2 becomes
            // 0.0f, while any other result fails the cast.
            5 -> return (size.invoke() as Number).toFloat().coerceIn(0.0f, 1.0f)
            6 -> return (size.invoke() as Number).toFloat().coerceIn(0.0f, 1.0f)
            7 -> {
                size.invoke()
                return Unit
            }
            8 -> return size.invoke()
            9 -> return size.invoke()
            else -> return size.invoke()
        }
    }
}
