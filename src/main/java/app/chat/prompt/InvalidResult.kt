package app.chat.prompt

/** An endpoint that cannot be used, with the reason why. */
internal data class InvalidResult(val reason: String) : ValidationResult {
    /**
     * Overrides the data-class default so the text reads Invalid(reason=...).
     */
    override fun toString(): String = "Invalid(reason=$reason)"
}
