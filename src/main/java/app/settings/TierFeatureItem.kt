/*
 * An immutable pair of an icon resource id and its display text.
 */
package app.settings

data class TierFeatureItem(val iconResId: Int, val text: String)
