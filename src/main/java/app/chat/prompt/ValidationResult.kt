package app.chat.prompt

/** What EndpointValidator decides about a base URL. */
internal sealed interface ValidationResult

/** The endpoint can be used as it is. */
internal object ValidResult : ValidationResult

/** The endpoint can be used, but sends data unencrypted. */
internal class WarningResult : ValidationResult
