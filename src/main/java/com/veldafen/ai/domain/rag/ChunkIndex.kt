package com.veldafen.ai.domain.rag

import kotlin.math.ln

/** The chunks chosen for a query, best first, with their texts and estimated token count. */
data class ChunkSearchResult(
    val chunks: List<DocumentChunk>,
    val texts: List<String>,
    val tokenCount: Int,
    val truncated: Boolean,
)

/** BM25 keyword index over [chunks]. */
class ChunkIndex(private val chunks: List<DocumentChunk>) {
    private val termCounts: List<Map<String, Int>> = chunks.map { chunk ->
        tokenize(chunk.text).groupingBy { it }.eachCount()
    }
    private val lengths = termCounts.map { counts -> counts.values.sum() }
    private val averageLength = if (lengths.isEmpty()) 0.0 else lengths.average()
    private val documentFrequency: Map<String, Int> = HashMap<String, Int>().apply {
        termCounts.forEach { counts -> counts.keys.forEach { term -> merge(term, 1, Int::plus) } }
    }

    /**
     * The chunks that best match [query], best first, as many as fit [maxTokens] by [countTokens].
     * With no matching term the chunks are taken in document order. When the best chunk alone is
     * over the budget it is cut to fit and the result is marked truncated.
     */
    fun search(query: String, maxTokens: Int, countTokens: (String) -> Int): ChunkSearchResult {
        val terms = tokenize(query).distinct()
        val scored = chunks.indices.map { it to score(it, terms) }
        val ranked = if (scored.any { it.second > 0.0 }) {
            scored.filter { it.second > 0.0 }.sortedByDescending { it.second }.map { chunks[it.first] }
        } else {
            chunks
        }
        val picked = mutableListOf<DocumentChunk>()
        val texts = mutableListOf<String>()
        var used = 0
        for (chunk in ranked) {
            val tokens = countTokens(chunk.text)
            if (used + tokens <= maxTokens) {
                picked += chunk
                texts += chunk.text
                used += tokens
            } else if (picked.isEmpty()) {
                val keepChars = (chunk.text.length.toLong() * maxTokens / tokens.coerceAtLeast(1)).toInt()
                val cut = chunk.text.take(keepChars)
                picked += chunk
                texts += cut
                return ChunkSearchResult(picked, texts, countTokens(cut), truncated = true)
            }
        }
        return ChunkSearchResult(picked, texts, used, truncated = false)
    }

    private fun score(chunkPosition: Int, terms: List<String>): Double {
        val counts = termCounts[chunkPosition]
        val length = lengths[chunkPosition]
        return terms.sumOf { term ->
            val frequency = counts[term] ?: return@sumOf 0.0
            val containing = documentFrequency.getValue(term)
            val idf = ln(1.0 + (chunks.size - containing + 0.5) / (containing + 0.5))
            idf * frequency * (K1 + 1) / (frequency + K1 * (1 - B + B * length / averageLength))
        }
    }

    private companion object {
        const val K1 = 1.2
        const val B = 0.75
        val wordSplit = Regex("[^\\p{L}\\p{N}]+")

        fun tokenize(text: String): List<String> =
            text.lowercase().split(wordSplit).filter { it.length >= 2 }
    }
}
