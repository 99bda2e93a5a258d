package inference

/**
 * How LlamaCppEngineImpl.buildTruncatedMessageList fits a chat into the context: the tokens kept free for the
 * reply, and the tokens the chat template adds around each message.
 */
data class TruncationOptions(val reserveTokens: Int, val perMessageTokens: Int)
