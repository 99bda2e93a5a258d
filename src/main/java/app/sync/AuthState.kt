package app.sync

/**
 * The account's sign-in state, as AuthRepository publishes it (SignedIn carries the user, AuthError the message).
 */
sealed interface AuthState {
    /** No user is signed in. */
    data object NoValue : AuthState

    /** An auth call is under way. */
    data object Loading : AuthState
}
