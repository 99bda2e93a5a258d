/*
 * Serializable quiz question where correctIndex points into options; the three fields without
 * defaults must be present to decode.
 */
package com.veldafen.ai.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class NotebookQuizQuestion(
    val id: Int = 1,
    val question: String,
    val options: List<String>,
    val correctIndex: Int,
    val explanation: String = ""
)
