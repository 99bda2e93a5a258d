package ui

/** The password reset steps of the e-mail dialog (ApiKeyValidator.resetPasswordFlow): the e-mailed code, then the new password. */
enum class EmailDialogStep { FORGOT_PW_OTP, FORGOT_PW_PASSWORD }
