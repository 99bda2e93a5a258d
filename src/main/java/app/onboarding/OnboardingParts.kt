/*
 * Stateless building blocks for the onboarding steps: a feature row with an icon tile, a title and
 * a description; a row of three step dots; and a text link that calls the action it is given. Each
 * reads its colours from appColors() when it composes and keeps no state of its own, so the caller
 * owns the current step index and what the link does.
 */
package app.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.appColors
import com.veldafen.ai.R

/** One feature of the welcome step: its icon in a rounded tile, a title and a line under it. */
@Composable
fun FeatureItem(iconRes: Int, title: String, description: String) {
    val colors = appColors()
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // The 38dp tile holds a 19dp icon in its centre; clip comes before background so the fill
        // follows the 12dp rounded corners instead of a square.
        Box(Modifier.size(38.dp).clip(RoundedCornerShape(12.dp)).background(colors.surface2), contentAlignment = Alignment.Center) {
            // The content description is null because the title beside the icon already carries
            // the meaning for accessibility.
            Icon(painterResource(iconRes), null, Modifier.size(19.dp), tint = colors.text)
        }
        // Title and description stack with no spacing, so the row's height follows this column
        // when it is taller than the 38dp tile.
        Column {
            Text(title, color = colors.text, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold)
            Text(description, color = colors.text2, fontSize = 13.sp)
        }
    }
}

/** The dots under a step: one per step of the three, the current one ([index]) in the accent colour. */
@Composable
fun OnboardingStepIndicator(index: Int) {
    val colors = appColors()
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The count is fixed at three, so an index outside 0..2 highlights no dot; with index 1
        // the dots are 6dp, 8dp (accent), 6dp.
        repeat(3) { step ->
            Box(Modifier.size(if (step == index) 8.dp else 6.dp).clip(CircleShape).background(if (step == index) colors.accent else colors.border))
        }
    }
}

/** The welcome step's way out: skips the onboarding. */
@Composable
fun OnboardingFooter(onAction: () -> Unit) {
    // Clickable is applied before padding, so the 4dp vertical padding falls inside the tap area
    // and makes the small text easier to hit.
    Text(
        stringResource(R.string.btn_not_now),
        Modifier.clickable(onClick = onAction).padding(vertical = 4.dp),
        color = appColors().text2,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
    )
}
