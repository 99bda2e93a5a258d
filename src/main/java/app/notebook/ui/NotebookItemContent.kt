/*
 * Draws one of two list entries from shared colors and two mutable states the caller owns: for
 * variant 0 a tappable new-notebook card, otherwise an account header with sign-out and
 * delete-account rows. No entry performs an action itself; each tap only writes a value into
 * selectedState or deleteState, and the caller decides what those changes mean. The card tap
 * clears deleteState before setting selectedState, so both states change together in one handler.
 */
package app.notebook.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veldafen.ai.R
import app.theme.AppUiColors
import app.ui.components.groupedItemShape
import app.ui.components.pressScale
import app.settings.SettingsRow

/**
 * The states are typed Any?, and the handlers here only ever write null or true into them.
 */
class NotebookItemContent(val colors: AppUiColors, val selectedState: MutableState<Any?>, val deleteState: MutableState<Any?>, val variant: Int) {
    @Composable
    operator fun invoke() {
        // Any variant other than 0, not just 1, falls through to the account header.
        if (variant == 0) {
            AddNotebookCard(colors)
        }
        else {
            AccountHeader(colors)
        }
    }

    @Composable
    private fun AddNotebookCard(colors: AppUiColors) {
        // One source, kept across recompositions, is handed to both pressScale and clickable, so
        // the scale follows this card's own presses.
        val interactionSource = remember { MutableInteractionSource() }
        // Clip comes before background so the fill follows the 22dp corners, and padding comes
        // after clickable so the padded area is part of the tap target; the click lambda is
        // remembered once and keeps the states captured at first composition.
        Row(
            modifier             = Modifier
                .fillMaxWidth()
                .pressScale(0.98f, interactionSource)
                .clip(RoundedCornerShape(22.dp))
                .background(colors.card)
                .clickable(
                    interactionSource = interactionSource,
                    indication        = null,
                    onClick           = remember { { deleteState.value = null; selectedState.value = true } },
                )
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment    = Alignment.CenterVertically,
        ) {
            // Round badge holding the "+" icon
            Box(
                modifier         = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(colors.accentSoft),
                contentAlignment = Alignment.Center,
            ) {
                // Decorative icon with no content description, since the text beside it names the
                // action.
                Icon(
                    painter            = painterResource(R.drawable.ic_lucide_plus),
                    contentDescription = null,
                    modifier           = Modifier.size(18.dp),
                    tint               = colors.accent,
                )
            }
            Text(
                text                 = stringResource(R.string.notebooks_new_notebook),
                color   = colors.text,
                fontSize             = 15.5.sp,
                fontWeight           = FontWeight.Medium,
            )
        }
    }

    /**
     * Sign-out and delete-account both write true, but into different states (selectedState and
     * deleteState), which is how the caller tells the two requests apart.
     */
    @Composable
    private fun AccountHeader(colors: AppUiColors) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                stringResource(R.string.settings_header_account),
                modifier      = Modifier.padding(start = 12.dp),
                color         = colors.textSecondary,
                fontSize      = 11.5.sp,
                fontWeight    = FontWeight.SemiBold,
                letterSpacing = 0.8.sp,
            )
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                // First and second row of a group of two share the rounded outline
                SettingsRow(R.drawable.ic_lucide_log_out, stringResource(R.string.account_sign_out_row), groupedItemShape(0, 2, 22.dp, 8.dp), onClick = remember { { selectedState.value = true } })
                // Index 1 of 2 places this row last in the group; unlike the sign-out row it also
                // passes colors.danger.
                SettingsRow(R.drawable.ic_lucide_trash_2, stringResource(R.string.account_delete_account_row), groupedItemShape(1, 2, 22.dp, 8.dp), colors.danger, remember { { deleteState.value = true } })
            }
        }
    }
}
