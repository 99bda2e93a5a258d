/*
 * Binds a value to a callback as a no-argument action.
 */
package app.chat.ui

class ClickAction(val callback: (String?) -> Unit, val value: String?, val kind: Int) : () -> Unit {
    override fun invoke() {
        callback(value)
    }
}
