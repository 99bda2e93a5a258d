package app.settings

/**
 * The dialog open on the account and sync screens (AuthMethodSwitchMap, AuthScreenSwitchMaps and
 * their `when`s): the e-mail auth steps, about sync, the recovery key and its import.
 */
enum class SyncDialogType {
    EMAIL, EMAIL_AUTH, SIGN_IN, CREATE_ACCOUNT, VERIFY_EMAIL, CHANGE_PASSWORD, RESET_PASSWORD,
    ABOUT_SYNC, RECOVERY_KEY, IMPORT_KEY
}
