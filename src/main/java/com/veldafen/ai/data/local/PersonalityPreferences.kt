/*
 * Keeps the assistant's personality prompt in a private SharedPreferences file and mirrors it in a
 * StateFlow, so observers see changes at once. The flow is seeded from storage when the object is
 * built. Each update is written asynchronously with apply and then published.
 */
package com.veldafen.ai.data.local

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Stores the assistant's user-editable personality/tone ("system prompt"). An empty string
 * means no personality has been set.
 */
class PersonalityPreferences(private val context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("assistant_personality", Context.MODE_PRIVATE)

    /**
     * This works only because prefs is declared above; property initialisers run in order.
     */
    private val _systemPrompt = MutableStateFlow(loadInitialPrompt())
    val systemPrompt: StateFlow<String> = _systemPrompt.asStateFlow()

    private fun loadInitialPrompt(): String {
        // The null fallback keeps the flow non-null, with empty meaning unset.
        return prefs.getString("system_prompt", "") ?: ""
    }

    fun updateSystemPrompt(prompt: String) {
        prefs.edit().putString("system_prompt", prompt).apply()
        _systemPrompt.value = prompt
    }

    /**
     * Reset both stores and emits the empty string.
     */
    fun resetToDefault() {
        updateSystemPrompt("")
    }
}
