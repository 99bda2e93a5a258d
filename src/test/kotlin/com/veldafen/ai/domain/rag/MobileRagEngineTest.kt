/*
 * Checks MobileRagEngine on a Markdown guide of two headed sections, each of two long paragraphs.
 * The tests cover indexing into numbered, overlapping chunks tagged with their heading, ranking
 * chunks against a question under a token budget, naming the source in multi-document context, and
 * the empty and oversized cases.
 */
package com.veldafen.ai.domain.rag

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MobileRagEngineTest {

    /**
     * One line of 12 sentences of roughly 75 characters each, so close to 900 characters per
     * paragraph; four of them cannot fit in two chunks of at most 1400 characters.
     */
    private fun paragraph(topic: String) =
        (1..12).joinToString(" ") { "Sentence $it tells about $topic in some detail for the reader." }

    /**
     * trimIndent runs after interpolation, and each paragraph is a single line, so every line has
     * the same indent and loses it.
     */
    private val guide = """
        # Gardening
        ${paragraph("tomatoes and watering")}
        ${paragraph("soil and compost")}
        # Astronomy
        ${paragraph("telescopes and planets")}
        ${paragraph("comets and orbits")}
    """.trimIndent()

    @Test
    fun longDocumentsSplitIntoOverlappingChunksUnderTheirHeadings() {
        val index = MobileRagEngine().indexDocument("guide.md", guide)

        assertTrue(index.chunks.size > 2)
        // chunkIndex runs 0, 1, 2 and so on in list order, with no gaps.
        assertEquals(index.chunks.indices.toList(), index.chunks.map { it.chunkIndex })
        assertTrue(index.chunks.all { it.totalChunks == index.chunks.size && it.text.length <= 1400 })
        assertEquals("Gardening", index.chunks.first().heading)
        assertEquals("Astronomy", index.chunks.last().heading)
        // Each chunk after the first opens with the tail of the one before it.
        val firstTail = index.chunks[0].text.takeLast(40)
        assertTrue(index.chunks[1].text.contains(firstTail))

        val short = MobileRagEngine().indexDocument("note.txt", "# Title\nA short note.")
        assertEquals(1, short.chunks.size)
        assertEquals("Title", short.chunks.single().heading)
    }

    @Test
    fun retrievalRanksTheMatchingChunkFirstWithinTheBudget() {
        // The question shares "comets" with the last paragraph, which must rank first.
        val context = MobileRagEngine().retrieveContext("guide.md", guide, "How do comets orbit?", maxTokens = 900)

        // Skips the "[Excerpt 1/" header line to reach the first excerpt, which ends at the next
        // header.
        val firstExcerpt = context.text.substringAfter("[Excerpt 1/").substringAfter("\n")
        assertTrue(firstExcerpt.substringBefore("[Excerpt").contains("comets"))
        assertFalse(context.truncated)
        // A budget of 900 tokens admits at least one chunk, but not every chunk.
        assertTrue(context.chunkCount in 1 until context.totalChunks)
    }

    @Test
    fun notebookContextNamesTheSourceOfTheBestChunk() {
        val context = MobileRagEngine().retrieveMultiDocumentContext(
            listOf("garden.md" to paragraph("tomatoes and watering"), "sky.md" to paragraph("telescopes and planets")),
            "Which telescopes?",
            maxTokens = 2000,
        )

        // The telescope question matches sky.md, so its chunk comes first under the sources marker
        // even though that document was given second.
        assertTrue(context.text.substringAfter("--- BEGIN NOTEBOOK SOURCES ---\n").startsWith("[Source: sky.md]"))
    }

    @Test
    fun emptyInputsOrBudgetGiveEmptyContextAndAnOversizedChunkIsCut() {
        val engine = MobileRagEngine()
        // A blank document gives an all-zero context, as does a zero token budget on the next
        // line.
        assertEquals(RagContext("", 0, 0, 0, false), engine.retrieveContext("a", "  ", "q", 100))
        assertEquals(RagContext("", 0, 0, 0, false), engine.retrieveMultiDocumentContext(listOf("a" to "text"), "q", 0))

        // 50 tokens is less than one chunk, so the single chunk is cut to fit and appears without
        // an excerpt header.
        val cut = engine.retrieveContext("guide.md", guide, "comets", maxTokens = 50)
        assertTrue(cut.truncated)
        assertEquals(1, cut.chunkCount)
        assertFalse(cut.text.contains("[Excerpt"))
    }
}
