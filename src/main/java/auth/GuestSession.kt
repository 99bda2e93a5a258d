package auth

/** An auth state for a guest sign-in, which counts as signed in; the chat's sign-in check reads it. */
interface GuestSession
