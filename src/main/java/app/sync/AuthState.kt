package app.sync

/**
 * The account's sign-in state, as AuthRepository publishes it (SignedIn carries the user, AuthError the message).
 */
sealed interface AuthState
