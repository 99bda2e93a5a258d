/*
 * Holds precompiled regexes for spotting Markdown constructs and stray text, such as code fences,
 * links, bare URLs, list items, headings, quotes, rules, HTML tags, lone underscores and keycap
 * emoji. Also holds punctuation sets and a helper that joins text with single spaces.
 */
package app.text;

import kotlin.collections.ArraysKt;

import java.util.Set;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class MarkdownPatterns {
   /**
    * Non-greedy with (?s), so two fenced blocks match separately rather than as one span across
    * newlines.
    */
   public static final Regex fencedCodePattern = new Regex("(?s)(```.*?```|~~~.*?~~~)");
   public static final Regex unterminatedFencePattern = new Regex("(?s)(```|~~~).*\\z");
   /**
    * Group 1 is the link text. The target may hold backslash-escaped characters, so an escaped ')'
    * does not end it, and a leading '!' also takes in images.
    */
   public static final Regex inlineLinkPattern = new Regex("!?\\[([^]\\n]+)]\\((?:\\\\.|[^)\\n])*\\)");
   public static final Regex referenceLinkPattern = new Regex("\\[([^]\\n]+)]\\[[^]\\n]*]");
   public static final Regex bareUrlPattern = new Regex("(?i)\\b(?:https?://|www\\.)[^\\s<>]+");
   /**
    * Group 1 is the item text without its bullet or number; for example, "12) milk " yields
    * "milk".
    */
   public static final Regex listItemPattern = new Regex("(?m)^\\s{0,3}(?:[-+*]|\\d{1,3}[.)])\\s+(.+?)\\s*$");
   public static final Regex headingPattern = new Regex("(?m)^\\s{0,3}#{1,6}\\s*");
   public static final Regex blockquotePattern = new Regex("(?m)^\\s{0,3}>+\\s?");
   public static final Regex horizontalRulePattern = new Regex("(?m)^\\s{0,3}(?:[-*_]\\s*){3,}$");
   public static final Regex htmlTagPattern = new Regex("<[^>]+>");
   /**
    * Matches an underscore that lacks a letter or digit on at least one side, so snake_case keeps
    * its underscore while both underscores in _word_ match.
    */
   public static final Regex underscoreEmphasisPattern = new Regex("(?<![\\p{L}\\p{N}])_|_(?![\\p{L}\\p{N}])");
   public static final Regex parentheticalTranslationPattern = new Regex("(?i)\\s*[\\[\\(]\\s*(?:translation|traducci\u00f3n|english|en)\\b\\s*:?\\s*[^\\]\\)]+[\\]\\)]");
   public static final Regex emojiKeycapPattern = new Regex("[0-9#*]\\uFE0F?\\u20E3");
   public static final Regex whitespaceRunPattern = new Regex("\\s+");
   public static final Set sentencePunctuation;
   public static final Set punctuation;
   public static final Set punctuationAndQuotes;

   static {
      Character period = '.';
      Character comma = ',';
      Character semicolon = ';';
      Character colon = ':';
      Character exclamation = '!';
      Character question = '?';
      Character apostrophe = '\'';
      Character quote = '"';
      Character hyphen = '-';
      Character openParen = '(';
      Character closeParen = ')';
      sentencePunctuation = ArraysKt.toSet(new Character[]{period, comma, semicolon, colon, exclamation, question});
      punctuation = ArraysKt.toSet(new Character[]{period, comma, semicolon, colon, exclamation, question});
      punctuationAndQuotes = ArraysKt.toSet(new Character[]{period, comma, semicolon, colon, exclamation, question, apostrophe, quote, hyphen, openParen, closeParen});
   }

   public static void appendSeparator(StringBuilder builder) {
      // Nothing is added to an empty builder or to one already ending in a space, so joined text
      // neither starts with nor doubles a space.
      if (builder.length() > 0 && StringsKt.last(builder) != ' ') {
         builder.append(' ');
      }

   }
}
