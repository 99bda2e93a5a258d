/*
 * Draws a substring as a rounded, filled pill with monospace text on top, ignoring one
 * non-breaking space at each end. getSize and draw both trim the range the same way and measure
 * with the same typeface and size, so the width reserved for the span matches the pill that is
 * drawn. Both borrow the shared paint and restore its typeface and size afterwards; draw also
 * restores its colour.
 */
package app.chat.ui

import android.text.style.ReplacementSpan

/**
 * ReplacementSpan that renders a rounded pill badge (background + monospace text)
 * for a substring of the source text.
 */
internal class BadgeReplacementSpan(
    private val badgeTextSizePx: Float,
    private val radiusPx: Float,
    private val paddingHPx: Float,
    private val paddingVPx: Float,
    bgColor: Int,
    private val textColor: Int
) : ReplacementSpan() {
    private fun trimmedRange(text: CharSequence, start: Int, end: Int): Pair<Int, Int> {
        var s = start
        var e = end
        if (s < e && text[s] == '\u00A0') s++
        if (e > s && text[e - 1] == '\u00A0') e--
        return s to e
    }

    private val bgPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        color = bgColor
        style = android.graphics.Paint.Style.FILL
    }

    override fun draw(
        canvas: android.graphics.Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: android.graphics.Paint
    ) {
        // Leading / trailing NBSP characters are not part of the displayed badge.
        val (visStart, visEnd) = trimmedRange(text, start, end)
        // An empty or NBSP-only range draws nothing, which matches getSize returning 0 for it.
        if (visStart >= visEnd) return
        // The paint also renders the surrounding text, so its typeface, size and colour are saved
        // here and put back at the end.
        val originalTypeface = paint.typeface
        val originalSize = paint.textSize
        val originalColor = paint.color
        paint.typeface = android.graphics.Typeface.MONOSPACE
        if (badgeTextSizePx > 0f) paint.textSize = badgeTextSizePx
        val textWidth = paint.measureText(text, visStart, visEnd)
        val fm = paint.fontMetrics
        val badgeLeft = x
        // ascent is negative, so the top sits that far above the baseline, moved down by
        // paddingVPx. The bottom is the descent plus 0.4 of the same padding.
        val badgeTop = y + fm.ascent + paddingVPx
        val badgeBottom = y + fm.descent + paddingVPx * 0.4f
        val rect = android.graphics.RectF(
            badgeLeft,
            badgeTop,
            paddingHPx * 2 + textWidth + badgeLeft,
            badgeBottom
        )
        canvas.drawRoundRect(rect, radiusPx, radiusPx, bgPaint)
        paint.color = textColor
        val textX = badgeLeft + paddingHPx
        canvas.drawText(text, visStart, visEnd, textX, y.toFloat(), paint)
        paint.typeface = originalTypeface
        paint.textSize = originalSize
        paint.color = originalColor
    }

    override fun getSize(
        paint: android.graphics.Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: android.graphics.Paint.FontMetricsInt?
    ): Int {
        // See matching comment in draw(): ignore the boundary NBSPs.
        val (visStart, visEnd) = trimmedRange(text, start, end)
        if (visStart >= visEnd) return 0
        val originalTypeface = paint.typeface
        val originalSize = paint.textSize
        paint.typeface = android.graphics.Typeface.MONOSPACE
        if (badgeTextSizePx > 0f) paint.textSize = badgeTextSizePx
        val textWidth = paint.measureText(text, visStart, visEnd)
        paint.typeface = originalTypeface
        paint.textSize = originalSize
        // The width is truncated to Int: padding 8 with a text width of 40.6 gives 56. fm is not
        // changed, so the line height comes from the surrounding text.
        return (paddingHPx * 2 + textWidth).toInt()
    }
}
