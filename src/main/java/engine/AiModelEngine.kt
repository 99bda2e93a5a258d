package engine

import com.veldafen.ai.data.local.ModelSettingsEntity
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.DocumentContext
import kotlinx.coroutines.flow.Flow

/** The chat engine the view models talk to: a local GGUF model or a `cloud:` model id. */
interface AiModelEngine {
    fun isInitialized(): Boolean

    suspend fun initialize(modelPath: String, settings: ModelSettingsEntity?): Result<Unit>

    /** Streams the reply to [messages] through the callbacks; a cancelled caller stops it. */
    suspend fun generate(
        messages: List<ChatMessage>,
        onToken: (String) -> Unit,
        onThinking: (String) -> Unit,
        onPromptTokens: (Int) -> Unit,
    ): Result<Unit>

    /** The reply text to [messages], chunk by chunk. */
    fun generate(messages: List<ChatMessage>): Flow<String>

    /** As [generate], with the images of the messages (message id to file path) and the vision projector. */
    suspend fun generateWithImages(
        messages: List<ChatMessage>,
        imagePathsByMessageId: Map<String, String>,
        projectorPath: String,
    ): Flow<String>

    /** Warms the engine up for [messages] while the user types. */
    suspend fun preparePrompt(messages: List<ChatMessage>)

    suspend fun updateSettings(settings: ModelSettingsEntity?)

    fun applySettings(settings: ModelSettingsEntity?)

    /** Installs the document read from [path] (or [knownText]) as context, or removes it when [path] is null. */
    suspend fun setDocumentContext(path: String?, name: String?, knownText: String?): Boolean

    /** Installs [document] as context (null removes it); returns its token cost. */
    suspend fun setDocumentContext(document: DocumentContext?): Int

    fun release()
}
