/*
 * Resolves stored personality choices back to presets. fromDirective matches free text against
 * each preset's directive, and fromId matches a saved id. Both fall back to CUSTOM when nothing
 * matches, so callers always get a preset.
 */
package com.veldafen.ai.domain.model

import androidx.annotation.StringRes
import com.veldafen.ai.R

/**
 * Preset de personnalité.
 * Chaque preset expose une directive qui décrit le ton attendu.
 * L'option CUSTOM n'a pas de directive prédéfinie.
 */
enum class PersonalityPreset(
    val id: String,
    @StringRes val titleRes: Int,
    val directive: String
) {
    CUSTOM(
        id = "custom",
        titleRes = R.string.personality_chip_custom,
        directive = ""
    ),
    CONCISE(
        id = "concise",
        titleRes = R.string.personality_chip_concise,
        directive = "Be direct, concise, and to the point. Avoid unnecessary filler."
    ),
    FORMAL(
        id = "formal",
        titleRes = R.string.personality_chip_formal,
        directive = "Adopt a formal, objective, and analytical tone with precise terminology."
    ),
    SOCRATIC(
        id = "socratic",
        titleRes = R.string.personality_chip_socratic,
        directive = "Guide with thoughtful questions and foster critical thinking instead of directly providing answers."
    ),
    FRIENDLY(
        id = "friendly",
        titleRes = R.string.personality_chip_friendly,
        directive = "Adopt a warm, conversational, and approachable tone."
    ),
    CREATIVE(
        id = "creative",
        titleRes = R.string.personality_chip_creative,
        directive = "Adopt an expressive, creative, and engaging style."
    );

    companion object {
        fun fromDirective(text: String): PersonalityPreset {
            if (text.trim().isEmpty()) return CUSTOM
            return entries.firstOrNull {
                // Both sides are trimmed, so CONCISE's directive with surrounding spaces or
                // newlines still resolves to CONCISE. Any other difference, including letter case,
                // yields CUSTOM.
                it != CUSTOM && it.directive.trim() == text.trim()
            } ?: CUSTOM
        }

        /**
         * The id match ignores case, so "Formal" gives FORMAL. A null or unknown id matches no
         * entry and falls back to CUSTOM.
         */
        fun fromId(id: String?): PersonalityPreset =
            entries.firstOrNull { it.id.equals(id, ignoreCase = true) } ?: CUSTOM
    }
}
