/*
 * Restyles rendered Markdown text in place, in two passes over the same Spannable. First, each
 * inline code span is swapped for a padded badge span. Then, when formulas were supplied, each
 * placeholder token whose id matches a formula is covered by an image of that formula, or replaced
 * by plain text when no usable image comes back.
 */
package app.chat.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/**
 * Replaces CodeSpan with BadgeReplacementSpan and LaTeX placeholders
 * with ImageSpan (JLatexMath drawables).
 */
internal class LatexSpanRenderer(
    private val density: Float,
    private val codeTextColor: Color,
    private val codeBackgroundColor: Color,
    private val formulas: List<MaskedLatexItem>,
    private val latexColor: Color
) : Function2<android.widget.TextView, android.text.Spanned, Unit> {
    override fun invoke(view: android.widget.TextView, spannable: android.text.Spanned) {
        // 1. CodeSpan → BadgeReplacementSpan
        val sp = spannable as? android.text.Spannable
        if (sp != null) {
            val codeSpans = sp.getSpans(0, sp.length, io.noties.markwon.core.spans.CodeSpan::class.java)
            // Padding scales with density: at density 2.0 the badge gets 11 px on each side and 3
            // px above and below, and its text is 88% of the view's size, so 40 px becomes 35.2
            // px.
            val hPad = 5.5f * density
            val vPad = 1.5f * density
            val textSize = view.textSize * 0.88f
            val textColor = codeTextColor.toArgb()
            val bgColor = codeBackgroundColor.toArgb()
            for (span in codeSpans) {
                val start = sp.getSpanStart(span)
                val end = sp.getSpanEnd(span)
                val flags = sp.getSpanFlags(span)
                // The old span is removed before the badge is set on the same start, end and
                // flags, so each range carries only the badge.
                sp.removeSpan(span)
                sp.setSpan(
                    BadgeReplacementSpan(textSize, hPad, hPad, vPad, textColor, bgColor),
                    start, end, flags
                )
            }
        }

        // 2. LaTeX placeholders → rendered ImageSpan drawables
        val viewCtx = view.context
        val textSize = view.textSize
        val latexArgb = latexColor.toArgb()

        if (formulas.isNotEmpty()) {
            val spannable = spannable as? android.text.Spannable ?: return
            // If two formulas share an id, associateBy keeps the last one.
            val byId = formulas.associateBy { it.id }
            val plainText = spannable.toString()
            val matches = inlineMathTokenRegex.findAll(plainText).toList()
            // Matches are handled from the end backwards because the fallback replace can change
            // the text length, and going right to left keeps earlier match offsets valid.
            for (match in matches.asReversed()) {
                // Group 1 of a placeholder holds the formula id
                val id = match.groupValues[1].toIntOrNull() ?: continue
                val formula = byId[id] ?: continue
                val start = match.range.first
                // range.last is inclusive, so one is added to get the exclusive end that setSpan
                // and replace expect.
                val end = match.range.last + 1
                val drawable = createDrawable(
                    viewCtx, formula.latex, latexArgb, textSize
                )
                // A drawable with zero width or height would show nothing, so it goes to the
                // plain-text fallback.
                if (drawable != null && drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
                    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    spannable.setSpan(
                        android.text.style.ImageSpan(drawable, android.text.style.ImageSpan.ALIGN_BASELINE),
                        start, end, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } else {
                    // The fallback only applies when the text is a SpannableStringBuilder;
                    // otherwise the placeholder stays unchanged.
                    val fallback = toPlainText(formula.latex)
                    (spannable as? android.text.SpannableStringBuilder)?.replace(start, end, fallback)
                }
            }
        }
    }

}
