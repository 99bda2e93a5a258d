package app.chat.prompt

/**
 * The extracted text plus a flag telling the caller whether it was truncated.
 */
internal data class TruncatedText(val text: String, val truncated: Boolean)
