/*
 * Renders one fixed icon or text chosen by an integer kind set at construction, tinted from the
 * AppUiColors passed in. Each call resolves its drawable or string resource during composition and
 * emits a single Icon or Text, so the instance can be passed anywhere a parameterless composable
 * slot is expected.
 */
package app.appearance

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppUiColors
import com.veldafen.ai.R

/**
 * Draws the icon (or placeholder text) selected by [kind] in the theme's colors.
 */
class IconButtonLambda(
    private val theme: AppUiColors,
    private val kind: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Kinds 0 through 11 and 14 all draw the left arrow at 20dp, except kind 4 at 22dp; 12
        // draws the close cross and 13 draws placeholder text. Any other value, such as 15 or -1,
        // falls back to a 19dp info icon in theme.text2.
        when (kind) {
            // back arrow
            0, 1 -> {
                val icon = painterResource(R.drawable.ic_lucide_arrow_left)
                // The null content description leaves the arrow unlabeled for accessibility
                // services.
                Icon(icon, null, Modifier.size(20.dp), theme.text)
            }
            // back arrow
            2 -> {
                val icon = painterResource(R.drawable.ic_lucide_arrow_left)
                Icon(icon, null, Modifier.size(20.dp), theme.text)
            }
            // back arrow
            3 -> {
                val icon = painterResource(R.drawable.ic_lucide_arrow_left)
                Icon(icon, null, Modifier.size(20.dp), theme.text)
            }
            // back arrow, larger
            4 -> {
                val icon = painterResource(R.drawable.ic_lucide_arrow_left)
                Icon(icon, null, Modifier.size(22.dp), theme.text)
            }
            // x close
            12 -> {
                val icon = painterResource(R.drawable.ic_lucide_x)
                Icon(icon, null, Modifier.size(20.dp), theme.text)
            }
            // restore e-mail placeholder text
            13 -> {
                Text(stringResource(R.string.subscription_restore_email_placeholder), color = theme.text3)
            }
            // back arrow
            5, 6, 7, 8, 9, 10, 11, 14 -> {
                val icon = painterResource(R.drawable.ic_lucide_arrow_left)
                Icon(icon, null, Modifier.size(20.dp), theme.text)
            }
            else -> {
                val icon = painterResource(R.drawable.ic_lucide_info)
                Icon(icon, null, Modifier.size(19.dp), theme.text2)
            }
        }
    }
}
