/*
 * Reduces a ChatUiState to the transcript gate state: whether any models exist, whether one is
 * loaded, whether there is an error, and a display name for the selected model.
 */
package app.chat.ui

import com.veldafen.ai.domain.model.PredefinedModelCatalog

class TranscriptGateMapper : (ChatUiState) -> ChatTranscriptGateUiState {
    override operator fun invoke(p1: ChatUiState): ChatTranscriptGateUiState {
        val selectedPath = p1.selectedModelPath
        // For "/models/a.gguf" this gives "a.gguf". A path without '/' is kept whole, and a null
        // path gives "".
        val selectedFile = selectedPath?.substringAfterLast('/').orEmpty()
        val selectedModel =
            p1.availableModels.firstOrNull {
                // A model matches by path, by id, or by GGUF file name ignoring case. A blank file
                // name is excluded so it cannot match.
                it.localPath == selectedPath ||
                        it.id == selectedPath ||
                        (selectedFile.isNotBlank() &&
                                it.ggufFileName.equals(selectedFile, ignoreCase = true))
            }

        val modelName : String
        if (selectedModel?.name != null) {
            modelName = selectedModel.name;
        } else{
            // With no matching named model, the name comes from the file name, or is empty when
            // there is none.
            modelName = if (selectedFile.isNotBlank())
                PredefinedModelCatalog.cleanDisplayName(selectedFile);
            else "";
        }
        return ChatTranscriptGateUiState(
            hasModels = p1.availableModels.isNotEmpty(),
            isModelLoaded = p1.isModelReady,
            hasError = p1.errorMessage != null,
            loadingModelName = modelName
        )
    }

}
