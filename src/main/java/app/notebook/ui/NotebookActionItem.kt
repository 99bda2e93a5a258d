/*
 * Holds a Compose button for the notebook screen, with the variant fixed at construction choosing
 * its look: either a full-width card with a plus icon and an add-document label, or an accent pill
 * labelled done. Both layouts send taps to the same click callback, and both feed one interaction
 * source to pressScale(0.98f) and to clickable, with the default indication turned off. Calling
 * the instance from a composable draws the chosen layout.
 */
package app.notebook.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.components.pressScale
import app.theme.AppUiColors
import com.veldafen.ai.R

/**
 * List item content: the "add document" row when [variant] is 0, otherwise the "done" button.
 */
internal class NotebookActionItem(
    private val colors: AppUiColors,
    private val onClick: () -> Unit,
    private val variant: Int,
) {

    /**
     * Kept as a stored lambda so invoke can emit it; because variant never changes, one instance
     * always draws the same layout.
     */
    private val content: @Composable () -> Unit = {
        when (variant) {
            // Only 0 selects the add-document row; every other value, negative ones included,
            // draws the done button.
            0 -> {
                // Remembered so the source survives recomposition; it must be the same object
                // passed to pressScale and clickable, or presses would not reach the scale effect.
                val interactionSource = remember { MutableInteractionSource() }
                // Modifier order matters here: clip comes before background and clickable so the
                // fill and the touch ripple area follow the 22dp rounded shape, and padding comes
                // last so it insets the content inside the clickable area.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .pressScale(0.98f, interactionSource)
                        .clip(RoundedCornerShape(22.dp))
                        .background(colors.surfaceSolid)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            role = Role.Button,
                            onClick = onClick,
                        )
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .clip(CircleShape)
                            .background(colors.surface2),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The content description is null because the label text beside the icon
                        // already names the action.
                        Icon(
                            painter = painterResource(R.drawable.ic_lucide_plus),
                            contentDescription = null,
                            tint = colors.text2,
                            modifier = Modifier.size(18.dp),
                        )
                    }
                    Text(
                        text = stringResource(R.string.notebooks_add_document),
                        color = colors.text,
                        fontSize = 15.5.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
            else -> {
                // This is a separate remember call site, so this branch keeps its own interaction
                // source apart from the other one.
                val interactionSource = remember { MutableInteractionSource() }
                // A 999dp corner radius is more than half of the 48dp height, so both ends round
                // fully into a pill.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .pressScale(0.98f, interactionSource)
                        .clip(RoundedCornerShape(999.dp))
                        .background(colors.accent)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            role = Role.Button,
                            onClick = onClick,
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = stringResource(R.string.btn_done),
                        color = colors.accentInk,
                        fontSize = 15.5.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
    }

    /**
     * Lets callers write item() inside a composable; it must run during composition because the
     * content uses remember and reads resources.
     */
    @Composable
    operator fun invoke() = content()
}
