package com.veldafen.ai.domain.rag

/** One indexed piece of a document: its text, its place in the document and its section heading. */
data class DocumentChunk(
    val id: String,
    val documentName: String,
    val chunkIndex: Int,
    val totalChunks: Int,
    val text: String,
    val startOffset: Int,
    val endOffset: Int,
    val heading: String?,
    val tokenCount: Int,
)

/** A chunk before it is numbered: its text, its offsets in the document and its heading. */
internal data class RawChunk(
    val text: String,
    val startOffset: Int,
    val endOffset: Int,
    val heading: String?,
)

/** A parsed document: its chunks and the search index over them. */
data class DocumentIndex(
    val documentName: String,
    val totalChars: Int,
    val chunks: List<DocumentChunk>,
    val totalTokens: Int,
    val chunkIndex: ChunkIndex,
)

/** Least-recently-used cache of document indexes, holding at most the engine's maxCacheEntries. */
internal class DocumentIndexCache(private val engine: MobileRagEngine) {
    private val entries = object : LinkedHashMap<String, DocumentIndex>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, DocumentIndex>?): Boolean =
            size > engine.maxCacheEntries
    }

    operator fun get(key: String): DocumentIndex? = entries[key]

    fun put(key: String, index: DocumentIndex) {
        entries[key] = index
    }

    fun clear() = entries.clear()
}

/** Token estimates for a retrieval budget. */
object DefaultTokenCounter {
    /** About 0.4 tokens a character, as the chunks are counted. */
    val charCounter: (String) -> Int = { text -> (text.length * 0.4f).toInt() }

    /** About 1.3 tokens a word. */
    val wordCounter: (String) -> Int = { text ->
        (text.split(Regex("\\s+")).count { it.isNotEmpty() } * 1.3f).toInt()
    }
}
