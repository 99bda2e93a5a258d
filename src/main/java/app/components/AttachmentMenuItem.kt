/*
 * Draws one tappable menu row whose colours and tap handling all follow the single enabled flag.
 * The theme colours are read once per composition and picked per element, and the tap goes
 * straight to onClick without any state of its own.
 */
package app.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.appColors

/** One row of the composer's attachment menu: an icon and a label; a disabled row is dimmed and ignores taps. */
@Composable
fun AttachmentMenuItem(iconRes: Int, label: String, enabled: Boolean = true, onClick: () -> Unit) {
    val colors = appColors()
    // Clip comes before clickable, so the press ripple stays inside the 12 dp rounded corners.
    // Padding comes after clickable, so the padded area is tappable too.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon passes a null content description, so the label is the row's only spoken text.
        Icon(painterResource(iconRes), null, Modifier.size(18.dp), tint = if (enabled) colors.text2 else colors.text3)
        // When disabled, both the label and the icon drop to text3 and match. When enabled, the
        // label uses text and the icon uses text2.
        Text(label, color = if (enabled) colors.text else colors.text3, fontSize = 14.sp)
    }
}
