/*
 * Serializable quiz made of a title and questions, both defaulted so missing fields still decode.
 */
package com.veldafen.ai.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class NotebookQuizData(
    val title: String = "Interactive Quiz",
    val questions: List<NotebookQuizQuestion> = emptyList()
)
