/*
 * Builds the plugin settings UI in Compose: a list of builtin and user plugins, an options sheet
 * for each plugin, a delete confirmation, and a bottom-sheet form that creates, edits or
 * duplicates a plugin. PluginManagerScreen holds all selection state and decides which sheet or
 * dialog is visible. PluginForm keeps its own editable copy of the fields and returns a finished
 * Plugin through onSave. The screen then passes it to the view model's createPlugin or
 * updatePlugin. Export and import go through the system document picker, with the stream I/O on
 * Dispatchers.IO and the JSON conversion left to the view model.
 */
package app.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.theme.currentAppColors
import app.settings.PluginComposables.colorHexes
import app.ui.components.AppIconButton
import app.ui.components.pressScale as scaleOnPress
import app.ui.components.IconButtonShape as ButtonShape
import app.ui.components.AppBottomSheet
import app.ui.components.ConfirmDialog
import app.ui.util2.pluginDescription
import app.ui.util2.pluginName
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.Plugin
import com.veldafen.ai.presentation.settings.PluginManagerViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the fixed palette of icon background colours, which the form uses both as its swatches and
 * as the pool for a new plugin's random colour.
 */
object PluginComposables {
    @JvmField
    val colorHexes = listOf(
        "#192B21", "#18272D", "#241D2D", "#2C2119", "#2A1C22",
        "#1D2533", "#29261A", "#211C2D"
    )
}

/**
 * The emoji choices offered in the form's picker. The list is private to this file, so only
 * PluginForm uses it.
 */
private val emojis = listOf(
    "✨", "🤖", "🧠", "💻", "⚡", "📝", "🎨", "🚀",
    "💡", "🔮", "🎯", "📚", "🎭", "🌍", "🧪", "🛠️",
    "☕", "🎮", "🦄", "🌟", "💬", "🔍", "🔥", "📊"
)

/**
 * Bottom-sheet editor for one plugin. It runs in three modes, set by the caller. A null plugin
 * gives a blank create form. A plugin with isEditing true edits it in place. A plugin with
 * isEditing false prefills a create form from it. All fields live in remembered local state, so
 * nothing reaches the caller until the save button fires onSave.
 */
@Composable
fun PluginForm(
    visible: Boolean,
    plugin: Plugin?,
    isEditing: Boolean,
    onDismiss: () -> Unit,
    onSave: (Plugin) -> Unit
) {
    // The theme colours are read once per composition and used for the picker highlights and the
    // prompt text.
    val colors = currentAppColors()

    var name by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var icon by remember { mutableStateOf("✨") }
    // The random pick happens only when this state is first created. Later new-form openings draw
    // again in the LaunchedEffect below.
    var iconColor by remember { mutableStateOf(colorHexes.random()) }
    var instructions by remember { mutableStateOf("") }
    var greeting by remember { mutableStateOf("") }
    // Prompts are kept as an immutable list that is replaced on every change. The plus and minus
    // assignments trigger recomposition only because the whole list is swapped.
    var prompts by remember { mutableStateOf(emptyList<String>()) }
    // This is the text of the prompt still being typed. It joins prompts only when the keyboard's
    // Done action fires.
    var newPrompt by remember { mutableStateOf("") }

    // Advanced settings
    var temperature by remember { mutableFloatStateOf(0.7f) }
    // These defaults must match the ones in the reset branch and the null fallbacks below, or a
    // new form and a plugin without stored values would look different.
    var topP by remember { mutableFloatStateOf(0.9f) }
    // topK is held as a Float so it can drive a Slider. It is truncated back to an Int on save.
    var topK by remember { mutableFloatStateOf(40f) }
    var repeatPenalty by remember { mutableFloatStateOf(1.1f) }

    // Reload the fields whenever the sheet opens or the plugin changes
    LaunchedEffect(plugin, visible) {
        // While the sheet is hidden the fields are left as they were, so the closing sheet keeps
        // its content. Because visible is a key, every reopen reloads from plugin and drops
        // unsaved edits.
        if (!visible) return@LaunchedEffect
        if (plugin != null) {
            name = plugin.name
            description = plugin.description
            // A blank stored emoji falls back to the same sparkle that PluginCard shows for it.
            icon = plugin.emoji.ifBlank { "✨" }
            // A stored colour that is not one of colorHexes is kept as is, but no swatch appears
            // enlarged for it.
            iconColor = plugin.colorHex
            instructions = plugin.systemPrompt
            greeting = plugin.greeting
            // Blank entries are dropped here, so they are never written back on save.
            prompts = plugin.suggestedPrompts.filter { it.isNotBlank() }
            // A plugin without its own sampling values shows the same defaults as a new one.
            temperature = plugin.temperature ?: 0.7f
            topP = plugin.topP ?: 0.9f
            // A stored topK of 40 becomes 40f here. The slider then moves it as a Float.
            topK = (plugin.topK ?: 40).toFloat()
            repeatPenalty = plugin.repeatPenalty ?: 1.1f
        } else {
            name = ""
            description = ""
            icon = "✨"
            // A fresh random colour is drawn each time a blank form opens.
            iconColor = colorHexes.random()
            instructions = ""
            greeting = ""
            prompts = emptyList()
            temperature = 0.7f
            topP = 0.9f
            topK = 40f
            repeatPenalty = 1.1f
        }
        // Any half-typed prompt is discarded on every reload, in both branches.
        newPrompt = ""
    }

    // The sheet title and the save button label use the same string for each mode.
    val title = if (isEditing) {
        stringResource(R.string.plugins_form_edit_title)
    } else {
        stringResource(R.string.plugins_form_create_title)
    }

    // The sheet's visibility is driven entirely by the caller. Dismissing only calls onDismiss,
    // and the caller is expected to clear visible.
    AppBottomSheet(
        visible = visible,
        onDismiss = onDismiss,
        title = title
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // Emoji picker
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A tile is highlighted only when its emoji equals the current icon exactly, so a
                // custom emoji from a stored plugin highlights nothing.
                items(emojis) { item ->
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(if (item == icon) colors.surfaceVariant else colors.surface)
                            .clickable { icon = item },
                        contentAlignment = Alignment.Center
                    ) {
                        // The emoji is rendered as text at 20sp inside the 40dp tile.
                        Text(text = item, fontSize = 20.sp)
                    }
                }
            }

            // Color picker
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The selected colour is shown by a larger circle, 36dp against 32dp, instead of a
                // border.
                items(colorHexes) { hex ->
                    Box(
                        modifier = Modifier
                            .size(if (hex == iconColor) 36.dp else 32.dp)
                            .clip(CircleShape)
                            .background(Color(android.graphics.Color.parseColor(hex)))
                            .clickable { iconColor = hex }
                    )
                }
            }

            // Name is the only field that gates saving, through the button's enabled check below.
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )
            OutlinedTextField(
                value = description,
                onValueChange = { description = it },
                modifier = Modifier.fillMaxWidth()
            )
            // Instructions are saved untrimmed as the plugin's systemPrompt.
            OutlinedTextField(
                value = instructions,
                onValueChange = { instructions = it },
                modifier = Modifier.fillMaxWidth(),
                minLines = 4
            )
            // The greeting is saved exactly as typed, with no trimming.
            OutlinedTextField(
                value = greeting,
                onValueChange = { greeting = it },
                modifier = Modifier.fillMaxWidth()
            )

            // Suggested prompts, tap one to remove it
            prompts.forEach { prompt ->
                Text(
                    text = prompt,
                    color = colors.text2,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { prompts = prompts - prompt }
                )
            }
            // Pressing Done with blank text does nothing. Otherwise the trimmed text is appended,
            // so "  hi " is stored as "hi".
            OutlinedTextField(
                value = newPrompt,
                onValueChange = { newPrompt = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = {
                    if (newPrompt.isNotBlank()) {
                        // Duplicates are allowed. Tapping a prompt removes only the first matching
                        // entry, because List minus an element removes one occurrence.
                        prompts = prompts + newPrompt.trim()
                        // The input is cleared so the next Done does not add the same text again.
                        newPrompt = ""
                    }
                })
            )

            // Advanced settings
            Slider(value = temperature, onValueChange = { temperature = it }, valueRange = 0f..2f)
            // Each slider clamps its value to its valueRange. A stored topP of 1.3 would be shown
            // clamped, for example.
            Slider(value = topP, onValueChange = { topP = it }, valueRange = 0f..1f)
            // The range 1..100 is continuous, so a value such as 40.7 is saved as 40 by the toInt
            // truncation.
            Slider(value = topK, onValueChange = { topK = it }, valueRange = 1f..100f)
            // Repeat penalty is limited to between 1 and 2 in this form.
            Slider(value = repeatPenalty, onValueChange = { repeatPenalty = it }, valueRange = 1f..2f)

            // The save handler builds a Plugin and calls onSave. Closing the sheet and choosing
            // between create and update are left to the caller.
            Button(
                onClick = {
                    val saved = if (isEditing && plugin != null) {
                        // copy keeps the plugin's id and every field not listed, so an edit
                        // updates the same entry. The sliders always supply concrete sampling
                        // values, so a plugin that stored none gets the defaults written on save.
                        plugin.copy(
                            name = name.trim(),
                            description = description.trim(),
                            emoji = icon,
                            colorHex = iconColor,
                            systemPrompt = instructions,
                            greeting = greeting,
                            suggestedPrompts = prompts,
                            temperature = temperature,
                            topP = topP,
                            topK = topK.toInt(),
                            repeatPenalty = repeatPenalty
                        )
                    } else {
                        // If isEditing is true but plugin is null, this branch also runs, so the
                        // caller gets a new plugin.
                        Plugin(
                            // New plugins take a fresh "user." id, as imported ones do.
                            id = "user.${java.util.UUID.randomUUID()}",
                            name = name.trim(),
                            description = description.trim(),
                            emoji = icon,
                            colorHex = iconColor,
                            systemPrompt = instructions,
                            greeting = greeting,
                            suggestedPrompts = prompts,
                            temperature = temperature,
                            topP = topP,
                            topK = topK.toInt(),
                            repeatPenalty = repeatPenalty
                        )
                    }
                    onSave(saved)
                },
                enabled = name.isNotBlank(),
                modifier = Modifier.fillMaxWidth()
            ) {
                // The button label repeats the title text, so it reads the same as the sheet
                // heading.
                Text(
                    text = if (isEditing) {
                        stringResource(R.string.plugins_form_edit_title)
                    } else {
                        stringResource(R.string.plugins_form_create_title)
                    }
                )
            }
        }
    }
}

/**
 * Full-screen plugin manager. It collects the view model's plugin list and coordinates four
 * overlays: the options sheet, the delete dialog, the form, and the system file pickers. Each
 * overlay is driven by its own nullable state, and clearing that state closes it. Tapping a card
 * calls onSavePlugin with that plugin.
 */
@Composable
fun PluginManagerScreen(
    onBack: () -> Unit,
    onSavePlugin: (Plugin) -> Unit,
    pluginViewModel: PluginManagerViewModel = hiltViewModel()
) {
    val colors = currentAppColors()
    // The plugin list comes from the view model's flow. Every new emission recomposes the screen
    // and refilters the two sections.
    val plugins by pluginViewModel.plugins.collectAsState()
    // The context is captured for its contentResolver, which both launchers need to open the
    // picked document.
    val context = LocalContext.current
    // This scope is tied to the composition. It runs the delayed sheet hand-offs and the file I/O,
    // and it is cancelled when the screen leaves.
    val scope = rememberCoroutineScope()

    // A non-null value opens the options sheet for that plugin.
    var selectedPlugin by remember { mutableStateOf<Plugin?>(null) }
    // Keeps the last shown plugin so the detail sheet has content while it closes
    var lastSelectedPlugin by remember { mutableStateOf<Plugin?>(null) }
    // Assigning during composition keeps lastSelectedPlugin one step behind. Once selectedPlugin
    // is cleared, the sheet below still renders the previous plugin.
    if (selectedPlugin != null) {
        lastSelectedPlugin = selectedPlugin
    }
    // A non-null value opens the form in edit mode. It takes precedence over templatePlugin in
    // currentForm.
    var editingPlugin by remember { mutableStateOf<Plugin?>(null) }
    // This is the source for a duplicate. It is only meaningful together with showCreateForm.
    var templatePlugin by remember { mutableStateOf<Plugin?>(null) }
    var showCreateForm by remember { mutableStateOf(false) }
    // A non-null value shows the delete confirmation dialog for that plugin.
    var pluginToDelete by remember { mutableStateOf<Plugin?>(null) }
    // A plugin's JSON pack is written to the file the user creates; a picked pack is imported as a new plugin.
    var exportingPlugin by remember { mutableStateOf<Plugin?>(null) }
    // The launcher callback receives only the chosen uri, so the plugin to export is taken from
    // exportingPlugin, which is set just before launch.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        val plugin = exportingPlugin
        // A cancelled picker gives a null uri, and then nothing is written.
        if (uri != null && plugin != null) scope.launch {
            val json = pluginViewModel.exportPlugin(plugin)
            // If the resolver returns no stream, the write is skipped silently. use closes the
            // stream even when write throws.
            withContext(Dispatchers.IO) { context.contentResolver.openOutputStream(uri)?.use { it.write(json.toByteArray()) } }
        }
    }
    // Import reads the whole picked file as UTF-8 text and hands it to importPlugin. A null uri or
    // a null stream skips the import.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch {
            // Only the read runs on IO. importPlugin is called after withContext returns, back on
            // the scope's own dispatcher.
            withContext(Dispatchers.IO) { context.contentResolver.openInputStream(uri)?.use { it.readBytes().decodeToString() } }
                ?.let(pluginViewModel::importPlugin)
        }
    }

    // The form is shown in three cases. Create has both plugins null. Edit has editingPlugin set.
    // Duplicate has only templatePlugin set, which sets isEditing to false.
    val showForm = showCreateForm || editingPlugin != null
    val currentForm = editingPlugin ?: templatePlugin
    val isEditing = editingPlugin != null

    // Filtering is cached on the list instance, so it reruns only when the flow emits a new list.
    val builtinPlugins = remember(plugins) { plugins.filter { it.isBuiltin } }
    val userPlugins = remember(plugins) { plugins.filter { !it.isBuiltin } }

    // The page is a header row above one lazy list. The sheets and the dialog are declared after
    // it, so they draw over the list.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
    ) {
        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The back button only calls onBack. The screen clears none of its own state here.
            AppIconButton(
                onClick = onBack,
                shape = ButtonShape.Round,
                contentDescription = stringResource(R.string.btn_back)
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = null,
                    tint = colors.text
                )
            }
            // The weight pushes the import button to the far end of the header row.
            Text(
                text = stringResource(R.string.plugins_title),
                color = colors.text,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f)
            )
            // The picker is limited to the application/json MIME type, matching the type used for
            // export.
            TextButton(onClick = { importLauncher.launch(arrayOf("application/json")) }) {
                Text(text = stringResource(R.string.plugins_import), color = colors.accent)
            }
        }

        // The bottom padding adds the navigation bar inset to 32dp, so the last card can scroll
        // clear of the system bar.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            contentPadding = PaddingValues(
                top = 4.dp,
                bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + 32.dp
            ),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The first list item is the create button.
            item {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(colors.surface)
                        .clickable {
                            // Both plugin states are cleared first, so currentForm is null and the
                            // form opens blank instead of reusing a previous edit or template.
                            editingPlugin = null
                            templatePlugin = null
                            showCreateForm = true
                        }
                        .padding(16.dp)
                ) {
                    Text(
                        text = stringResource(R.string.plugins_form_create_title),
                        color = colors.accent
                    )
                }
            }
            // Builtin plugins always come before user plugins, each in the order the view model
            // emitted them.
            items(builtinPlugins) { plugin ->
                PluginCard(
                    plugin = plugin,
                    onClick = { onSavePlugin(plugin) },
                    onOptions = { selectedPlugin = plugin }
                )
            }
            items(userPlugins) { plugin ->
                PluginCard(
                    plugin = plugin,
                    onClick = { onSavePlugin(plugin) },
                    onOptions = { selectedPlugin = plugin }
                )
            }
        }
    }

    // While the sheet closes, selectedPlugin is null and the last plugin shown supplies the
    // content and title.
    val detailPlugin = selectedPlugin ?: lastSelectedPlugin
    // With no plugin shown yet, the sheet falls back to the screen title.
    val detailTitle = detailPlugin?.let { pluginName(it) } ?: stringResource(R.string.plugins_title)

    // Visibility follows selectedPlugin alone. Every menu action clears it first, which closes the
    // sheet.
    AppBottomSheet(
        visible = selectedPlugin != null,
        onDismiss = { selectedPlugin = null },
        title = detailTitle
    ) {
        if (detailPlugin != null) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Builtin plugins get no edit or delete entries. They can only be duplicated and
                // exported.
                if (!detailPlugin.isBuiltin) {
                    MenuItemRow(
                        icon = R.drawable.ic_lucide_ellipsis_vertical,
                        text = stringResource(R.string.plugins_form_edit_title),
                        onClick = {
                            selectedPlugin = null
                            // Open the form once the detail sheet has closed
                            scope.launch {
                                // The 250 ms wait is the only thing that separates the closing
                                // sheet from the opening form. Both state changes run in the
                                // screen scope, so they survive recompositions in between.
                                delay(250)
                                // Setting editingPlugin alone is enough to open the form, because
                                // showForm checks it directly.
                                editingPlugin = detailPlugin
                            }
                        }
                    )
                }
                // This entry duplicates the plugin. It reuses the create title string as its
                // label.
                MenuItemRow(
                    icon = R.drawable.ic_lucide_ellipsis_vertical,
                    text = stringResource(R.string.plugins_form_create_title),
                    onClick = {
                        selectedPlugin = null
                        scope.launch {
                            // It waits the same 250 ms as edit, so the form does not open under
                            // the closing detail sheet.
                            delay(250)
                            // Duplicating reuses the form in create mode. The fields are prefilled
                            // from this plugin, but saving goes through createPlugin as a new entry.
                            templatePlugin = detailPlugin
                            // editingPlugin stays null, so isEditing is false and the form builds
                            // a new Plugin with a fresh id instead of copying this one.
                            showCreateForm = true
                        }
                    }
                )
                // Export runs without a delay, because the system picker is a separate activity
                // and not a sheet on this screen.
                MenuItemRow(
                    icon = R.drawable.ic_lucide_ellipsis_vertical,
                    text = stringResource(R.string.plugins_menu_export),
                    onClick = {
                        selectedPlugin = null
                        exportingPlugin = detailPlugin
                        exportLauncher.launch("${detailPlugin.name}.json")
                    }
                )
                // Delete closes the sheet and hands the plugin to the confirmation dialog. Nothing
                // is removed until the dialog confirms.
                if (!detailPlugin.isBuiltin) {
                    MenuItemRow(
                        icon = R.drawable.ic_lucide_ellipsis_vertical,
                        text = stringResource(R.string.plugins_menu_delete),
                        selected = true,
                        onClick = {
                            selectedPlugin = null
                            pluginToDelete = detailPlugin
                        }
                    )
                }
            }
        }
    }

    // The dialog shows only while pluginToDelete is set. Confirm and dismiss both clear it, so it
    // closes either way.
    ConfirmDialog(
        visible = pluginToDelete != null,
        title = stringResource(R.string.plugins_delete_confirm_title),
        message = stringResource(R.string.plugins_delete_confirm_message, pluginToDelete?.name ?: ""),
        confirmText = stringResource(R.string.plugins_menu_delete),
        isDestructive = true,
        onConfirm = {
            pluginToDelete?.let { pluginViewModel.deletePlugin(it) }
            pluginToDelete = null
        },
        onDismiss = { pluginToDelete = null }
    )

    // Show form as overlay/sheet
    PluginForm(
        visible = showForm,
        plugin = currentForm,
        isEditing = isEditing,
        onDismiss = {
            showCreateForm = false
            editingPlugin = null
            templatePlugin = null
        },
        onSave = { p ->
            if (isEditing) {
                // In edit mode the form returns a copy with the original id, which is why it goes
                // to updatePlugin.
                pluginViewModel.updatePlugin(p)
            } else {
                // Both create and duplicate end here, carrying the fresh id the form generated.
                pluginViewModel.createPlugin(p)
            }
            showCreateForm = false
            editingPlugin = null
            templatePlugin = null
        }
    )
}

/**
 * A single list row for a plugin. Tapping the row runs onClick and tapping the trailing button
 * runs onOptions. Each has its own interaction source, so only the pressed element shrinks.
 */
@Composable
fun PluginCard(
    plugin: Plugin,
    onClick: () -> Unit,
    onOptions: () -> Unit
) {
    val colors = currentAppColors()

    // The parse result is cached per colour string. runCatching covers parseColor throwing on an
    // unknown colour string, and the fallback equals the first palette entry, #192B21.
    val iconBgColor = remember(plugin.colorHex) {
        runCatching { Color(android.graphics.Color.parseColor(plugin.colorHex)) }
            .getOrDefault(Color(0xFF192B21))
    }
    // The shared source lets scaleOnPress react to the same presses the clickable receives. With
    // indication set to null, this scale is the only press feedback.
    val interactionSource = remember { MutableInteractionSource() }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .scaleOnPress(0.98f, interactionSource)
            .clip(RoundedCornerShape(22.dp))
            .background(colors.surface)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.Button,
                onClick = onClick
            )
            .padding(horizontal = 16.dp, vertical = 15.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Icon box
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(13.dp))
                .background(if (plugin.iconRes != null) colors.surfaceVariant else iconBgColor),
            contentAlignment = Alignment.Center
        ) {
            // A drawable icon takes precedence over the emoji. It also switches the box background
            // to surfaceVariant in place of the plugin colour.
            if (plugin.iconRes != null) {
                Icon(
                    painter = painterResource(plugin.iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = colors.text
                )
            } else {
                // Emoji icon
                Text(
                    text = plugin.emoji.ifBlank { "✨" },
                    fontSize = 24.sp
                )
            }
        }

        // Info
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // pluginName supplies the title. Long names are cut to one line with an ellipsis.
            Text(
                text = pluginName(plugin),
                color = colors.text,
                fontSize = 14.5.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // A blank description falls back to a fixed English text, which does not come from the
            // string resources.
            Text(
                text = pluginDescription(plugin).ifBlank { "Custom assistant plugin" },
                color = colors.text2,
                fontSize = 12.5.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        // Actions
        val optionsInteractionSource = remember { MutableInteractionSource() }
        // The options target is nested inside the row, and its own clickable handles these taps,
        // so they run onOptions and not the row's onClick.
        Box(
            modifier = Modifier
                .size(36.dp)
                .scaleOnPress(0.88f, optionsInteractionSource)
                .clip(CircleShape)
                .clickable(
                    interactionSource = optionsInteractionSource,
                    indication = null,
                    role = Role.Button,
                    onClick = onOptions
                ),
            contentAlignment = Alignment.Center
        ) {
            // This is the only element in the card with a content description, so accessibility
            // services can announce the button.
            Icon(
                painter = painterResource(R.drawable.ic_lucide_ellipsis_vertical),
                contentDescription = "Options",
                modifier = Modifier.size(18.dp),
                tint = colors.text2
            )
        }
    }
}

/**
 * A tappable row in the options sheet. Setting selected to true tints both the icon and the text
 * with the accent colour, as the delete entry does.
 */
@Composable
fun MenuItemRow(
    icon: Int,
    text: String,
    selected: Boolean = false,
    onClick: () -> Unit
) {
    val colors = currentAppColors()
    // The source is remembered per row, so the press-scale state lasts across recompositions of
    // that row.
    val interactionSource = remember { MutableInteractionSource() }

    // This uses the same press-scale and no-ripple pattern as PluginCard, with a smaller 14dp
    // corner radius.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .scaleOnPress(0.98f, interactionSource)
            .clip(RoundedCornerShape(14.dp))
            .background(colors.surface)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.Button,
                onClick = onClick
            )
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative, with a null description, because the text next to it names the
        // action.
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = if (selected) colors.accent else colors.text
        )

        // The text has no line limit, so a long label wraps onto more lines instead of being cut
        // off.
        Text(
            text = text,
            color = if (selected) colors.accent else colors.text,
            fontSize = 15.5.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
