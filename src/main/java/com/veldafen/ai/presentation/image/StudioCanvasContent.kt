package com.veldafen.ai.presentation.image

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppMotion
import app.theme.AppUiColors
import com.veldafen.ai.R

/**
 * Canevas du Studio : bruit de diffusion pendant la génération, sinon image générée.
 */
internal class StudioCanvasContent(
    private val currentRatio: Float,
    private val colors: AppUiColors,
    private val generatingState: ImageGenState.Generating?,
    private val viewModel: ImageGeneratorViewModel,
    private val successState: ImageGenState.Success?,
) {
    @Composable
    fun BoxWithConstraintsScope.invoke() {
        // Hauteur cible : hauteur max disponible divisée par le ratio (infinie si non bornée).
        val maxH = if (constraints.hasBoundedHeight) this.maxHeight.value
                   else Float.POSITIVE_INFINITY
        // Height changes animate over 350 ms. Example: 600 dp available with ratio 1.5 gives 400
        // dp. Unbounded height, or a ratio of 0, makes the target infinite.
        val animatedH by animateDpAsState(
            targetValue = (maxH / currentRatio).dp,
            animationSpec = tween(350, easing = AppMotion.easeCurve),
            label = "canvasHeight",
        )
        // Only the success state supplies a bitmap.
        val bitmap = successState?.bitmap
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(animatedH)
                .clip(RoundedCornerShape(20.dp))
                .background(colors.surfaceSolid)
                .border(1.dp, colors.border, RoundedCornerShape(20.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // Generation takes priority: noise shows even if a success bitmap also exists; with
            // neither, the box stays empty.
            when {
                generatingState != null -> DiffusionNoiseField(
                    generating = generatingState,
                    onStop = { viewModel.stopGeneration() },
                )
                // Crop fills the box at its animated height, trimming edges when the bitmap's
                // aspect differs from the ratio.
                bitmap != null -> Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = stringResource(R.string.chat_generated_image_placeholder),
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}
