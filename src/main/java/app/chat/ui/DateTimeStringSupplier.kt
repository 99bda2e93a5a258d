/*
 * Supplies a fixed string on demand, and both variant branches return the same captured text.
 */
package app.chat.ui

internal class DateTimeStringSupplier(private val text: String, val variant: Int) : Function0<String> {
    override fun invoke(): String {
        when (variant) {
            0 -> {
                return text
            }
            else -> {
                return text
            }
        }
    }
}
