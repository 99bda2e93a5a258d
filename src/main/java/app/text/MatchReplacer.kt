/*
 * Turns a regex match into replacement text, with the behaviour fixed by the kind each shared
 * instance is built with, so the instances can be passed straight to Regex.replace as the
 * transform.
 */
package app.text

internal class MatchReplacer private constructor(
  private val kind: Int
) : (MatchResult) -> CharSequence {
  companion object {
    val leadingGroupRule = MatchReplacer(0)

    val trailingGroupRule = MatchReplacer(1)

    val sentenceEndRule = MatchReplacer(2)

    val trailingSpaceRule = MatchReplacer(3)
  }

  override fun invoke(match: MatchResult) = when (kind) {
    0,
    1 -> { match.groupValues[1] }
    // Kind 2 trims group 1 and ends it with a newline, adding a period first when its last
    // character is not sentence punctuation, so "Buy milk " becomes "Buy milk.\n".
    2 -> {
      val text = match.groupValues[1].trim()
      val endsWithPunctuation = MarkdownPatterns.sentencePunctuation.contains(text.lastOrNull())
      "$text" + if (endsWithPunctuation) "\n" else ".\n"
    }
    else -> {
      // Keeps only the trailing punctuation of the match.
      match.value.takeLastWhile { MarkdownPatterns.punctuation.contains(it) }
    }
  }
}
