/*
 * Holds an auth failure message as an AuthState, printed as Error(message=...).
 */
package app.sync

data class AuthError(
    val message: String,
) : AuthState {
    override fun toString(): String = "Error(message=$message)"
}
