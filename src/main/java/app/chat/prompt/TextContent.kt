/*
 * Prompt part carrying plain text, whose toString labels it "Content".
 */
package app.chat.prompt

data class TextContent(val text: String) : PromptPart() {
    override fun toString(): String = "Content(text=$text)"
}
