/*
 * Wraps an index in an inline class so that each of nine named sidebar icons can be drawn by
 * calling it inside a composition. The private constructor limits indices to the companion
 * constants, and several indices share one drawable.
 */
package app.chat.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.veldafen.ai.R

@JvmInline
value class SidebarIcons private constructor(
    private val iconIndex: Int,
) {
    @DrawableRes
    private fun iconRes(): Int = when (iconIndex) {
        1, 2 -> R.drawable.ic_lucide_settings_2
        3, 4 -> R.drawable.ic_lucide_mic
        5, 7 -> R.drawable.ic_lucide_menu
        6 -> R.drawable.ic_lucide_message_circle_dashed
        8 -> R.drawable.ic_lucide_ghost
        else -> R.drawable.ic_lucide_plus
    }

    @Composable
    operator fun invoke() {
        // Only index 0 is drawn at 22 dp, and every other icon at 20 dp.
        Icon(
            painter = painterResource(iconRes()),
            contentDescription = null,
            modifier = Modifier.size(if (iconIndex == 0) 22.dp else 20.dp)
        )
    }

    companion object {
        val iconPlus = SidebarIcons(0)
        val iconSettings = SidebarIcons(1)
        val iconSettingsAlt = SidebarIcons(2)
        val iconMic = SidebarIcons(3)
        val iconMicAlt = SidebarIcons(4)
        val iconMenu = SidebarIcons(5)
        val iconChatDashed = SidebarIcons(6)
        val iconMenuAlt = SidebarIcons(7)
        val iconGhost = SidebarIcons(8)
    }
}
