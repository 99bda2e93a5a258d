package app.icons

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color

/** The sign-in button's logo; a plain placeholder (a solid blue disc). */
@Composable
fun GoogleLogo(modifier: Modifier) = Box(modifier.clip(CircleShape).background(Color(0xFF4285F4)))
