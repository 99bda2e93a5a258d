package app.chat.prompt

import java.net.URI

/**
 * Decides whether a base-URL is acceptable for a cloud provider.
 *
 * Only `http`/`https` schemes with a host are accepted; anything else (ftp,
 * file, javascript, a bare host, an empty string) is invalid.
 *
 * `https://` is always valid, and so is `http://` to a loopback/private or
 * local-name host. Plain `http://` to any other host is valid but yields a
 * [WarningResult].
 */
internal object EndpointValidator {

    fun validate(baseUrl: String): ValidationResult {
        // Trimming first keeps pasted leading or trailing whitespace from failing the parse.
        val trimmed = baseUrl.trim()
        if (trimmed.isEmpty()) return InvalidResult("Endpoint is empty")

        // The URI constructor throws on malformed input, and runCatching turns that into an
        // invalid result.
        val uri = runCatching { URI(trimmed) }.getOrNull()
            ?: return InvalidResult("Endpoint is not a valid URL")

        // A bare host such as example.com parses with no scheme, so it ends up here.
        val scheme = uri.scheme?.lowercase()
            ?: return InvalidResult("Endpoint must start with https:// (or http:// for a local address)")

        if (scheme != "http" && scheme != "https") {
            return InvalidResult("Unsupported scheme '$scheme'; use https")
        }

        // The host is null for opaque or registry-based forms such as http:foo.
        val host = uri.host?.lowercase()
            ?: return InvalidResult("Endpoint has no host");

        // With https the host is not checked, so any host is valid.
        if (scheme == "https") return ValidResult

        // http:// to anything but a local/private host is allowed, with a warning.
        return if (isLocalOrPrivate(host)) ValidResult else WarningResult()
    }

    /**
     * True for loopback and private-use hosts: `localhost` and loopback
     * literals, IPv6 literals starting with `fd` or `fe80:`, the private IPv4 ranges,
     * the `.local`/`.lan`/`.internal`/`.home`/`.home.arpa` suffixes, and bare
     * names with neither a dot nor a colon.
     */
    private fun isLocalOrPrivate(host: String): Boolean {
        if (host in LOCAL_HOSTS) return true
        // The host was lowercased above, so NAS.LOCAL matches .local.
        if (LOCAL_SUFFIXES.any { host.endsWith(it) }) return true

        // IPv6 unique-local / link-local.
        if (host.startsWith("[fe80:") || host.startsWith("fe80:") || host.startsWith("[fd")) return true

        PRIVATE_PREFIXES.forEach { prefix ->
            if (host.startsWith(prefix)) return true
        }
        // 172.16.0.0 – 172.31.255.255
        if (host.startsWith("172.")) {
            val second = host.removePrefix("172.").substringBefore(".").toIntOrNull()
            if (second != null && second in 16..31) return true
        }
        // A bare hostname with neither a dot nor a colon counts as local.
        if (!host.contains('.') && !host.contains(':')) return true

        return false
    }

    /** Human warning text for a [WarningResult], suitable for UI display. */
    fun warningMessage(baseUrl: String): String? = when (val result = validate(baseUrl)) {
        is WarningResult ->
            "http:// sends your API key and chat content unencrypted. " +
                "Use https, or a loopback/private address for a local server."
        is InvalidResult -> result.reason
        // Null means there is no message to show.
        ValidResult -> null
    }

    /**
     * URI.host keeps the brackets around an IPv6 literal, giving [::1].
     */
    private val LOCAL_HOSTS = setOf("localhost", "127.0.0.1", "::1", "[::1]")
    private val LOCAL_SUFFIXES = listOf(".local", ".lan", ".internal", ".home", ".home.arpa")
    private val PRIVATE_PREFIXES = listOf("10.", "192.168.", "127.")
}
