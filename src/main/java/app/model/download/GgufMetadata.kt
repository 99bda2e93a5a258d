package app.model.download

/**
 * What the model details read from a GGUF file's header: the trained context length
 * (`<architecture>.context_length`) and `general.file_type` (the llama.cpp quantization type id),
 * each null when the header does not hold it.
 */
data class GgufMetadata(
    val contextLength: Int?,
    val fileType: Int?,
)
