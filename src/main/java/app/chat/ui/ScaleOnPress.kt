package app.chat.ui

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.ui.Modifier
import app.ui.components.pressScale

/** Shrinks the element to [scale] while [interactionSource] reports a press (the first commit's name of [pressScale]). */
internal fun Modifier.scaleOnPress(scale: Float, interactionSource: InteractionSource): Modifier = pressScale(scale, interactionSource)
