/*
 * Cuts text that callers append to buffer into speakable chunks, then strips markdown and symbols
 * from each chunk. A chunk ends at sentence punctuation, or at a word boundary or hard cut once it
 * grows past a size limit. The limits grow with chunkIndex, which persists across calls, so the
 * first chunks come out short. Text with no chunk end yet stays in buffer for a later call unless
 * force flushes it.
 */
package app.text

internal class SpeechChunker {
  /**
   * Holds text not yet chunked; drainSentences deletes each consumed prefix.
   */
  val buffer = StringBuilder()
  /**
   * Counts the non-blank chunks emitted across all calls and selects the size limits for the next
   * chunk.
   */
  var chunkIndex = 0

  fun drainSentences(force: Boolean): List<String> {
    if (buffer.isEmpty()) return emptyList()

    val chunks = mutableListOf<String>()
    fun appendCleanedSentence(text: String) {
      // The regex passes run first, and the literal removals after them delete every **, __, ~~, `
      // and * left over; entities become words, so "A &amp; B" reads "A and B".
      val cleaned = if (text.isBlank()) "" else {
        val stripped = text
          .replace("\r\n", "\n")
          .replace('\r', '\n')
          .replace(MarkdownPatterns.fencedCodePattern, " ")
          .replace(MarkdownPatterns.unterminatedFencePattern, " ")
          .replace(MarkdownPatterns.parentheticalTranslationPattern, " ")
          .replace(MarkdownPatterns.inlineLinkPattern, MatchReplacer.leadingGroupRule)
          .replace(MarkdownPatterns.referenceLinkPattern, MatchReplacer.trailingGroupRule)
          .replace(MarkdownPatterns.listItemPattern, MatchReplacer.sentenceEndRule)
          .replace(MarkdownPatterns.horizontalRulePattern, " ")
          .replace(MarkdownPatterns.headingPattern, "")
          .replace(MarkdownPatterns.blockquotePattern, "")
          .replace(MarkdownPatterns.bareUrlPattern, MatchReplacer.trailingSpaceRule)
          .replace(MarkdownPatterns.htmlTagPattern, " ")
          .replace(MarkdownPatterns.emojiKeycapPattern, " ")
          .replace("&amp;", " and ", ignoreCase = true)
          .replace("&lt;", " less than ", ignoreCase = true)
          .replace("&gt;", " greater than ", ignoreCase = true)
          .replace("**", "")
          .replace("__", "")
          .replace("~~", "")
          .replace("`", "")
          .replace("*", "")
          .replace(MarkdownPatterns.underscoreEmphasisPattern, "")

        // Drops emoji and unknown symbols, keeps letters, digits and combining marks,
        // and maps typographic quotes, dashes and ellipses to plain ones.
        val builder = StringBuilder(stripped.length)
        // Advances by Character.charCount so surrogate pairs are read as one code point.
        var index = 0
        while (index < stripped.length) {
          val codePoint = stripped.codePointAt(index)
          index += Character.charCount(codePoint)
          // Code points in these ranges, plus the two single values, become a separator rather
          // than being dropped silently, so neighbouring words stay apart.
          if (codePoint in 0x1F1E6 until 0x1F200 ||
            codePoint in 0x1F300 until 0x1FB00 ||
            codePoint in 0x2600 until 0x27C0 ||
            codePoint in 0xFE00 until 0xFE10 ||
            codePoint in 0xE0100 until 0xE01F0 ||
            codePoint in 0xE0020 until 0xE0080 ||
            codePoint == 0x200D ||
            codePoint == 0x20E3
          ) {
            MarkdownPatterns.appendSeparator(builder)
            continue
          }
          if (Character.isLetterOrDigit(codePoint)) {
            builder.appendCodePoint(codePoint)
            continue
          }
          val type = Character.getType(codePoint)
          if (type == Character.NON_SPACING_MARK.toInt() ||
            type == Character.ENCLOSING_MARK.toInt() ||
            type == Character.COMBINING_SPACING_MARK.toInt()
          ) {
            builder.appendCodePoint(codePoint)
            continue
          }
          when {
            Character.isWhitespace(codePoint) -> MarkdownPatterns.appendSeparator(builder)
            codePoint == 0x2018 || codePoint == 0x2019 -> builder.append('\'')
            codePoint == 0x201C || codePoint == 0x201D -> builder.append('"')
            codePoint == 0x2013 || codePoint == 0x2014 -> builder.append('-')
            codePoint == 0x2026 -> builder.append("...")
            MarkdownPatterns.punctuationAndQuotes.contains(codePoint.toChar()) -> builder.appendCodePoint(codePoint)
            else -> MarkdownPatterns.appendSeparator(builder)
          }
        }

        // Whitespace runs collapse to one space and a space before punctuation is removed, so
        // "Hello ." becomes "Hello.".
        builder.toString()
          .replace(MarkdownPatterns.whitespaceRunPattern, " ")
          .replace(" .", ".")
          .replace(" ,", ",")
          .replace(" ;", ";")
          .replace(" :", ":")
          .replace(" !", "!")
          .replace(" ?", "?")
          .trim()
      }
      // Blank results are dropped and do not advance chunkIndex.
      if (cleaned.isNotBlank()) {
        chunks.add(cleaned)
        chunkIndex++
      }
    }

    // Each pass scans from the start of buffer for one chunk end, and the loop stops when no end
    // is found.
    while (buffer.isNotEmpty()) {
      // Limits are 10/14/18 for the first chunk, 30/38/45 for the second and 50/70/80 after that.
      val minBoundary = when (chunkIndex) {
        0 -> 10
        1 -> 30
        else -> 50
      }
      val preferredLimit = when (chunkIndex) {
        0 -> 14
        1 -> 38
        else -> 70
      }
      val hardLimit = when (chunkIndex) {
        0 -> 18
        1 -> 45
        else -> 80
      }

      // softEnd marks a natural end or word boundary, and hardEnd a forced cut at hardLimit.
      var softEnd = -1
      var hardEnd = -1
      var inUrl = false
      var inCodeFence = false
      var fenceChar: Char? = null
      var chunkLen = 0
      var lastBoundaryEnd = -1

      var i = 0
      while (i < buffer.length) {
        // Three identical backticks or tildes open a fence, and only the same character closes it.
        // Fence markers and fenced text neither count towards chunkLen nor end a chunk.
        if (
          i + 2 < buffer.length &&
          (buffer[i] == '`' || buffer[i] == '~') &&
          buffer[i + 1] == buffer[i] &&
          buffer[i + 2] == buffer[i]
        ) {
          fenceChar = when {
            !inCodeFence -> {
              inCodeFence = true
              buffer[i]
            }
            fenceChar == buffer[i] -> {
              inCodeFence = false
              null
            }
            else -> fenceChar
          }
          i += 3
          continue
        }
        if (!inCodeFence) {
          if (!inUrl) {
            val rest = buffer.substring(i)
            if (rest.startsWith("http://") || rest.startsWith("https://") || rest.startsWith("www.")) {
              inUrl = true
            }
          }
          val c = buffer[i]
          if (inUrl && c.isWhitespace()) {
            inUrl = false
          }
          chunkLen++
          if (c.isWhitespace() && chunkLen >= minBoundary) {
            lastBoundaryEnd = i + 1
          }
          // Only the first chunk may also end at a comma, colon or semicolon.
          val isChunkEnd = if (chunkIndex == 0) {
            c == ',' || c == ':' || c == ';' || c == '.' || c == '!' || c == '?' || c == '\n'
          } else {
            c == '.' || c == '!' || c == '?' || c == '\n'
          }
          if (!inUrl && isChunkEnd) {
            if (buffer[i] != '.') {
              softEnd = i + 1
              break
            }
            // A period between digits or after a known abbreviation does not end the chunk.
            val isDecimalPoint = i > 0 && buffer[i - 1].isDigit() &&
              (if (i + 1 < buffer.length) buffer[i + 1].isDigit() else !force)
            if (!isDecimalPoint) {
              // Up to four characters before the period are checked, so in "Mr. Lee" the snippet
              // ends with "mr" and no chunk ends there.
              val lookBackStart = maxOf(0, i - 4)
              val snippet = buffer.substring(lookBackStart, i).lowercase()
              if (
                !snippet.endsWith("e.g") &&
                !snippet.endsWith("i.e") &&
                !snippet.endsWith("dr") &&
                !snippet.endsWith("mr") &&
                !snippet.endsWith("mrs") &&
                !snippet.endsWith("vs") &&
                !snippet.endsWith("etc")
              ) {
                softEnd = i + 1
                break
              }
            }
          }
          // Example for the first chunk, "Hello there my friend": at index 11 the space gives
          // lastBoundaryEnd 12, and at index 13 chunkLen reaches 14, so the chunk is "Hello there
          // ".
          if (chunkLen >= preferredLimit && lastBoundaryEnd > 0) {
            softEnd = lastBoundaryEnd
            break
          }
          // With no boundary recorded, the chunk is cut at hardLimit even in the middle of a word.
          if (chunkLen >= hardLimit) {
            hardEnd = i + 1
            break
          }
        }
        i++
      }

      val end = if (softEnd > 0) softEnd else hardEnd
      // No end found means the text may still be incomplete, so it is left in buffer.
      if (end <= 0) break

      val adjustedEnd = adjustToCodePoint(end)
      val chunk = buffer.substring(0, adjustedEnd)
      appendCleanedSentence(chunk)
      buffer.delete(0, adjustedEnd)
    }

    // With force set, any text with no chunk end is cleaned and emitted as the final chunk.
    if (force && buffer.isNotEmpty()) {
      val remaining = buffer.toString()
      appendCleanedSentence(remaining)
      buffer.clear()
    }

    return chunks
  }

  /**
   * If [index] points into the middle of a surrogate pair, advance it past the
   * low surrogate so the substring contains whole code points.
   */
  fun adjustToCodePoint(index: Int): Int {
    // For example, when end falls between the two halves of a surrogate pair, the index moves past
    // the low half.
    if (index >= 1 && index < buffer.length &&
      Character.isHighSurrogate(buffer[index - 1]) &&
      Character.isLowSurrogate(buffer[index])
    ) {
      return index + 1
    }
    return index
  }
}
