/*
 * Shared Compose building blocks for screens. BackButton draws a 44dp pressable circle labeled
 * "Back" for accessibility, and ActionButton reuses it with an icon inside. ContentCard paints a
 * full-width bar whose gradient follows the dark or light theme and passes the measured content
 * height to its caller in Dp. ProvideSpacing puts a spacing value into LocalSpacing for everything
 * beneath it, and readers with no provider above them get the 96dp default.
 */
package app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.appColors

/**
 * Holds only composables and constant values, with no mutable state of its own.
 */
object ScreenStyles {

    /**
     * Back button showing the given icon
     */
    @Composable
    fun ActionButton(
        leadingIcon: ImageVector,
        onClick: () -> Unit,
        containerColor: Color?,
        modifier: Modifier
    ) {
        // Delegating to BackButton gives the node its "Back" description and Button role. The icon
        // sets a null contentDescription, so it adds no label of its own.
        BackButton(
            onClick = onClick,
            containerColor = containerColor,
            modifier = modifier
        ) {
            Icon(
                imageVector = leadingIcon,
                contentDescription = null
            )
        }
    }

    /**
     * Standard back button composable
     */
    @Composable
    fun BackButton(
        onClick: () -> Unit,
        containerColor: Color?,
        modifier: Modifier,
        content: @Composable () -> Unit
    ) {
        // Remembered so that one source survives recomposition and is shared by the Surface, which
        // emits press interactions, and the pressed-state collector.
        val interactionSource = remember { MutableInteractionSource() }
        val isPressed = interactionSource.collectIsPressedAsState()
        // A null containerColor falls back to surfaceVariant at 82% alpha.
        val color = containerColor ?: MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.82f)
        // Reading the state subscribes this scope to press changes.
        isPressed.value
        // Remembered so the same semantics lambda instance is passed on every recomposition.
        val semanticsProperties = remember { SemanticsBackLambda() }
        // size(44.dp) and the semantics are appended after the caller's modifier. The border is
        // 0.5dp in the theme's border color.
        Surface(
            onClick = onClick,
            shape = CircleShape,
            color = color,
            contentColor = MaterialTheme.colorScheme.onSurface,
            border = BorderStroke(0.5.dp, appColors().border),
            modifier = modifier
                .size(44.dp)
                .semantics(mergeDescendants = false, properties = semanticsProperties),
            interactionSource = interactionSource
        ) {
            // Centers the content within the circle.
            Box(contentAlignment = Alignment.Center) {
                content()
            }
        }
    }

    /**
     * Top bar with a theme gradient behind it that reports the measured height of its content
     */
    @Composable
    fun ContentCard(
        modifier: Modifier = Modifier,
        onHeightChanged: (Dp) -> Unit,
        content: @Composable BoxScope.() -> Unit
    ) {
        // Captured here so the pixel height in the onSizeChanged callback can be converted to Dp.
        val density = LocalDensity.current
        // The dark theme uses DarkGradient, and any other theme uses LightGradient.
        val gradient = if (appColors().isDark) DarkGradient else LightGradient
        // The outer box fills the width, is at least 128dp tall and paints the gradient behind
        // everything.
        Box(
            modifier = modifier
                .fillMaxWidth()
                .heightIn(min = 128.dp)
                .background(gradient)
        ) {
            // onSizeChanged comes before windowInsetsPadding, so the reported height includes the
            // status bar inset. For example, a 24dp status bar over content at its 60dp minimum
            // reports 84dp.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .onSizeChanged { size -> onHeightChanged(with(density) { size.height.toDp() }) }
                    .windowInsetsPadding(WindowInsets.statusBars)
                    .heightIn(min = defaultSpacing)
            ) {
                // Runs in BoxScope, so the caller can align children inside the bar.
                content()
            }
        }
    }

    /**
     * Minimum height of the bar content below the status bar
     */
    val defaultSpacing: Dp = 60.dp

    /**
     * Provide consistent spacing through the content
     */
    @Composable
    fun ProvideSpacing(
        spacing: Dp,
        content: @Composable () -> Unit
    ) {
        // Descendants that read LocalSpacing.current get spacing here, while readers outside any
        // provider get the default.
        CompositionLocalProvider(
            LocalSpacing provides spacing,
            content = content
        )
    }

    val cornerRadius: Dp = 12.dp

    // Bar gradient for the dark theme
    val DarkGradient = Brush.horizontalGradient(
        colors = listOf(
            Color.Black.copy(alpha = 0.98f),
            Color.Black.copy(alpha = 0.65f),
            Color.White
        )
    )

    // Bar gradient for the light theme
    val LightGradient = Brush.horizontalGradient(
        colors = listOf(
            Color(0xFFF7F8F7).copy(alpha = 0.98f),
            Color(0xFFF7F8F7).copy(alpha = 0.65f),
            Color.White
        )
    )
}

/**
 * The factory DefaultHeightLambda supplies 96dp when no ProvideSpacing encloses the reader.
 * Because the local is static, a change to the provided value recomposes the whole provided
 * content rather than only the readers.
 */
val LocalSpacing = staticCompositionLocalOf(DefaultHeightLambda)
