package download

/**
 * Represents an active background download task.
 * @property id Unique identifier for the download task.
 * @property title The display title of the download.
 * @property progress Current progress from 0.0 to 1.0.
 * @property downloadedBytes Number of bytes downloaded so far.
 * @property totalBytes Total download size in bytes.
 * @property status Current status message of the download.
 * @property lastUpdated Last update timestamp in milliseconds.
 */
data class ActiveTask(
    val id: String,
    val title: String,
    val progress: Float,
    val downloadedBytes: Long,
    val totalBytes: Long,
    val status: String?,
    val lastUpdated: Long,
)
