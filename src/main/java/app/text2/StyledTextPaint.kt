/*
 * Keeps the last brush style, shadow and text decoration applied to a text paint. A change reaches
 * the Android paint only when the new value is non-null and differs from the stored one. Shader,
 * colour, join and cap settings go through a PaintDelegate built on this paint.
 */
package app.text2

import android.graphics.Paint
import android.text.TextPaint
import drawing.BrushStyle
import drawing.FillStyle
import drawing.StrokeStyle
import geometry.Offsets
import geometry.SizeUtils
import graphics.Brush
import graphics.ColorKt
import graphics.ColorUtils
import graphics.ModelDeleteAction
import graphics.PaintDelegate
import graphics.Shadow
import graphics.SolidBrush
import textstyle.TextDecoration
import unit.ListUtils

class StyledTextPaint(density: Float) : TextPaint(Paint.ANTI_ALIAS_FLAG) {
    init {
        this.density = density
    }

    @JvmField
    val paintDelegate = PaintDelegate(this)

    @JvmField
    var brush: BrushStyle? = null

    @JvmField
    var shadow: Shadow = Shadow.None

    @JvmField
    var textDecoration: TextDecoration = TextDecoration.None

    fun drawBrush(brush: Brush?, size: Long, alpha: Float) {
        // The brush is applied only for a SolidBrush with a specified colour or a
        // ModelDeleteAction with a specified size. A null brush clears the shader, and any other
        // brush leaves the paint as it is.
        val targetAlpha = when {
            brush is SolidBrush && brush.value != ColorUtils.Unspecified -> true
            brush is ModelDeleteAction && size != SizeUtils.Unspecified -> true
            else -> {
                if (brush == null) paintDelegate.setShader(null)
                false
            }
        }
        if (targetAlpha) {
            brush!!.applyTo(
                if (alpha.isNaN()) {
                    // A NaN alpha keeps the paint's current alpha, scaled from 0–255 to 0–1, so
                    // 255 gives 1.0. Any other alpha goes through ListUtils.clamp with bounds 0
                    // and 1.
                    paintDelegate.paint.alpha / 255f
                } else {
                    ListUtils.clamp(alpha, 0f, 1f)
                },
                size,
                paintDelegate,
            )
        }
    }

    fun setBrush(brush: BrushStyle?) {
        if (brush != null && this.brush != brush) {
            this.brush = brush
            // FillStyle.Empty selects shader mode 0. A StrokeStyle selects mode 1 and copies its
            // colour, miter, join and cap. Any other style is stored but leaves the paint
            // unchanged.
            if (brush == FillStyle.Empty) {
                paintDelegate.setShaderMode(0)
            } else if (brush is StrokeStyle) {
                paintDelegate.setShaderMode(1)
                val paint = paintDelegate.paint
                paintDelegate.setShaderColor(brush.color)
                paint.strokeMiter = brush.strokeMiter
                paintDelegate.setShaderJoin(brush.join)
                paintDelegate.setShaderCap(brush.cap)
                paint.pathEffect = null
            }
        }
    }

    fun setShadow(shadow: Shadow?) {
        if (shadow != null && this.shadow != shadow) {
            this.shadow = shadow
            if (shadow == Shadow.None) {
                clearShadowLayer()
            } else {
                // A zero blur radius would remove the shadow layer, so use the smallest positive one
                setShadowLayer(
                    shadow.blurRadius.let { if (it == 0f) Float.MIN_VALUE else it },
                    Offsets.x(shadow.offset),
                    Offsets.y(shadow.offset),
                    ColorKt.toArgb(shadow.color),
                )
            }
        }
    }

    fun setTextDecoration(decoration: TextDecoration?) {
        if (decoration != null && textDecoration != decoration) {
            textDecoration = decoration
            val mask = decoration.mask
            // Bit 1 of the mask sets underline and bit 2 sets strike-through, so a mask of 3 turns
            // on both.
            isUnderlineText = mask or 1 == mask
            val mask2 = textDecoration.mask
            isStrikeThruText = mask2 or 2 == mask2
        }
    }
}
