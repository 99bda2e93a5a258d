/*
 * A singleton function object; every invoke returns null, typed Nothing?.
 */
package app.ui.util

object NullProvider : () -> Nothing? {
    override fun invoke(): Nothing? = null
}
