/*
 * Splits document text into chunks that carry offsets, headings and rough token estimates,
 * memoizes each document's index, and builds prompt context from the chunks a search ranks
 * highest. indexDocument is the shared entry point: it checks the cache under lock, chunks and
 * builds the index outside the lock, then stores the result. retrieveContext and
 * retrieveMultiDocumentContext both go through indexDocument, run ChunkIndex.search against a
 * token budget, and wrap what it returns in instruction text and begin/end markers. The only state
 * shared between calls is indexCache, guarded by lock.
 */
package com.veldafen.ai.domain.rag

class MobileRagEngine {

    /** Maximum number of cached documents */
    val maxCacheEntries: Int = 8

    private val lock = Any()
    /**
     * In the code here, every read and write of this cache happens inside synchronized(lock).
     */
    private val indexCache = DocumentIndexCache(this)

    /** Clear the document index cache */
    fun clearCache() {
        synchronized(lock) { indexCache.clear() }
    }

    /**
     * Parse + chunk + index a document. Memoized by content hash.
     */
    fun indexDocument(documentName: String, text: String): DocumentIndex {
        // The key combines the name, String.hashCode of the full text and its length, so changing
        // the content normally produces a new key; for example, name "a.md" with 5 characters of
        // text gives "a.md_<hash>_5".
        val cacheKey = "${documentName}_${text.hashCode()}_${text.length}"
        // The lock is held only for the lookup, so concurrent calls with the same key can each
        // build an index, and each then stores its own.
        synchronized(lock) {
            val cached = indexCache[cacheKey]
            if (cached != null) return cached
        }

        // --- 1. Markdown-aware chunking ---
        val chunks = run {
            val cleanText = text.trim()
            if (cleanText.isEmpty()) return@run emptyList<DocumentChunk>()

            // Text of up to 1400 characters becomes a single chunk; the token estimate is 0.4 per
            // character, so 1000 characters gives 400, with a minimum of 1.
            if (cleanText.length <= 1400) {
                val tokens = (cleanText.length * 0.4f).toInt().coerceAtLeast(1)
                // The id prefix depends only on the name, so chunk ids for a given name stay the
                // same when its content changes.
                val docId = documentName.hashCode().toString()
                listOf(
                    DocumentChunk(
                        id = "${docId}_0",
                        documentName = documentName,
                        chunkIndex = 0,
                        totalChunks = 1,
                        text = cleanText,
                        startOffset = 0,
                        endOffset = cleanText.length,
                        heading = defaultHeading(cleanText),
                        tokenCount = tokens
                    )
                )
            } else {
                // 1. Group into sections
                val sections = mutableListOf<RawChunk>()
                var currentHeading = defaultHeading(cleanText)
                val lines = cleanText.lines()
                var sectionContent = StringBuilder()
                var sectionStart = 0
                var lineOffset = 0

                // Sections shorter than 50 characters after trimming are dropped here; the end
                // offset is lineOffset, which is where the line that triggered the flush begins.
                fun flushSection() {
                    val content = sectionContent.toString().trim()
                    if (content.length >= 50) {
                        sections.add(RawChunk(content, sectionStart, lineOffset, currentHeading))
                    }
                }

                for (line in lines) {
                    val trimmedLine = line.trim()
                    // A heading line updates the label for this line and every line after it,
                    // until the next heading line.
                    if (isHeading(trimmedLine)) {
                        currentHeading = trimmedLine.trimStart('#').trim().take(80)
                    }
                    // A section is flushed once adding the next line and its newline would pass
                    // 1200; for example, 1150 + 60 + 1 = 1211 triggers a flush. A single line
                    // longer than 1200 still goes into an empty builder, so a section can be
                    // larger than 1200.
                    if (sectionContent.length + line.length + 1 > 1200 && sectionContent.isNotEmpty()) {
                        flushSection()
                        val overlap = overlapTail(sectionContent.toString().trim())
                        sectionContent = StringBuilder()
                        if (overlap.isNotEmpty()) {
                            sectionContent.append(overlap).append("\n")
                            // Because the new section begins with the overlap tail, its start is
                            // moved back by the overlap's length, but never below 0.
                            sectionStart = (lineOffset - overlap.length).coerceAtLeast(0)
                        } else {
                            sectionStart = lineOffset
                        }
                    }
                    sectionContent.append(line).append("\n")
                    // Offsets advance by each line's length plus one newline and are measured
                    // against the trimmed text.
                    lineOffset += line.length + 1
                }

                // The trailing text becomes its own section if it has at least 50 characters;
                // otherwise it is appended to the previous section, whose end is extended to the
                // full length; if no earlier section exists, it is kept even when short.
                val trimmedSection = sectionContent.toString().trim()
                if (trimmedSection.isNotEmpty() && trimmedSection.length >= 50) {
                    sections.add(RawChunk(trimmedSection, sectionStart, cleanText.length, currentHeading))
                } else if (trimmedSection.isNotEmpty() && sections.isNotEmpty()) {
                    val last = sections.removeAt(sections.lastIndex)
                    sections.add(RawChunk(last.text + "\n" + trimmedSection, last.startOffset, cleanText.length, last.heading))
                } else if (trimmedSection.isNotEmpty()) {
                    sections.add(RawChunk(trimmedSection, sectionStart, cleanText.length, currentHeading))
                }

                // Sub-split oversized sections
                val finalRawChunks = mutableListOf<RawChunk>()
                for (section in sections) {
                    // Only sections over 2400 characters are split again, at whitespace that
                    // follows ., ! or ?, and the lookbehind keeps that punctuation with the
                    // preceding sentence.
                    if (section.text.length > 2400) {
                        val subChunks = mutableListOf<RawChunk>()
                        val paragraphs = section.text.split(Regex("(?<=[.!?])\\s+"))
                        var subContent = StringBuilder()
                        var subStart = section.startOffset
                        var subOffset = section.startOffset
                        for (para in paragraphs) {
                            if (subContent.length + para.length + 1 > 1200 && subContent.isNotEmpty()) {
                                val text = subContent.toString().trim()
                                subChunks.add(RawChunk(text, subStart, subOffset, section.heading))
                                val overlap = overlapTail(text)
                                subContent = StringBuilder()
                                if (overlap.isNotEmpty()) {
                                    subContent.append(overlap).append(" ")
                                    // The overlapped start is clamped to the section's own start,
                                    // not to 0.
                                    subStart = (subOffset - overlap.length).coerceAtLeast(section.startOffset)
                                } else {
                                    subStart = subOffset
                                }
                            }
                            subContent.append(para).append(" ")
                            // The offset advances by the piece's length plus one, whatever the
                            // actual whitespace was, so sub-chunk offsets are estimates.
                            subOffset += para.length + 1
                        }
                        val trimmedSub = subContent.toString().trim()
                        if (trimmedSub.isNotEmpty()) {
                            subChunks.add(RawChunk(trimmedSub, subStart, section.endOffset, section.heading))
                        }
                        // If splitting produced nothing, the original oversized section is kept
                        // whole.
                        finalRawChunks.addAll(if (subChunks.isEmpty()) listOf(section) else subChunks)
                    } else {
                        finalRawChunks.add(section)
                    }
                }

                val docId = documentName.hashCode().toString()
                val totalChunks = finalRawChunks.size
                // Indexes run in order across the final list, so ids are "<docId>_0" through
                // "<docId>_<n-1>", and every chunk shares the same totalChunks.
                finalRawChunks.mapIndexed { idx, raw ->
                    val tokens = (raw.text.length * 0.4f).toInt().coerceAtLeast(1)
                    DocumentChunk(
                        id = "${docId}_$idx",
                        documentName = documentName,
                        chunkIndex = idx,
                        totalChunks = totalChunks,
                        text = raw.text,
                        startOffset = raw.startOffset,
                        endOffset = raw.endOffset,
                        heading = raw.heading,
                        tokenCount = tokens
                    )
                }
            }
        }

        // --- 2. Build search index ---
        val searchIndex = ChunkIndex(chunks)

        val totalTokens = chunks.sumOf { it.tokenCount }
        val docIndex = DocumentIndex(
            documentName = documentName,
            totalChars = text.length,
            chunks = chunks,
            totalTokens = totalTokens,
            chunkIndex = searchIndex
        )

        synchronized(lock) {
            indexCache.put(cacheKey, docIndex)
        }

        return docIndex
    }

    /**
     * Retrieve relevant context for a question from a document.
     */
    fun retrieveContext(
        documentName: String,
        text: String,
        query: String,
        maxTokens: Int,
        countTokens: (String) -> Int = DefaultTokenCounter.charCounter
    ): RagContext {
        // Blank text or a budget of zero or less returns an empty context without indexing or
        // touching the cache.
        if (text.isBlank() || maxTokens <= 0) {
            return RagContext("", 0, 0, 0, false)
        }

        val index = indexDocument(documentName, text)
        val result = index.chunkIndex.search(query, maxTokens, countTokens)

        val contextString = if (result.texts.isEmpty()) "" else {
            val sb = StringBuilder()
            // A blank name falls back to "Document", and newlines are replaced so the begin marker
            // stays on one line.
            val cleanName = if (documentName.isBlank()) "Document" else documentName
            sb.append("You are provided with relevant excerpts retrieved from the attached document. Answer the user's question accurately using these excerpts. Quote or cite the relevant parts where appropriate. If the answer cannot be found in the provided excerpts, state so clearly.\n\n")
            sb.append("--- BEGIN RETRIEVED CONTEXT: ").append(cleanName.replace('\n', ' ').trim()).append(" ---\n")

            // When the search reports truncation, the texts are joined with blank lines and given
            // no "[Excerpt i/n]" labels.
            if (result.truncated) {
                sb.append(result.texts.joinToString("\n\n"))
            } else {
                result.texts.forEachIndexed { idx, chunkText ->
                    sb.append("[Excerpt ${idx + 1}/${result.texts.size}]\n")
                    sb.append(chunkText.trim()).append("\n\n")
                }
            }

            sb.append("\n--- END RETRIEVED CONTEXT ---")
            sb.toString()
        }

        // A flat 32 is added to cover the wrapper text, so a search result of 500 tokens reports
        // 532; an empty context reports 0.
        val estimatedTokenCount = if (contextString.isEmpty()) 0 else result.tokenCount + 32

        return RagContext(
            text = contextString,
            tokenCount = estimatedTokenCount,
            chunkCount = result.chunks.size,
            totalChunks = index.chunks.size,
            truncated = result.truncated
        )
    }

    /**
     * Retrieve relevant context for a question across multiple documents in a notebook.
     */
    fun retrieveMultiDocumentContext(
        sources: List<Pair<String, String>>,
        query: String,
        maxTokens: Int,
        countTokens: (String) -> Int = DefaultTokenCounter.wordCounter
    ): RagContext {
        if (sources.isEmpty() || maxTokens <= 0) {
            return RagContext("", 0, 0, 0, false)
        }

        // 1. Chunk all documents
        val allChunks = mutableListOf<DocumentChunk>()
        // Blank sources are skipped; each remaining source is indexed through the per-document
        // cache, and its chunks are pooled.
        for ((name, text) in sources) {
            if (!text.isBlank()) {
                val docIndex = indexDocument(name, text)
                allChunks.addAll(docIndex.chunks)
            }
        }

        if (allChunks.isEmpty()) {
            return RagContext("", 0, 0, 0, false)
        }

        // 2. Build cross-document search index
        val crossIndex = ChunkIndex(allChunks)

        // 3. Search
        val result = crossIndex.search(query, maxTokens, countTokens)

        // 4. Format retrieved context including source attribution
        val sb = StringBuilder()
        // The wrapper is written even when the search returns no chunks, so contextStr is never
        // empty here and tokenCount is always result.tokenCount + 32.
        sb.append("You are an intelligent knowledge assistant answering questions based on the user's notebook sources:\n\n")
        sb.append("--- BEGIN NOTEBOOK SOURCES ---\n")

        for (chunk in result.chunks) {
            // The label is "[Source: name | heading]" when the chunk has a heading and "[Source:
            // name]" when it does not.
            sb.append("[Source: ${chunk.documentName}${chunk.heading?.let { " | $it" } ?: ""}]\n")
            sb.append(chunk.text.trim()).append("\n\n")
        }

        sb.append("--- END NOTEBOOK SOURCES ---\n\n")
        sb.append("Use the provided source excerpts to answer the question accurately. Cite which source file and section your answer comes from. If the answer cannot be found in the notebook sources, state so clearly.")

        val contextStr = sb.toString()
        return RagContext(
            text = contextStr,
            tokenCount = if (contextStr.isEmpty()) 0 else result.tokenCount + 32,
            chunkCount = result.chunks.size,
            totalChunks = allChunks.size,
            truncated = result.truncated
        )
    }
}
