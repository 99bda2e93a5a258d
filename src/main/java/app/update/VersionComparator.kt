package app.update

/**
 * Compares two semantic version strings.
 *
 * Handles: "v1.2.3", "1.2.3", "1.2.3-beta", and falls back to integer build-code
 * comparison when either version name cannot be parsed.
 */
object VersionComparator {

    /**
     * Returns `true` if [remoteName] (with [remoteBuildCode]) is strictly
     * newer than [currentName] (with [currentBuildCode]).
     */
    fun isRemoteNewer(
        currentName: String,
        currentBuildCode: Int,
        remoteBuildCode: Int,
        remoteName: String
    ): Boolean {
        val current = parseVersion(currentName)
        val remote = parseVersion(remoteName)

        if (current != null && remote != null) {
            // Compare major.minor.patch numerically; equal versions are not newer
            if (remote.first > current.first) return true
            if (remote.first < current.first) return false
            if (remote.second > current.second) return true
            if (remote.second < current.second) return false
            if (remote.third > current.third) return true
            return false
        }

        // Fallback: compare build codes
        return remoteBuildCode > currentBuildCode
    }

    /**
     * Parses "v1.2.3", "1.2.3" or "1.2.3-beta.1" into a Triple(major, minor, patch).
     * Patch is extracted numerically (stops at first non-digit character).
     * Pre-release identifiers after `-` or `+` are stripped before parsing.
     * Returns null if the string cannot be meaningfully parsed.
     */
    fun parseVersion(version: String): Triple<Int, Int, Int>? {
        val cleaned = version.trim()
            .removePrefix("v")
            .removePrefix("V")
            .substringBefore("-")   // strip pre-release
            .substringBefore("+")   // strip build metadata
        val parts = cleaned.split(".")
        if (parts.isEmpty()) return null

        val major = parts.getOrNull(0)?.toIntOrNull() ?: return null
        val minor = parts.getOrNull(1)?.toIntOrNull() ?: 0
        // Extract numeric prefix from patch (e.g. "3b1" → 3)
        val patch = parts.getOrNull(2)?.let {
            val numericPrefix = it.takeWhile { c -> c.isDigit() }
            numericPrefix.toIntOrNull() ?: 0
        } ?: 0

        return Triple(major, minor, patch)
    }
}
