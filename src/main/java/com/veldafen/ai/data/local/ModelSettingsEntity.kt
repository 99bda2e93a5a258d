/*
 * Holds one model's saved overrides, one row per modelId in the model_settings table.
 */
package com.veldafen.ai.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A null field means no override is stored; besides modelId, only the two Booleans always hold a
 * value, defaulting to false and true.
 */
@Entity(tableName = "model_settings")
data class ModelSettingsEntity(
    @PrimaryKey val modelId: String,
    // Context
    val contextSizeOverride: Int? = null,
    val maxGenerationTokens: Int? = null,
    // Sampling
    val temperature: Float? = null,
    val topP: Float? = null,
    val topK: Int? = null,
    val repeatPenalty: Float? = null,
    // Custom prompt / template
    val customPromptEnabled: Boolean = false,
    val systemPrompt: String? = null,
    val templateOverride: String? = null,
    // Special tokens
    val customBos: String? = null,
    val customEos: String? = null,
    val stopWords: String? = null,
    // UI
    val showGenerationStats: Boolean = true
)
