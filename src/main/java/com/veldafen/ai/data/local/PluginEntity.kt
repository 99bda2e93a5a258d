package com.veldafen.ai.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A plugin is a reusable, named bundle of inference parameters (system prompt + optional
 * sampler overrides). Distinct from a conversation, which is a one-time chat.
 */
@Entity(tableName = "plugins")
data class PluginEntity(
    @PrimaryKey val id: String,
    val name: String,
    val description: String,
    val emoji: String,
    val colorHex: String,
    val systemPrompt: String,             // system-level instructions
    /** JSON object mapping each parameter key to its default text. */
    val parameterDefaults: String,
    val temperature: Float?,
    val topP: Float?,
    val topK: Int?,
    val repeatPenalty: Float?,
    val greeting: String,
    /** JSON array of suggested prompts. */
    val suggestedPrompts: String,
    val createdAt: Long,
    val updatedAt: Long,
)
