package app.chat.ui

import androidx.compose.ui.graphics.ImageBitmap

/**
 * User profile data for display.
 */
data class UserProfileData(
    val fullName: String,
    val firstName: String,
    val initial: String,
    val avatarBitmap: ImageBitmap?
)
