/*
 * Turns raw model text into quiz data by cutting out a fenced block or the outermost braces, then
 * decoding with a permissive Json setup and rejecting quizzes without questions. The same setup
 * writes quizzes back to text, and a separate step reorders answer options while keeping the
 * correct answer tracked.
 */
package com.veldafen.ai.domain.model

import kotlinx.serialization.json.Json

/**
 * Parses LLM quiz output into [NotebookQuizData].
 *
 * Returns null when the text is empty, cannot be decoded, or has no questions.
 */
object QuizJsonParser {
    /**
     * These settings accept unknown fields and loosely quoted text, and coerce invalid values
     * where the model defines defaults.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
    }

    fun parseQuiz(rawText: String): NotebookQuizData? {
        val cleaned = rawText.trim()
        if (cleaned.isEmpty()) return null

        val jsonText = when {
            // Fenced cases keep the text up to the next fence; an unclosed fence keeps everything
            // after the opener.
            cleaned.startsWith("```json") ->
                cleaned.substringAfter("```json").substringBefore("```").trim()
            cleaned.startsWith("```") ->
                cleaned.substringAfter("```").substringBefore("```").trim()
            // Prose around JSON is dropped: "Here: {...} done" becomes "{...}".
            cleaned.contains("{") && cleaned.contains("}") ->
                cleaned.substring(cleaned.indexOf('{'), cleaned.lastIndexOf('}') + 1)
            else -> cleaned
        }

        return try {
            val quiz = json.decodeFromString(NotebookQuizData.serializer(), jsonText)
            if (quiz.questions.isEmpty()) null else quiz
        } catch (
            @Suppress("TooGenericExceptionCaught") e: Throwable,
        ) {
            // Any decoding failure becomes null instead of propagating.
            null
        }
    }

    /** Shuffles each question's options and points correctIndex at the correct option's new slot. */
    fun randomizeOptionPositions(quiz: NotebookQuizData): NotebookQuizData {
        return quiz.copy(
            questions = quiz.questions.map { question ->
                if (question.options.size <= 1) {
                    question
                } else {
                    // An out-of-range correctIndex makes the first option count as correct.
                    val correctText = question.options.getOrNull(question.correctIndex)
                        ?: question.options.first()
                    val shuffled = question.options.toMutableList().apply { shuffle() }
                    // indexOf returns the first match, so with duplicate option texts the index
                    // points at the earliest copy.
                    val newCorrectIndex = shuffled.indexOf(correctText).takeIf { it >= 0 } ?: 0
                    question.copy(options = shuffled, correctIndex = newCorrectIndex)
                }
            },
        )
    }

    fun serializeQuiz(quiz: NotebookQuizData): String =
        json.encodeToString(NotebookQuizData.serializer(), quiz)
}
