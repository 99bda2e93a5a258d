/*
 * Starts a content-picker launcher accepting any MIME type for variant 0, or images only
 * otherwise.
 */
package app.notebook.ui

import androidx.activity.result.ActivityResultLauncher

class MimeLauncherAction(val launcher: ActivityResultLauncher<String>, val variant: Int) : () -> Unit {
    override fun invoke() {
        if (variant == 0) {
            launcher.launch("*/*")
        }
        else {
            launcher.launch("image/*")
        }
    }
}
