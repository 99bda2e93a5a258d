package config

import android.content.Context

/**
 * The Supabase project the app talks to: its URL and anon key, read from the "supabase_config"
 * preferences. Both are blank until set, and the client then falls back to the placeholder project.
 */
object SupabaseConfig {
    private const val PREFS_NAME = "supabase_config"
    private const val KEY_URL = "supabase_url"
    private const val KEY_ANON_KEY = "supabase_anon_key"

    fun url(context: Context): String =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_URL, "").orEmpty()

    fun anonKey(context: Context): String =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_ANON_KEY, "").orEmpty()

    /** True once both the URL and the anon key are set. */
    fun isConfigured(context: Context): Boolean = url(context).isNotBlank() && anonKey(context).isNotBlank()
}
