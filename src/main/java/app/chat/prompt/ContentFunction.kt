package app.chat.prompt

import com.veldafen.ai.domain.model.ChatMessage

/**
 * Single-argument functions: predicates on zip entry names (the docx body
 * `word/document.xml` and pptx slides `ppt/slides/slide*.xml`) and a
 * formatter that renders a chat message as one line.
 */
internal class ContentFunction(private val kind: Int) : Function1<Any?, Any?> {
    /**
     * The kind must match the argument type, or the cast throws ClassCastException.
     */
    override fun invoke(arg: Any?) = when (kind) {
        0 -> arg as String == "word/document.xml"
        1 -> (arg as String).let {
            // ppt/slides/slide3.xml matches. ppt/slides/_rels/slide3.xml.rels does not.
            it.startsWith("ppt/slides/slide") && it.endsWith(".xml")
        }
        else -> (arg as ChatMessage).run { "${role.name}: $content" }
    }

    companion object {
        val DOCX_ENTRY = ContentFunction(0)
        val PPTX_SLIDE = ContentFunction(1)

        /** Formats a message as `ROLE: content`. */
        val CHAT_LINE = ContentFunction(2)
    }
}
