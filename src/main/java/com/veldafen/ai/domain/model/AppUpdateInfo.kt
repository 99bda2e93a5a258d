package com.veldafen.ai.domain.model

/**
 * Information about an available application update.
 *
 * @property versionCode Numeric version
 *
 * @property versionName Human-readable version name
 *
 * @property releaseNotes Changelog explaining what changed
 *
 * @property apkUrl Download URL for the APK
 *
 * @property apkSize Size in bytes
 *
 * @property sha256 SHA-256 hash of the APK for verification (optional)
 *
 * @property isMandatory Whether the update is mandatory
 *
 * @property publishedAt Release timestamp (optional)
 */
data class AppUpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val releaseNotes: String,
    val apkUrl: String,
    val apkSize: Long = 0L,
    val sha256: String? = null,
    val isMandatory: Boolean = false,
    val publishedAt: String? = null
)
