/*
 * Draws the Studio canvas. StudioCanvasContent sizes a rounded box from the parent width and
 * currentRatio. It fills the box with DiffusionNoiseField while generatingState is set, otherwise
 * with the success bitmap, otherwise with nothing. DiffusionNoiseField shows the latest preview or
 * a pulsing placeholder, progress text, a bar and a Stop button wired to
 * viewModel.stopGeneration().
 */
package com.veldafen.ai.presentation.image

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.sp
import app.theme.appColors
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
    /**
     * Extends BoxWithConstraintsScope so that the parent's maxWidth is readable. It must be called
     * inside a BoxWithConstraints.
     */
    @Composable
    fun BoxWithConstraintsScope.invoke() {
        // Hauteur cible : largeur disponible divisée par le ratio.
        val maxW = this.maxWidth.value
        // Height changes animate over 350 ms. Example: 600 dp wide with ratio 1.5 gives 400
        // dp. A ratio of 0 makes the target infinite.
        val animatedH by animateDpAsState(
            targetValue = (maxW / currentRatio).dp,
            animationSpec = tween(350, easing = AppMotion.easeCurve),
            label = "canvasHeight",
        )
        val bitmap = successState?.bitmap
        // Clip and border share the 20 dp shape, so the content stays inside the stroke.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(animatedH)
                .clip(RoundedCornerShape(20.dp))
                .background(colors.surfaceSolid)
                .border(1.dp, colors.border, RoundedCornerShape(20.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // Branches are checked in order, so a generating state hides an existing success
            // bitmap. With neither state, only the background shows.
            when {
                generatingState != null -> DiffusionNoiseField(
                    generating = generatingState,
                    onStop = { viewModel.stopGeneration() },
                )
                // Crop fills the box and cuts edges when the bitmap's ratio differs from
                // currentRatio.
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

/**
 * Canvas while generating: the latest intermediate image (or a pulsing field before the first one),
 * the step count, the batch position when several images are requested, and a Stop button.
 */
@Composable
internal fun DiffusionNoiseField(generating: ImageGenState.Generating, onStop: () -> Unit) {
    val colors = appColors()
    // Alpha swings between 0.35 and 0.8 over 900 ms each way, which gives a 1.8 s cycle. Only the
    // placeholder reads it.
    val pulse by rememberInfiniteTransition(label = "noise").animateFloat(
        0.35f, 0.8f, infiniteRepeatable(tween(900), RepeatMode.Reverse), label = "noiseAlpha",
    )
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        val preview = generating.intermediateImage
        if (preview != null) {
            Image(preview.asImageBitmap(), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            // Alpha is read inside graphicsLayer, so the pulse updates at the layer without
            // recomposing this box each frame.
            Box(Modifier.fillMaxSize().graphicsLayer { alpha = pulse }.background(colors.surface2))
        }
        Column(
            Modifier.align(Alignment.BottomCenter).padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The suffix appears only when more than one image is requested. Example: index 2 of 4
            // gives " · 2/4", and a count of 1 gives "".
            val batch = if (generating.totalBatchCount > 1) " \u00b7 ${generating.currentBatchIndex}/${generating.totalBatchCount}" else ""
            // Example: step 12 of 30 with that suffix reads "Step 12/30 · 2/4".
            Text("Step ${generating.step}/${generating.totalSteps}$batch", color = colors.textPrimary, fontSize = 13.sp)
            LinearProgressIndicator(
                progress = { generating.progressFraction },
                modifier = Modifier.fillMaxWidth(0.6f),
                color = colors.accent,
                trackColor = colors.track,
            )
            // The 999 dp radius makes a pill at any text size. Clip comes before clickable so the
            // ripple stays inside, and padding comes after it so the padded area is tappable.
            Text(
                "Stop",
                modifier = Modifier.clip(RoundedCornerShape(999.dp)).background(colors.scrim).clickable(onClick = onStop)
                    .padding(horizontal = 16.dp, vertical = 6.dp),
                color = colors.textPrimary,
                fontSize = 13.sp,
            )
        }
    }
}
