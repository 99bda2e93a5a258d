/*
 * Declares the app-update contract. The suspending checkForUpdates and downloadUpdate return only
 * a Result, and their progress is read from the checkState and downloadState flows. installUpdate
 * takes the downloaded APK as a File.
 */
package app.domain

import android.content.Context
import com.veldafen.ai.domain.model.AppUpdateInfo
import com.veldafen.ai.domain.model.UpdateCheckState
import com.veldafen.ai.domain.model.UpdateDownloadState
import kotlinx.coroutines.flow.StateFlow
import java.io.File

interface UpdateManager {
    suspend fun checkForUpdates(force: Boolean): Result<Unit>

    suspend fun downloadUpdate(info: AppUpdateInfo): Result<Unit>

    val checkState: StateFlow<UpdateCheckState>

    val downloadState: StateFlow<UpdateDownloadState>

    fun canRequestPackageInstalls(context: Context): Boolean

    fun dismissUpdate()

    fun resetDownloadState()

    /**
     * Unlike the check and download calls, this does not suspend.
     */
    fun installUpdate(context: Context, apkFile: File): Result<Unit>
}
