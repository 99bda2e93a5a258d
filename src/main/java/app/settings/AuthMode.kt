package app.settings

/** Which e-mail form the account screen shows: sign-in, sign-up, or the forgotten-password request. */
enum class AuthMode { SIGN_IN, SIGN_UP_EMAIL, FORGOT_PW_EMAIL }
