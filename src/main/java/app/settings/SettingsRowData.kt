/*
 * Describes one settings row; value stays null when there is no trailing text.
 */
package app.settings

import androidx.annotation.DrawableRes

data class SettingsRowData(
    @DrawableRes val iconRes: Int,
    val label: String,
    val value: String? = null,
    val onClick: () -> Unit
)
