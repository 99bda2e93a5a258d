/*
 * Describes a plugin's display data and generation settings. Resource ids and sampling overrides
 * default to null, and text and collection fields default to empty values.
 */
package com.veldafen.ai.domain.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class Plugin(
    val id: String,
    val name: String,
    val description: String = "",
    @StringRes val nameRes: Int? = null,
    @StringRes val descriptionRes: Int? = null,
    val emoji: String = "✨",
    @DrawableRes val iconRes: Int? = null,
    val colorHex: String = "#192B21",
    val systemPrompt: String = "",
    val parameterDefaults: Map<String, String> = emptyMap(),
    val temperature: Float? = null,
    val topP: Float? = null,
    val topK: Int? = null,
    val repeatPenalty: Float? = null,
    val greeting: String = "",
    val suggestedPrompts: List<String> = emptyList(),
    val isBuiltin: Boolean = false
) {
    /**
     * True only when systemPrompt holds a non-whitespace character, so a prompt of only spaces or
     * newlines counts as absent.
     */
    val hasPrompt: Boolean get() = systemPrompt.isNotBlank()
}
