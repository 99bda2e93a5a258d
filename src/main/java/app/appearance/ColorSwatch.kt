/*
 * Labeled color choice keyed by id; its color may be null.
 */
package app.appearance

import androidx.compose.ui.graphics.Color

data class ColorSwatch(val id: String, val color: Color?, val label: String)
