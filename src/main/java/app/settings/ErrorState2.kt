/*
 * A SettingsState that carries an error message. Equality and hashCode depend only on message, so
 * two instances with the same text are equal.
 */
package app.settings

class ErrorState2(
    val message: String
) : SettingsState {

    override fun equals(other: kotlin.Any?): kotlin.Boolean {
        if (this === other) return true
        if (other !is ErrorState2) return false

        if (message != other.message) return false

        return true
    }
    override fun hashCode(): kotlin.Int {
        return message.hashCode()
    }

    override fun toString(): kotlin.String {
        // The text is printed under the label Error, not the class name.
        return "Error(message=$message)"
    }
}
