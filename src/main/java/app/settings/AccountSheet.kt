package app.settings

/** The bottom sheet open on the account screen: the e-mail auth flow, about sync, the recovery key and its import. */
enum class AccountSheet { AUTH, ABOUT_SYNC, RECOVERY_KEY, IMPORT_KEY }
