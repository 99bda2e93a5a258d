/*
 * Holds the chat appearance settings in one StateFlow, loaded once at construction from a private
 * "appearance" SharedPreferences file. Each setter copies the current state with one field
 * changed, then saves that value with apply(). Bubble and wallpaper choices are kept as preset
 * ids. Raw colours, whether from older saved keys or from the colour setters, are mapped to ids
 * through fixed colour tables. Saving an id deletes the raw colour key, so the fallback mapping is
 * no longer used on later loads.
 */
package com.veldafen.ai.presentation.appearance

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.lifecycle.ViewModel
import app.appearance.AppThemeMode
import app.appearance.AppearanceUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.ui.util2.UiHelpers

class AppearanceViewModel(private val context: Context) : ViewModel() {

    private companion object {
        private const val KEY_USER_BUBBLE_ID = "chat_user_bubble_id"
        private const val KEY_WALLPAPER_ID = "chat_wallpaper_id"
        private const val KEY_USER_BUBBLE = "chat_user_bubble"
        private const val KEY_BACKGROUND = "background"
        private const val KEY_APP_THEME_MODE = "app_theme_mode"
        private const val KEY_ACCENT = "accent"
        private const val KEY_SHOW_GENERATION_STATS = "show_generation_stats"
        /**
         * Used only as the getInt fallback. When the key is absent, the initial accent is built
         * from the same literal separately, so both paths give the same colour.
         */
        private const val DEFAULT_ACCENT = 0xFFFFFFFF.toInt()
    }

    private val prefs: SharedPreferences = context.getSharedPreferences("appearance", Context.MODE_PRIVATE)

    private val _state = MutableStateFlow(
        AppearanceUiState(
            appThemeMode = prefs.getString(KEY_APP_THEME_MODE, null)?.let { value -> AppThemeMode.values().firstOrNull { it.name == value } } ?: AppThemeMode.SYSTEM,
            accentColor = if (prefs.contains(KEY_ACCENT)) Color(prefs.getInt(KEY_ACCENT, DEFAULT_ACCENT)) else Color(0xFFFFFFFF),
            // Older versions stored a raw bubble colour; map it to a preset id
            userBubbleId = prefs.getString(KEY_USER_BUBBLE_ID, null) ?: run {
                // Reached only when no bubble id is saved. An absent key gives null, which maps to
                // "default", and an unlisted colour also gives "default". For example, a stored
                // 0xFF203656 resolves to "blue".
                val userBubble = if (prefs.contains(KEY_USER_BUBBLE)) Color(prefs.getInt(KEY_USER_BUBBLE, 0)) else null
                when (userBubble) {
                    null, Color(0xFF2C2C2E), Color(0xFFE9E9EE) -> "default"
                    Color(0xFF4A89DC), Color(0xFFDCE8F8), Color(0xFF203656) -> "blue"
                    Color(0xFF5B9279), Color(0xFFDFECE5), Color(0xFF1B382B) -> "green"
                    Color(0xFFCF8E55), Color(0xFFF7ECE1), Color(0xFF3D2817) -> "amber"
                    Color(0xFFC86D7C), Color(0xFFF7E2E6), Color(0xFF3D1D24) -> "rose"
                    Color(0xFF8E82CC), Color(0xFFECE6F8), Color(0xFF2D204A) -> "purple"
                    else -> "default"
                }
            },
            userBubbleColor = if (prefs.contains(KEY_USER_BUBBLE)) Color(prefs.getInt(KEY_USER_BUBBLE, 0)) else null,
            // Older versions stored a raw background colour; map it to a wallpaper id
            chatWallpaperId = prefs.getString(KEY_WALLPAPER_ID, null) ?: run {
                // Reached only when no wallpaper id is saved. An absent key or an unlisted colour
                // gives "monochrome", and a stored 0xFFE2EDFC gives "navy".
                if (prefs.contains(KEY_BACKGROUND)) {
                    when (Color(prefs.getInt(KEY_BACKGROUND, 0))) {
                        Color(0xFF000000), Color(0xFFFFFFFF) -> "monochrome"
                        Color(0xFF1C1C1E), Color(0xFFE5E5EA) -> "graphite"
                        Color(0xFF0A2A5E), Color(0xFFE2EDFC) -> "navy"
                        Color(0xFF0D3B2E), Color(0xFFE0EFE8) -> "forest"
                        Color(0xFF2A1A4E), Color(0xFFEFE8FC) -> "plum"
                        Color(0xFF2E1C13), Color(0xFFFAF1E6) -> "amber"
                        else -> "monochrome"
                    }
                } else {
                    "monochrome"
                }
            },
            showGenerationStats = prefs.getBoolean(KEY_SHOW_GENERATION_STATS, true)
        )
    )
    /**
     * Read-only view for the UI; only the setters below change the value.
     */
    val state: StateFlow<AppearanceUiState> = _state.asStateFlow()

    fun setAppThemeMode(mode: AppThemeMode) {
        // State is updated before the write, so collectors see the change at once, while apply()
        // persists in the background.
        _state.value = _state.value.copy(appThemeMode = mode)
        prefs.edit().putString(KEY_APP_THEME_MODE, mode.name).apply()

        // Besides saving, the mode is pushed to UiHelpers, both applied through the context and
        // stored in its nightMode field.
        UiHelpers.applyNightMode(context, mode)
        UiHelpers.nightMode = mode
    }

    fun setAccentColor(color: Color) {
        _state.value = _state.value.copy(accentColor = color)
        // Stored as an ARGB int, which the constructor reads back with Color(Int).
        prefs.edit().putInt(KEY_ACCENT, color.toArgb()).apply()
    }

    fun setUserBubbleId(id: String?) {
        // Null, blank or "none" become "default", so "  " is saved as "default". Any other string
        // is saved unchecked.
        val resolvedId = if (id == null || id.isBlank() || id == "none") "default" else id
        _state.value = _state.value.copy(userBubbleId = resolvedId, userBubbleColor = null)
        // Clearing userBubbleColor and removing the raw key together keeps state and preferences
        // in step, so the next load uses this id.
        prefs.edit().putString(KEY_USER_BUBBLE_ID, resolvedId).remove(KEY_USER_BUBBLE).apply()
    }
    
    fun setUserBubbleColor(color: Color?) {
        // Same table as the load-time mapping. A null or unlisted colour resolves to "default",
        // and 0xFFDCE8F8 resolves to "blue".
        val resolvedId = when (color) {
            Color(0xFF2C2C2E), Color(0xFFE9E9EE) -> "default"
            Color(0xFF4A89DC), Color(0xFFDCE8F8), Color(0xFF203656) -> "blue"
            Color(0xFF5B9279), Color(0xFFDFECE5), Color(0xFF1B382B) -> "green"
            Color(0xFFCF8E55), Color(0xFFF7ECE1), Color(0xFF3D2817) -> "amber"
            Color(0xFFC86D7C), Color(0xFFF7E2E6), Color(0xFF3D1D24) -> "rose"
            Color(0xFF8E82CC), Color(0xFFECE6F8), Color(0xFF2D204A) -> "purple"
            else -> "default"
        }
        setUserBubbleId(resolvedId)
    }

    fun setChatWallpaperId(id: String?) {
        // Null, blank or "none" become "monochrome". Any other string is saved as given.
        val resolvedId = if (id == null || id.isBlank() || id == "none") "monochrome" else id
        _state.value = _state.value.copy(chatWallpaperId = resolvedId)
        // Removing the raw background key keeps the next load from mapping the old colour.
        prefs.edit().putString(KEY_WALLPAPER_ID, resolvedId).remove(KEY_BACKGROUND).apply()
    }
    
    fun setChatBackgroundColor(color: Color?) {
        // A null or unlisted colour gives "monochrome", and 0xFF1C1C1E gives "graphite".
        val resolvedId = when (color) {
            Color(0xFF000000), Color(0xFFFFFFFF) -> "monochrome"
            Color(0xFF1C1C1E), Color(0xFFE5E5EA) -> "graphite"
            Color(0xFF0A2A5E), Color(0xFFE2EDFC) -> "navy"
            Color(0xFF0D3B2E), Color(0xFFE0EFE8) -> "forest"
            Color(0xFF2A1A4E), Color(0xFFEFE8FC) -> "plum"
            Color(0xFF2E1C13), Color(0xFFFAF1E6) -> "amber"
            else -> "monochrome"
        }
        setChatWallpaperId(resolvedId)
    }

    fun setShowGenerationStats(show: Boolean) {
        _state.value = _state.value.copy(showGenerationStats = show)
        // Stats stay shown until this saves false, because the constructor reads the flag with a
        // default of true.
        prefs.edit().putBoolean(KEY_SHOW_GENERATION_STATS, show).apply()
    }
}
