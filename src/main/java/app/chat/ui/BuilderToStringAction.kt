/*
 * Exposes a StringBuilder as a no-argument function; each call returns its current text.
 */
package app.chat.ui

class BuilderToStringAction(
    private val builder: StringBuilder,
) : () -> String {
    override fun invoke(): String = builder.toString()
}
