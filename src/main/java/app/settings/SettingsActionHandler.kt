/*
 * Runs one settings action chosen by the action code given at construction. Codes 0 to 3 open
 * external pages through ExternalLinkOpener, 4 opens the system screen for allowing installs from
 * unknown sources for this package, and 5 and every other code return the cache directory after
 * making sure it exists. Codes 0 to 4 return Unit.
 */
package app.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.chat.ui.ExternalLinkOpener

class SettingsActionHandler(
    val context: Context,
    val action: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        when (action) {
            // Codes 0 and 2 open the same page, as do codes 1 and 3.
            0 -> ExternalLinkOpener.openUrl(context, "https://vendor.example/terms")
            1 -> ExternalLinkOpener.openUrl(context, "https://vendor.example/privacy")
            2 -> ExternalLinkOpener.openUrl(context, "https://vendor.example/terms")
            3 -> ExternalLinkOpener.openUrl(context, "https://vendor.example/privacy")
            4 -> {
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = Uri.parse("package:${context.packageName}")
                    // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an
                    // Activity, and starting an activity from a non-Activity context without it
                    // throws.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
            5 -> {
                j5.f_2.a
                // checkNotNull throws IllegalStateException with the given message when cacheDir
                // is null; the result of mkdirs is ignored, so an existing directory is returned
                // as is.
                return checkNotNull(context.cacheDir) { "cacheDir == null" }.apply { mkdirs() }
            }
            else -> {
                j5.f_2.a
                return checkNotNull(context.cacheDir) { "cacheDir == null" }.apply { mkdirs() }
            }
        }
        return Unit
    }
}
