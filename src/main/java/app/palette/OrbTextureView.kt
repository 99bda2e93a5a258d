package app.palette

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.view.View
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.toArgb

/**
 * The voice conversation's orb: a disc shaded in the voice pack's [VoicePackPalette], warmer while the reply is
 * spoken ([setSpeechState]) and swelling with the audio level ([setAudioVolume]).
 */
class OrbTextureView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var palette: VoicePackPalette = VoicePackPalette.defaultPalette
    var speechProgress = 0f
        private set
    var animated = false
        private set
    var level = 0f
        private set

    fun setPalette(palette: VoicePackPalette) {
        this.palette = palette
        invalidate()
    }

    /** [progress] 0 while listening or idle, 1 while speaking; [animated] while the conversation runs. */
    fun setSpeechState(progress: Float, animated: Boolean) {
        speechProgress = progress.coerceIn(0f, 1f)
        this.animated = animated
        invalidate()
    }

    fun setAudioVolume(level: Float) {
        this.level = level.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val centerX = width / 2f
        val centerY = height / 2f
        val radius = minOf(centerX, centerY) * (0.7f + 0.3f * (if (animated) level else 0f))
        if (radius <= 0f) return
        val inner = lerp(Color(palette.lowerColor.toULong()), Color(palette.upperColor.toULong()), speechProgress)
        paint.shader = RadialGradient(
            centerX, centerY - radius / 3f, radius,
            intArrayOf(Color(palette.milkColor.toULong()).toArgb(), inner.toArgb(), Color(palette.deepColor.toULong()).toArgb()),
            floatArrayOf(0f, 0.55f, 1f), Shader.TileMode.CLAMP,
        )
        canvas.drawCircle(centerX, centerY, radius, paint)
    }
}
