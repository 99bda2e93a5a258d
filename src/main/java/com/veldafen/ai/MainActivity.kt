/*
 * Hosts the Compose UI and routes app-level events into injected managers. attachBaseContext
 * repeats the application's locale and night-mode override for this activity's own context.
 * onCreate picks a starting theme, installs the splash screen, handles a launch deep link, sets up
 * transparent edge-to-edge bars and watches downloads to ask for the notification permission.
 * Links with the orus scheme either import an auth session or refresh the subscription, and
 * onNewIntent routes later links the same way. onStart and onStop report foreground and background
 * to the app lock, and onStart also checks for an optional update.
 */
package com.veldafen.ai

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.veldafen.ai.data.diffusion.service.ModelDownloadService
import com.veldafen.ai.data.security.AppLockManager
import com.veldafen.ai.presentation.chat.ChatViewModel
import app.domain.SubscriptionManager
import app.domain.UpdateManager
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.gotrue.handleDeeplinks
import io.github.jan.supabase.gotrue.parseSessionFromFragment
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import app.chat.prompt.PromptUtils
import java.util.Locale

class MainActivity : BaseInjectActivity() {
    /**
     * Uses the same keys and rules as LocalAiApplication.attachBaseContext, so the activity's
     * context carries the same locale and forced night mode.
     */
    override fun attachBaseContext(newBase: Context) {
        val localePrefs = newBase.getSharedPreferences("locale_preferences", Context.MODE_PRIVATE)
        val savedLocale = localePrefs.getString("app_locale", "") ?: ""
        val themePrefs = newBase.getSharedPreferences("appearance", Context.MODE_PRIVATE)
        val savedThemeMode = themePrefs.getString("app_theme_mode", null)
        val configuration = android.content.res.Configuration(newBase.resources.configuration)
        var updated = false
        if (savedLocale.isNotEmpty() && savedLocale != "system") {
            val locale = Locale.forLanguageTag(savedLocale)
            Locale.setDefault(locale)
            configuration.setLocale(locale)
            configuration.setLocales(android.os.LocaleList(locale))
            updated = true
        }
        if (savedThemeMode == "LIGHT") {
            configuration.uiMode = (configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK.inv()) or android.content.res.Configuration.UI_MODE_NIGHT_NO
            updated = true
        } else if (savedThemeMode == "DARK") {
            configuration.uiMode = (configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK.inv()) or android.content.res.Configuration.UI_MODE_NIGHT_YES
            updated = true
        }
        super.attachBaseContext(if (updated) newBase.createConfigurationContext(configuration) else newBase)
    }

    /**
     * None of these fields is assigned in this class; reading one before it is set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appUpdateManager: UpdateManager
    lateinit var supabase: SupabaseClient

    lateinit var subscriptionRepository: SubscriptionManager

    lateinit var appLockManager: AppLockManager

    val chatViewModel: ChatViewModel by viewModels()

    /**
     * True sets light bar appearance, which means dark icons. A change shows at the next
     * applyAppSystemBars call, such as the next resume or focus gain.
     */
    var useDarkSystemBarIcons = false

    private fun handleCustomDeeplinks(intent: Intent?) {
        val uri = intent?.data ?: return
        if (!uri.scheme.equals("orus", ignoreCase = true)) return
        val target = uri.host?.lowercase()
        if (target == "auth") {
            // Failures while handling the auth link are swallowed, so a bad link cannot crash the
            // activity. handleDeeplinks would import the session inside the library's own auth scope,
            // where a refused token escapes this catch and cancels that scope for later links; its
            // steps (the session from the fragment, its user from the server, the import) run here.
            lifecycleScope.launch {
                runCatchingNonCancellation {
                    // A link without a fragment returns from the coroutine with no effect. The
                    // session's user is replaced by the one fetched with its access token before
                    // the import.
                    val session = supabase.auth.parseSessionFromFragment(uri.fragment ?: return@launch)
                    supabase.auth.importSession(session.copy(user = supabase.auth.retrieveUser(session.accessToken)))
                }
            }
        } else if (target == "subscription") {
            // The nonce may be null; only a true result from consumeCheckoutRedirect lets the
            // refresh run.
            val nonce = uri.getQueryParameter("nonce")
            if (!subscriptionRepository.consumeCheckoutRedirect(nonce)) {
                Log.w("MainActivity", "Rejected subscription deep link without a valid checkout nonce")
                return
            }
            lifecycleScope.launch {
                runCatchingNonCancellation {
                    subscriptionRepository.refreshFromServer()
                }.onFailure { throwable ->
                    android.util.Log.w("MainActivity", "refreshFromServer failed", throwable)
                }
            }
        }
    }

    /**
     * Re-applies the edge-to-edge system bar setup on the next frame,
     * unless the activity is finishing or already destroyed.
     */
    private fun restoreEdgeToEdgeOnNextFrame() {
        window.decorView.post {
            if (!isFinishing && !isDestroyed) {
                applyAppSystemBars()
            }
        }
    }

    fun applyAppSystemBars() {
        // Content is drawn behind both bars, which are made transparent so the Compose UI shows
        // through.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT

        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController.isAppearanceLightStatusBars = useDarkSystemBarIcons
        insetsController.isAppearanceLightNavigationBars = useDarkSystemBarIcons

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Without this, the system may draw its own scrim behind the transparent bars on Q and
            // later.
            window.isNavigationBarContrastEnforced = false
            window.isStatusBarContrastEnforced = false
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Picks the starting theme from the saved theme mode, falling back to
        // the system night mode, before the splash screen is installed.
        val appearancePrefs = getSharedPreferences("appearance", MODE_PRIVATE)
        val savedThemeMode = appearancePrefs.getString("app_theme_mode", null)
        // A saved "LIGHT" gives the light theme and "DARK" gives the dark one. For null or any
        // other value, the dark theme is chosen only when the system night bits equal
        // UI_MODE_NIGHT_YES.
        setTheme(
            if (savedThemeMode == "LIGHT" ||
                (savedThemeMode != "DARK" && (resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) != android.content.res.Configuration.UI_MODE_NIGHT_YES)
            ) {
                R.style.Theme_LocalAi_Starting_Light
            } else {
                R.style.Theme_LocalAi_Starting_Dark
            },
        )
        val splashScreen = installSplashScreen()
        // Removes the splash screen view as soon as its exit animation starts.
        splashScreen.setOnExitAnimationListener { splashScreenView ->
            splashScreenView.remove()
        }
        super.onCreate(savedInstanceState)

        // Creates the chat view model before the content is set.
        chatViewModel
        handleCustomDeeplinks(intent)

        enableEdgeToEdge()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        applyAppSystemBars()

        // A download's progress notification needs the permission: it is asked when a download starts.
        lifecycleScope.launch {
            // Holds the ids seen in the previous emission. For example, going from {a} to {a, b}
            // asks for the permission, then {b} does not and known becomes {b}. Removals and an
            // empty set never ask. combine waits until both flows have emitted once.
            var known = emptySet<String>()
            combine(chatViewModel.downloadStates, ModelDownloadService.downloadStates) { models, images -> models.keys + images.keys }
                .collect { ids -> if (!known.containsAll(ids)) requestNotificationPermissionIfNeeded(); known = ids }
        }

        setContent {
            MainActivityContent(this)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent is not called, so getIntent still returns the launch intent.
        handleCustomDeeplinks(intent)
    }

    override fun onResume() {
        super.onResume()
        restoreEdgeToEdgeOnNextFrame()

        lifecycleScope.launch {
            // Runs again on every resume.
            chatViewModel.showReviewPromptIfEligible()
        }
    }

    override fun onStart() {
        super.onStart()
        // This call and onAppBackgrounded in onStop bracket each visible period.
        appLockManager.onAppForegrounded()
        lifecycleScope.launch(Dispatchers.IO) {
            // Inside launch, "this" is the coroutine's scope, not the activity. The check runs off
            // the main thread on every start.
            MainActivityStartupTask.CheckForOptionalUpdate(this, chatViewModel, appUpdateManager)
        }
    }

    override fun onStop() {
        super.onStop()
        appLockManager.onAppBackgrounded()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            restoreEdgeToEdgeOnNextFrame()
        }
    }

    fun requestNotificationPermissionIfNeeded() {
        PromptUtils.requestNotificationPermission(this)
    }

}

/** [runCatching] for suspending work: a cancellation is rethrown, not kept as a failure. */
internal inline fun <T> runCatchingNonCancellation(block: () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Result.failure(e)
    }
