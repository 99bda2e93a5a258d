/*
 * Removes tags delimited by "<|" and "|>", collapses whitespace, and then shortens runs of the
 * same word repeated four or more times.
 */
package app.text

object TextCleaner {
  val tagPattern = Regex("""<\|[^|>]*\|>""")

  fun cleanTranscript(transcript: String): String {
    val scrubbed = transcript.replace(tagPattern, " ")
      .replace("\\s+".toRegex(), " ")
      .trim()
      .trim()
    val tokens = scrubbed.split("\\s+".toRegex()).filter { it.isNotBlank() }
    if (tokens.isEmpty()) return ""

    // Runs of four or more words that normalize to the same text are cut down to two.
    val outputTokens = ArrayList<String>(tokens.size)
    var index = 0
    while (index < tokens.size) {
      val normalized = normalizeWord(tokens[index])
      var runEnd = index + 1
      // Words are compared after normalizeWord, so "Yes", "yes," and "YES!" form one run.
      while (runEnd < tokens.size && normalizeWord(tokens[runEnd]) == normalized) {
        runEnd++
      }
      val runLength = runEnd - index
      // Here "no no no no no" becomes "no no", while runs of up to three words are kept whole.
      if (runLength >= 4) {
        repeat(2) { outputTokens.add(tokens[index + it]) }
      } else {
        outputTokens.addAll(tokens.subList(index, runEnd))
      }
      index = runEnd
    }
    return outputTokens.joinToString(" ")
  }

  /**
   * Trims non-alphanumeric characters from both ends and lowercases the rest, so a word made only
   * of punctuation normalizes to "".
   */
  fun normalizeWord(word: String): String {
    var start = 0
    var end = word.lastIndex
    while (start <= end && !word[start].isLetterOrDigit()) start++
    while (end >= start && !word[end].isLetterOrDigit()) end--
    return word.substring(start, end + 1).lowercase()
  }
}
