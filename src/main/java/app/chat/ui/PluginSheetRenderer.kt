/*
 * Renders one of three bottom-sheet bodies from a single Function3 object, so a caller can pass it
 * wherever a composable content lambda taking a scope, a Composer and change flags is expected.
 * Each public constructor fixes an integer kind and packs its arguments into the same untyped
 * slots. The content lambda switches on that kind, and the matching private composable casts the
 * slots back to the types that constructor stored. Every body closes the sheet by writing false
 * into a MutableState<Boolean> supplied by the caller, so the caller owns visibility. Slot order
 * differs between constructors, so any new variant must keep its constructor and its reader's
 * casts in step.
 */
package app.chat.ui

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.Plugin
import com.veldafen.ai.presentation.chat.ChatViewModel
import app.settings.languages as languageOptions
import k9.ChangePluginSheet
import app.theme.AppUiColors
import app.ui.util2.pluginDescription
import app.ui.util2.pluginName
import app.ui.components.groupedItemShape

/**
 * The private primary constructor holds untyped slots, and what sits in target, callback,
 * viewModel and selectedState depends on kind; for kind 2, for example, callback holds the sheet
 * flag and viewModel holds a Context.
 */
class PluginSheetRenderer private constructor(
    private val kind: Int,
    private val target: Any?,
    private val colors: AppUiColors,
    private val callback: Any?,
    private val viewModel: Any?,
    private val selectedState: MutableState<*>
) : Function3<Any?, Composer, Int, Unit> {

    /**
     * Kind 1 puts the plugin in target, onChangePlugin in callback and showSheet in selectedState,
     * matching the casts in PluginOptionsSheet.
     */
    constructor(
        plugin: Plugin?,
        colors: AppUiColors,
        onChangePlugin: () -> Unit,
        model: ChatViewModel,
        showSheet: MutableState<Boolean>
    ) : this(1, plugin, colors, onChangePlugin, model, showSheet)

    /**
     * Kind 0 puts the colour in target, onSelect in callback and showSheet in selectedState; a
     * null colour is allowed and the preview then paints the canvas colour.
     */
    constructor(
        color: Color?,
        colors: AppUiColors,
        model: ChatViewModel,
        showSheet: MutableState<Boolean>,
        onSelect: () -> Unit
    ) : this(0, color, colors, onSelect, model, showSheet)

    /**
     * Kind 2 stores its arguments in a different order from the other two: showSheet lands in
     * callback, context in viewModel and selectedLanguage in selectedState, which is what
     * LanguageOptionsSheet casts back.
     */
    constructor(
        colors: AppUiColors,
        preferences: SharedPreferences,
        context: Context,
        selectedLanguage: MutableState<String>,
        showSheet: MutableState<Boolean>
    ) : this(2, preferences, colors, showSheet, context, selectedLanguage)

    /**
     * Any kind other than 0 or 1 falls through to the language sheet, and every branch ignores the
     * scope argument.
     */
    private val content: @Composable (Any?) -> Unit = {
        when (kind) {
            0 -> PluginColorPreview()
            1 -> PluginOptionsSheet()
            else -> LanguageOptionsSheet()
        }
    }

    /**
     * Called by the composition with the caller's scope, and forwards all three arguments
     * unchanged so skipping on recomposition follows the caller's flags.
     */
    override fun invoke(scope: Any?, composer: Composer, changed: Int) {
        // A composable lambda is compiled to a function that also takes the composer and the change flags
        // (a ComposableLambda: a cast to the function type would check its arity, which reads 2 for it)
        (content as ComposableLambda).invoke(scope, composer, changed)
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun PluginColorPreview() {
        val color = target as Color?
        val showSheet = selectedState as MutableState<Boolean>
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(color ?: colors.canvas),
            contentAlignment = Alignment.Center
        ) {
            // The dismiss lambda is remembered per showSheet instance, so the same lambda object
            // is reused across recompositions while that state object stays the same; it only sets
            // the flag to false.
            ChangePluginSheet(
                viewModel as ChatViewModel,
                remember(showSheet) { { showSheet.value = false } },
                callback as () -> Unit
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun PluginOptionsSheet() {
        val plugin = target as Plugin?
        plugin ?: return
        val onChangePlugin = callback as () -> Unit
        val chatViewModel = viewModel as ChatViewModel
        val showSheet = selectedState as MutableState<Boolean>
        Column(
            modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Falls back to the accent colour when the plugin's colour can't be parsed
            val accent = remember(plugin.colorHex) {
                // The result is keyed on colorHex, so parsing runs once per distinct string rather
                // than on every recomposition; for example "#FF0000" yields red, while "#12"
                // throws inside runCatching.
                runCatching { Color(android.graphics.Color.parseColor(plugin.colorHex)) }
                    .getOrElse { colors.accent }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(colors.card)
                    .padding(14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Read once into a local so the null check and the painterResource call see the
                // same value.
                val iconRes = plugin.iconRes
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (iconRes != null) colors.accent else accent),
                    contentAlignment = Alignment.Center
                ) {
                    if (iconRes != null) {
                        Icon(
                            painter = painterResource(iconRes),
                            contentDescription = plugin.name,
                            modifier = Modifier.size(24.dp),
                            tint = colors.text
                        )
                    } else {
                        Text(
                            text = plugin.emoji,
                            fontSize = 20.sp
                        )
                    }
                }
                // weight(1f) gives the text column the width left after the 44 dp tile and the 12
                // dp gap.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = pluginName(plugin),
                        color = colors.text,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    val description = pluginDescription(plugin)
                    // Empty or whitespace-only descriptions skip the second line entirely, leaving
                    // only the name beside the tile.
                    if (!description.isBlank()) {
                        Text(
                            text = description,
                            color = colors.text2,
                            fontSize = 12.5.sp,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
            // Together with spacedBy(10.dp) on both sides, this puts 2 + 10 + 10 = 22 dp between
            // the header card and the first action row.
            Spacer(Modifier.height(2.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(colors.card)
                    .clickable(onClick = remember(onChangePlugin) {
                        {
                            // The sheet is hidden before the caller's callback runs. The lambda is
                            // keyed only on onChangePlugin, so it keeps the showSheet it captured
                            // when first remembered.
                            showSheet.value = false
                            onChangePlugin()
                        }
                    })
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_lucide_puzzle),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = colors.text
                )
                Text(
                    text = stringResource(R.string.chat_change_plugin),
                    color = colors.text,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.Medium
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(colors.card)
                    .clickable(onClick = remember(chatViewModel) {
                        {
                            // Unlike the change row, removal calls the view model first and hides
                            // the sheet afterwards.
                            chatViewModel.removePlugin()
                            showSheet.value = false
                        }
                    })
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_lucide_trash_2),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Color(0xFFEF4444)
                )
                Text(
                    text = stringResource(R.string.chat_remove_plugin),
                    color = Color(0xFFEF4444),
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun LanguageOptionsSheet() {
        val preferences = target as SharedPreferences
        val appContext = viewModel as Context
        val selectedLanguage = selectedState as MutableState<String>
        val showSheet = callback as MutableState<Boolean>
        Column(
            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // One row is drawn per language option, in list order; an empty list leaves an empty
            // column with only its bottom padding.
            languageOptions.forEachIndexed { index, option ->
                val selected = option.localeTag.equals(selectedLanguage.value)
                val shape = groupedItemShape(index, languageOptions.size)
                // Each row remembers its own interaction source and shares it between scaleOnPress
                // and clickable, so a press drives the scale effect, while indication = null drops
                // the default ripple.
                val interactionSource = remember { MutableInteractionSource() }
                val onSelect = remember(option, preferences, appContext) {
                    {
                        // Selecting writes the option's tag into the shared state first, then
                        // hides the sheet.
                        selectedLanguage.value = option.localeTag
                        showSheet.value = false
                    }
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .scaleOnPress(0.98f, interactionSource)
                        .clip(shape)
                        .background(colors.card)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            role = Role.Button,
                            onClick = onSelect
                        )
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = option.label,
                        color = colors.text,
                        fontSize = 15.5.sp,
                        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium
                    )
                    // The check icon appears only on the selected row, and SpaceBetween pushes it
                    // to the trailing edge opposite the label.
                    if (selected) {
                        Icon(
                            painter = painterResource(R.drawable.ic_lucide_check),
                            contentDescription = null,
                            modifier = Modifier.size(19.dp),
                            tint = colors.highlight
                        )
                    }
                }
            }
        }
    }
}
