/*
 * Data-controls screen built from the view model's storage metrics. On each recomposition it
 * rebuilds a storage breakdown and three lists of options (clean-up, per-category delete, danger),
 * which all share one pendingDelete slot. Tapping an option only stores it in that slot; the
 * ConfirmDialog at the end reads the slot and either runs or drops the option through
 * StateUpdateAction. View model events become a toast that clears itself after 2.5 seconds. The
 * export goes through the system document picker and hands the chosen URI back to the view model.
 */
package app.settings

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.security.StateUpdateAction
import app.theme.appColors
import app.ui.components.ConfirmDialog
import app.ui.components.StatusToast
import app.ui.components.groupedItemShape
import com.veldafen.ai.R
import com.veldafen.ai.presentation.settings.DataControlsViewModel
import kotlinx.coroutines.delay

/**
 * Data controls: what the app stores (sizes and counts), clearing the cache and attachments,
 * deleting by category, the chat history export and the factory reset. Every delete asks first.
 */
@Composable
fun DataControlsScreen(onBack: () -> Unit, viewModel: DataControlsViewModel = hiltViewModel()) {
    val colors = appColors()
    val context = LocalContext.current
    // Collected as state, so every metrics update rebuilds the lists below, including whether the
    // cloud wipe is shown.
    val metrics by viewModel.metrics.collectAsState()
    // The option waiting for confirmation (a DeleteOptionItem); StateUpdateAction 11 runs it, 12 drops it.
    val pendingDelete = remember { mutableStateOf<Any?>(null) }
    // The toast's text; null hides StatusToast.
    var toast by remember { mutableStateOf<String?>(null) }
    // Keyed on the view model, so collection restarts only if a different view model instance is
    // supplied; each event replaces the current text.
    LaunchedEffect(viewModel) {
        // A ToastMessage is turned into its string resource, an ErrorState2 contributes its
        // message, and any other event falls back to its toString().
        viewModel.events.collect { event ->
            toast = when (event) {
                is ToastMessage -> context.getString(event.messageResId)
                is ErrorState2 -> event.message
                else -> event.toString()
            }
        }
    }
    // Keyed on the text, so a new message restarts the 2.5s timer; the same string arriving again
    // does not change the state, and the toast still clears when the first timer ends.
    LaunchedEffect(toast) { if (toast != null) { delay(2500); toast = null } }
    // CreateDocument opens the system picker for a JSON file; the URI is null when the user
    // cancels, in which case nothing is exported.
    val export = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        if (uri != null) viewModel.exportChatHistory(uri)
    }

    // Local helper that pairs an id, a label and a confirmation text with the view model action to
    // run after confirmation.
    fun option(id: String, label: String, confirmMessage: String, onExecute: () -> Unit) =
        DeleteOptionItem(id, label, confirmMessage, onExecute)
    // The confirmation reuses model_delete_confirm_msg with the row's own label as its format
    // argument.
    fun deleteOption(id: String, label: String, onExecute: () -> Unit) =
        option(id, label, context.getString(R.string.model_delete_confirm_msg, label), onExecute)
    // The storage summary and breakdown (PersonalityStorageContent), one colour per kind.
    val storage = listOf(
        StorageBreakdownItem("text_models", context.getString(R.string.data_controls_text_models), metrics.textModelsSizeBytes, Color(0xFF5B8DEF)),
        StorageBreakdownItem("image_models", context.getString(R.string.data_controls_image_models), metrics.imageModelsSizeBytes, Color(0xFFA66CFF)),
        StorageBreakdownItem("generated_images", context.getString(R.string.data_controls_generated_images), metrics.generatedImagesSizeBytes, Color(0xFFFF8A5B)),
        StorageBreakdownItem("chats", context.getString(R.string.data_controls_chats), metrics.chatDatabaseSizeBytes, Color(0xFF4CC38A)),
        StorageBreakdownItem("attachments", context.getString(R.string.data_controls_attachments), metrics.attachmentsSizeBytes, Color(0xFFF5C451)),
        StorageBreakdownItem("notebooks", context.getString(R.string.menu_notebooks), metrics.notebooksSizeBytes, Color(0xFF47C1D6)),
        StorageBreakdownItem("voice_packs", context.getString(R.string.data_controls_voice_packs), metrics.voicePacksSizeBytes, Color(0xFFEF6B9A)),
        StorageBreakdownItem("cache", context.getString(R.string.data_controls_cache), metrics.cacheSizeBytes, Color(0xFF9AA0A6)),
    )
    // Unlike the delete list, these confirmations name the category (cache, attachments) rather
    // than the row's "clear" label.
    val cleanUp = listOf(
        option("cache", context.getString(R.string.data_controls_clear_cache),
            context.getString(R.string.model_delete_confirm_msg, context.getString(R.string.data_controls_cache)), viewModel::clearCache),
        option("attachments", context.getString(R.string.data_controls_clear_attachments),
            context.getString(R.string.model_delete_confirm_msg, context.getString(R.string.data_controls_attachments)), viewModel::clearAttachments),
    )
    // These eight options go to PersonalityStorageContent together with the breakdown, not to an
    // OptionGroup.
    val deletes = listOf(
        deleteOption("text_models", context.getString(R.string.data_controls_text_models), viewModel::deleteTextModels),
        deleteOption("image_models", context.getString(R.string.data_controls_image_models), viewModel::deleteImageModels),
        deleteOption("voice_packs", context.getString(R.string.data_controls_voice_packs), viewModel::deleteOfflineVoicePacks),
        deleteOption("all_models", context.getString(R.string.data_controls_all_models), viewModel::deleteAllModels),
        deleteOption("chats", context.getString(R.string.data_controls_chats), viewModel::deleteAllChats),
        deleteOption("saved", context.getString(R.string.menu_saved_messages), viewModel::deleteSavedMessages),
        deleteOption("generated_images", context.getString(R.string.data_controls_generated_images), viewModel::deleteGeneratedImages),
        deleteOption("notebooks", context.getString(R.string.menu_notebooks), viewModel::deleteAllNotebooks),
    )
    // The cloud backup can only be wiped while signed in.
    val danger = listOfNotNull(
        if (metrics.isCloudSignedIn) option("cloud", context.getString(R.string.data_controls_wipe_cloud), context.getString(R.string.data_controls_wipe_cloud_confirm), viewModel::wipeCloudBackup) else null,
        option("reset", context.getString(R.string.data_controls_factory_reset), context.getString(R.string.data_controls_factory_reset_confirm), viewModel::factoryReset),
    )

    // A Box, so the toast overlays the bottom of the page instead of taking a list slot.
    Box(Modifier.fillMaxSize()) {
        SettingsPage(colors, stringResource(R.string.settings_item_data_controls), onBack) {
            // The call returns a function that is applied to the LazyListScope here, so its items
            // come before the clean-up group.
            PersonalityStorageContent(colors, metrics.totalAppSizeBytes, storage, deletes, pendingDelete)(this)
            // Fixed item keys keep each group's identity stable as the metrics change.
            item(key = "clean_up") { OptionGroup(stringResource(R.string.data_controls_clean_up_header), cleanUp, pendingDelete) }
            item(key = "export") {
                // Index 0 of 1 gives the single export row the shape of a one-item group.
                SettingsRow(colors, stringResource(R.string.data_controls_export), groupedItemShape(0, 1, 22.dp, 8.dp)) {
                    // This is only the suggested file name; the user can change it in the picker.
                    export.launch("chat_history.json")
                }
            }
            item(key = "danger") { OptionGroup(stringResource(R.string.data_controls_danger_header), danger, pendingDelete) }
        }
        // Visible exactly while toast is non-null, lifted above the navigation bar and 24dp
        // further up.
        StatusToast(toast != null, toast, Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 24.dp))
    }
    // Read as a DeleteOptionItem; when the slot is null the dialog is hidden and its title and
    // message fall back to empty strings.
    val pending = pendingDelete.value as DeleteOptionItem?
    ConfirmDialog(
        visible = pending != null,
        title = pending?.label.orEmpty(),
        message = pending?.confirmMessage.orEmpty(),
        confirmText = stringResource(R.string.btn_delete),
        isDestructive = true,
        onConfirm = { StateUpdateAction(pendingDelete, 11)() },
        onDismiss = { StateUpdateAction(pendingDelete, 12)() },
        dismissText = stringResource(R.string.btn_cancel),
    )
}

/** A group of options; a tap on one puts it in [pendingDelete] for the confirmation dialog. */
@Composable
private fun OptionGroup(header: String, options: List<DeleteOptionItem>, pendingDelete: MutableState<Any?>) {
    // Builds a settings group in which each option becomes a row.
    val colors = appColors()
    SettingsGroup(colors, header) {
        // Each row takes its shape from its index and the group size, with 22dp and 8dp radii; a
        // tap only fills the slot, and nothing is deleted until the dialog confirms.
        options.forEachIndexed { index, option ->
            SettingsRow(colors, option.label, groupedItemShape(index, options.size, 22.dp, 8.dp)) { pendingDelete.value = option }
        }
    }
}
