/*
 * Builds the scrolling list for one tab of the model manager: invoke picks that tab's own
 * LazyListState and fills a LazyColumn through modelListItems. The caller hands in every list
 * already split up, and this class decides which headers, add card, rows and empty message each
 * tab shows. Rows write the chosen model into shared MutableState holders (settings, info, delete,
 * and image info or delete), so the owner of those states can show the matching dialogs. Text
 * model rows are built by modelListItem, downloaded image rows by ModelCardItemContent and
 * available image rows by ModelItemContent2.
 */
package app.ui.models

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppUiColors
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.ModelInfo
import com.veldafen.ai.presentation.model.ModelManagerViewModel

/**
 * Body of the model manager's tab-switching AnimatedContent: one LazyColumn per tab
 * (0 = all, 1 = local, 2 = cloud, 3 = image models), each scrolled by its own list state.
 */
internal class AnimatedModelListContent(
    private val allModelsListState: LazyListState,
    private val localModelsListState: LazyListState,
    private val cloudModelsListState: LazyListState,
    private val imageModelsListState: LazyListState,
    private val appColors: AppUiColors,
    private val installedModels: List<ModelInfo>,
    private val downloadedImages: List<ImageModelItemState>,
    private val uiState: State<ModelManagerScreenState>,
    private val viewModel: ModelManagerViewModel,
    private val onNavigateToChat: (String) -> Unit,
    private val onToast: (String) -> Unit,
    private val onOpenImageGeneration: () -> Unit,
    private val availableModels: List<ModelInfo>,
    private val availableImages: List<ImageModelItemState>,
    private val localModels: List<ModelInfo>,
    private val cloudModels: List<ModelInfo>,
    private val showAddModelDialog: MutableState<Boolean>,
    private val settingsModel: MutableState<ModelInfo?>,
    private val infoModel: MutableState<ModelInfo?>,
    private val modelToDelete: MutableState<ModelInfo?>,
    private val diffusionInfo: MutableState<ImageModelItemState?>,
    private val diffusionToDelete: MutableState<ImageModelItemState?>,
) {
    /**
     * Declared as operator invoke so an instance can be called like a function with the
     * AnimatedContent scope and the target tab index, which recomposes the list whenever the
     * selected tab changes.
     */
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        targetState: Int,
    ) {
        // Keeping one state per tab keeps each tab's scroll position across switches. Any value
        // other than 0, 1 or 2 gets the image list state, so 3 and, for example, 7 share it.
        val listState = when (targetState) {
            0 -> this@AnimatedModelListContent.allModelsListState
            1 -> this@AnimatedModelListContent.localModelsListState
            2 -> this@AnimatedModelListContent.cloudModelsListState
            else -> this@AnimatedModelListContent.imageModelsListState
        }
        // The bottom padding adds the navigation bar inset to 32dp, so with a 48dp bar the last
        // row can scroll up to 80dp above the list end and clear the system bar.
        LazyColumn(
            state = listState,
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            contentPadding = PaddingValues(
                top = 4.dp,
                bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + 32.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = {
                modelListItems(targetState)
            },
        )
    }

    /**
     * Emits this tab's rows in display order: optional add card, then each section's header
     * followed by its rows, then an empty message. Every contentType lambda returns one fixed
     * string per section, so Compose only reuses a row's composition for rows of the same section.
     */
    private fun LazyListScope.modelListItems(
        targetState: Int,
    ) {
        // The add card is shown on tabs 0 and 1 and on any index outside 0 to 3. An unknown index
        // therefore ends up with only this card, since the when below has no branch for it.
        if (targetState != 2 && targetState != 3) {
            // Adding the tab index gives the card a different key on each tab, for example
            // add_model_card_0 and add_model_card_1.
            item(key = "add_model_card_$targetState") {
                AddModelCard(
                    appColors = this@AnimatedModelListContent.appColors,
                    showDialog = this@AnimatedModelListContent.showAddModelDialog,
                )
            }
        }
        // The branches mirror the tab indices chosen in invoke. Each branch adds its empty message
        // only when all of its own lists are empty.
        when (targetState) {
            0 -> {
                // All models sub-tab
                when {
                    // The installed section appears when either installed models or downloaded
                    // images exist.
                    installedModels.isNotEmpty() || downloadedImages.isNotEmpty() -> {
                        // Installed/downloaded section
                        // Every key in one LazyColumn must be unique, and Compose throws on a
                        // duplicate. An id that appears in two of this tab's lists (installed,
                        // downloaded images or available) would therefore fail this list, because
                        // text and image rows are both keyed by model id.
                        item(key = "hdr_installed_all") {
                            // Installed text models and downloaded image models both sit under
                            // this single header.
                            sectionTitle(stringResource(id = R.string.models_header_installed_cloud))
                        }

                        // Installed models first
                        itemsIndexed(
                            items = installedModels,
                            key = { _, model -> model.id },
                            contentType = { _, model ->
                                "installed_model_"
                            },
                        ) { index, model ->
                            modelListItem(installedModels, viewModel, uiState, settingsModel, infoModel, modelToDelete, onNavigateToChat, onToast, 4)(this, index)
                        }

                        // Downloaded image models
                        itemsIndexed(
                            items = downloadedImages,
                            key = { _, imageModel -> imageModel.preset.id },
                            contentType = { _, imageModel ->
                                "installed_dirac_model_"
                            },
                        ) { index, imageModel ->
                            ModelCardItemContent(downloadedImages, uiState, {}, { ModelUseAction(onOpenImageGeneration, onToast, it)() }, viewModel, diffusionInfo, diffusionToDelete, 0)(this, index)
                        }
                    }
                }

                // The available header appears when either available list has entries. Whichever
                // list is empty simply adds no rows under it.
                if (availableModels.isNotEmpty() || availableImages.isNotEmpty()) {
                    // Keys of headers and empty rows are fixed strings. Row keys are model ids, so
                    // a model id equal to one of these strings would collide with them.
                    item(key = "hdr_available_all") {
                        sectionTitle(stringResource(id = R.string.models_header_available_download))
                    }

                    // Available models
                    itemsIndexed(
                        items = availableModels,
                        key = { _, model -> model.id },
                        contentType = { _, model ->
                            "available_model_"
                        },
                    ) { index, model ->
                        modelListItem(availableModels, viewModel, uiState, settingsModel, infoModel, modelToDelete, onNavigateToChat, onToast, 2)(this, index)
                    }

                    // Available image models
                    itemsIndexed(
                        items = availableImages,
                        key = { _, imageModel -> imageModel.preset.id },
                        contentType = { _, imageModel ->
                            "available_dirac_model_"
                        },
                    ) { index, imageModel ->
                        ModelItemContent2(availableImages, onOpenImageGeneration, {}, viewModel, diffusionInfo, diffusionToDelete, 0)(this, index)
                    }
                }

                // The empty message on this tab needs all four lists to be empty. Available images
                // alone still open the available section, so no message shows then.
                if (installedModels.isEmpty() && availableModels.isEmpty() && downloadedImages.isEmpty() && availableImages.isEmpty()) {
                    // This row is the only content of tab 0 when it shows, apart from the add card
                    // above it.
                    item(key = "empty_models_all") {
                        emptyState()
                    }
                }
            }

            // Tab 1 has two optional sections, downloaded and available. Each header appears only
            // when its list has entries.
            1 -> {
                // Local models sub-tab
                val downloadedLocalModels = localModels

                if (downloadedLocalModels.isNotEmpty()) {
                    item(key = "hdr_downloaded_local") {
                        sectionTitle(stringResource(id = R.string.models_section_downloaded))
                    }

                    // Iterates localModels directly. It is the same list as downloadedLocalModels,
                    // so the header check and the rows always agree.
                    itemsIndexed(
                        items = localModels,
                        key = { _, model -> model.id },
                        contentType = { _, model ->
                            "downloaded_local_model_"
                        },
                    ) { index, model ->
                        modelListItem(localModels, viewModel, uiState, settingsModel, infoModel, modelToDelete, onNavigateToChat, onToast, 4)(this, index)
                    }
                }

                // This is the same availableModels list that tab 0 shows. No filtering to local
                // models happens here.
                val availableLocalModels = availableModels

                // Because of that, this section appears on tab 1 whenever tab 0 shows available
                // text models.
                if (availableLocalModels.isNotEmpty()) {
                    item(key = "hdr_available_local") {
                        sectionTitle(stringResource(id = R.string.models_header_available_download))
                    }

                    itemsIndexed(
                        items = availableLocalModels,
                        key = { _, model -> model.id },
                        contentType = { _, model ->
                            "available_local_model_"
                        },
                    ) { index, model ->
                        modelListItem(availableLocalModels, viewModel, uiState, settingsModel, infoModel, modelToDelete, onNavigateToChat, onToast, 3)(this, index)
                    }
                }

                // The empty row needs both of this tab's lists to be empty, for example zero local
                // and zero available models.
                if (downloadedLocalModels.isEmpty() && availableLocalModels.isEmpty()) {
                    item(key = "empty_models_local") {
                        emptyState()
                    }
                }
            }

            // The cloud tab has no add card and no section header. It shows either one row per
            // cloud model or a single empty row.
            2 -> {
                // Cloud models sub-tab
                val cloudModelsList = cloudModels
                if (cloudModelsList.isNotEmpty()) {
                    // Each row gets the whole list and its own index. The builder's result is
                    // called with the LazyItemScope and that index, so the row reads its model
                    // from the list.
                    itemsIndexed(
                        items = cloudModelsList,
                        key = { _, model -> model.id },
                        contentType = { _, model ->
                            "cloud_model_"
                        },
                    ) { index, model ->
                        modelListItem(cloudModelsList, viewModel, uiState, settingsModel, infoModel, modelToDelete, onNavigateToChat, onToast, 0)(this, index)
                    }
                } else {
                    // This key differs from the other tabs' empty keys, so each empty row keeps
                    // its own identity.
                    item(key = "empty_models_cloud") {
                        emptyState()
                    }
                }
            }

            // The image tab lists downloaded image models first, then available ones. Both are
            // keyed by preset id instead of model id.
            3 -> {
                // Image models sub-tab
                // Downloaded image models section
                if (downloadedImages.isNotEmpty()) {
                    // The header key is unique to this tab, and the rows below reuse the same
                    // builders as tab 0's image rows.
                    item(key = "hdr_downloaded_images") {
                        sectionTitle(stringResource(id = R.string.models_section_downloaded))
                    }

                    // Image rows here and on tab 0 all share diffusionInfo and diffusionToDelete.
                    // Text model rows share settingsModel, infoModel and modelToDelete instead.
                    itemsIndexed(
                        items = downloadedImages,
                        key = { _, model -> model.preset.id },
                        contentType = { _, model ->
                            "downloaded_image_model_"
                        },
                    ) { index, model ->
                        ModelCardItemContent(downloadedImages, uiState, {}, { ModelUseAction(onOpenImageGeneration, onToast, it)() }, viewModel, diffusionInfo, diffusionToDelete, 0)(this, index)
                    }
                }

                // Available image models section
                if (availableImages.isNotEmpty()) {
                    // The available header uses the same string resource as the available sections
                    // on tabs 0 and 1.
                    item(key = "hdr_available_images") {
                        sectionTitle(stringResource(id = R.string.models_header_available_download))
                    }

                    // Available image rows get onOpenImageGeneration directly. Downloaded rows
                    // instead go through ModelUseAction, which also gets onToast.
                    itemsIndexed(
                        items = availableImages,
                        key = { _, model -> model.preset.id },
                        contentType = { _, model ->
                            "available_image_model_"
                        },
                    ) { index, model ->
                        ModelItemContent2(availableImages, onOpenImageGeneration, {}, viewModel, diffusionInfo, diffusionToDelete, 0)(this, index)
                    }
                }

                // Empty state for images
                if (downloadedImages.isEmpty() && availableImages.isEmpty()) {
                    // Shown only when neither image list has entries. The add card is never shown
                    // on this tab.
                    item(key = "empty_models_images") {
                        emptyState()
                    }
                }
            }
        }
    }
}
