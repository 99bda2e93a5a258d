package app.chat.prompt

/** Thinking/reasoning content. */
data class ThinkingContent(val text: String) : PromptPart() {
}
