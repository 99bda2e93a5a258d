package app.compose.ui

import androidx.compose.runtime.Composable
import app.ui.components.AppIconButton
import app.ui.components.ButtonVariant

/** A composer tool button ([ButtonVariant.Tool]): an [AppIconButton] described by [contentDescription]. */
@Composable
fun ActionButton(
    onClick: () -> Unit,
    variant: ButtonVariant,
    contentDescription: String?,
    content: @Composable () -> Unit,
) = AppIconButton(onClick = onClick, contentDescription = contentDescription, content = content)
