/*
 * Sets up process-wide state when the app starts. Before any component gets a context,
 * attachBaseContext wraps the base context in a configuration carrying the saved locale and a
 * forced light or dark night mode. It reads the same preference files and keys that MainActivity
 * reads. onCreate then applies the theme mode again through UiHelpers, initialises LaTeX rendering
 * and creates the download notification channel. Finally it launches two StartupCleanupTask runs
 * on background coroutines.
 */
package com.veldafen.ai

import android.content.Context
import app.appearance.AppThemeMode
import app.appearance.LauncherIconCallbacks
import download.DownloadNotificationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.noties.jlatexmath.JLatexMathAndroid
import app.ui.util2.UiHelpers
import java.util.Locale

class LocalAiApplication : InjectableApplication() {
    /**
     * Applique la langue sauvegardee avant que Compose / la MainActivity
     * ne se lancent.
     */
    override fun attachBaseContext(base: Context) {
        val localePrefs = base.getSharedPreferences("locale_preferences", Context.MODE_PRIVATE)
        val saved = localePrefs.getString("app_locale", "") ?: ""
        val themePrefs = base.getSharedPreferences("appearance", Context.MODE_PRIVATE)
        val savedThemeMode = themePrefs.getString("app_theme_mode", null)
        val configuration = android.content.res.Configuration(base.resources.configuration)
        var updated = false
        // An empty value or "system" keeps the device locale. A tag such as "fr-FR" becomes the
        // default locale and the only entry of the LocaleList.
        if (saved.isNotEmpty() && saved != "system") {
            val tag = saved
            val locale = Locale.forLanguageTag(tag)
            Locale.setDefault(locale)
            configuration.setLocale(locale)
            configuration.setLocales(android.os.LocaleList(locale))
            updated = true
        }
        // Applique le thème choisi avant toute création d'activité.
        if (savedThemeMode == "LIGHT") {
            // The inverted mask clears only the night bits, so the UI mode type bits survive. Any
            // other stored value, including null or "SYSTEM", leaves uiMode as the device set it.
            configuration.uiMode = (configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK.inv()) or android.content.res.Configuration.UI_MODE_NIGHT_NO
            updated = true
        } else if (savedThemeMode == "DARK") {
            configuration.uiMode = (configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK.inv()) or android.content.res.Configuration.UI_MODE_NIGHT_YES
            updated = true
        }
        // A configuration context is created only when a locale or night mode was forced;
        // otherwise the untouched base is attached.
        val contextToUse = if (updated) base.createConfigurationContext(configuration) else base
        super.attachBaseContext(contextToUse)
    }

    override fun onCreate() {
        super.onCreate()
        // Registers the lifecycle callbacks only once per process.
        if (!UiHelpers.initialized) {
            UiHelpers.initialized = true
            registerActivityLifecycleCallbacks(LauncherIconCallbacks())
        }

        // Apply the saved theme mode before any activity is created,
        // falling back to SYSTEM when nothing or an unknown value is stored.
        runCatching {
            // Wrapped in runCatching so a failure while reading the preference or applying night
            // mode cannot abort onCreate; the result is discarded.
            val prefs = getSharedPreferences("appearance", Context.MODE_PRIVATE)
            // The stored string must equal a constant name exactly, so "dark" in lower case falls
            // back to SYSTEM.
            val mode = prefs.getString("app_theme_mode", null)
                ?.let { name -> AppThemeMode.values().firstOrNull { it.name == name } }
                ?: AppThemeMode.SYSTEM
            UiHelpers.applyNightMode(this, mode)
        }
        JLatexMathAndroid.init(this)

        DownloadNotificationHelper.createChannel(this)

        // Each run gets its own scope that is never kept or cancelled. Both runs proceed
        // concurrently on the IO dispatcher, with no order between the plain cleanup and the
        // migrating one, and onCreate does not wait for either.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            StartupCleanupTask(this@LocalAiApplication).execute()
        }

        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            StartupCleanupTask(this@LocalAiApplication, migrateRuntimeFiles = true).execute()
        }
    }

    private companion object {
        val PREFERENCE_NAMES = listOf("appearance", "profile_preferences")
    }
}
