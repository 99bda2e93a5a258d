package app.settings

/**
 * The step of the account screen's e-mail flow, in flow order (the ordinals AuthScreenSwitchMaps
 * maps onto the screen's `when` cases).
 */
enum class AuthStep { SIGN_IN, SIGN_UP, VERIFY_SIGN_UP, SIGN_UP_PASSWORD, FORGOT_PASSWORD, VERIFY_RESET, NEW_PASSWORD }

/** The name the account sheet (AccountSheetContent, AuthStepContent) gives the step. */
typealias EmailAuthStep = AuthStep
