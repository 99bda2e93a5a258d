package app.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.animation.BlurModalContent
import app.animation.FeatureIntroItem
import app.theme.appColors

object ModalDialogs {
    /**
     * A centred modal with an icon, a header and sub-header, an optional feature list and one or
     * two buttons ([BlurModalContent]); nothing shows while not [isVisible]. The secondary button
     * (shown when [secondaryLabel] is set) runs [onSecondary] and then [onOptionSelected], which is
     * also what dismissing the dialog runs; an empty [actionLabel] shows [footerText] instead.
     */
    @Composable
    fun ModalDialog(
        isVisible: Boolean,
        iconId: Int,
        headerText: String,
        subHeaderText: String,
        footerText: String,
        options: List<*>,
        onOptionSelected: () -> Unit,
        actionLabel: String,
        onAction: () -> Unit,
        secondaryLabel: String? = null,
        onSecondary: (() -> Unit)? = null,
        modifier: Modifier = Modifier,
    ) {
        if (!isVisible) return
        val colors = appColors()
        @Suppress("UNCHECKED_CAST")
        val content = BlurModalContent(
            iconId, colors, options as List<FeatureIntroItem>, secondaryLabel, onAction, headerText, subHeaderText,
            onSecondary ?: {}, onOptionSelected, actionLabel, footerText,
        )
        Dialog(onDismissRequest = onOptionSelected) {
            Column(
                modifier = modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(28.dp))
                    .background(colors.surfaceSolid)
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { content(this) }
        }
    }
}
