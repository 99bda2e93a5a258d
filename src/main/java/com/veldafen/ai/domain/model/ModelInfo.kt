package com.veldafen.ai.domain.model

/** Matches "7B", "7b", "7.5B", "3.2b" etc. */
private val billionParamPattern = Regex("""(\d+(?:\.\d+)?)\s*[Bb](?![a-zA-Z])""")

/** Matches "700M" or "500m" etc. */
private val millionParamPattern = Regex("""(\d+)\s*[Mm](?![a-zA-Z])""")

/**
 * A chat model: a local GGUF file (downloaded, imported or available to download) or a cloud model.
 */
data class ModelInfo(
    val id: String,
    val name: String = "",
    val displayName: String = "",
    val description: String = "",
    val author: String = "",
    val usageCount: Long = 0L,
    val sizeBytes: Long = 0L,
    val fileSizeBytes: Long = 0L,
    val ggufFileName: String = "",
    val huggingFaceRepoId: String? = null,
    val localPath: String? = null,
    val mmprojFilename: String? = null,
    val mmprojLocalPath: String? = null,
    val cloudModelId: String? = null,
    val isActive: Boolean = false,
    val supportsHear: Boolean = false,
    val remoteFiles: List<RemoteModelFile> = emptyList(),
    /** "7B", "1.5B", "450M", ... read from the name or file name unless given. */
    val paramCountLabel: String? = paramCountLabelOf(name, displayName, ggufFileName),
) {
    val isCloudModel: Boolean get() = cloudModelId != null

    val supportsVision: Boolean get() = mmprojFilename != null
}

private fun paramCountLabelOf(vararg texts: String): String? {
    for (text in texts) {
        billionParamPattern.find(text)?.let { return "${it.groupValues[1]}B" }
        millionParamPattern.find(text)?.let { return "${it.groupValues[1]}M" }
    }
    return null
}
