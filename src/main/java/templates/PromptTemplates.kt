package templates

object PromptTemplates {
    /** A `{{key}}` placeholder in a plugin's system prompt; group 1 is the key. */
    val PLACEHOLDER_REGEX = Regex("""\{\{\s*([A-Za-z0-9_]+)\s*\}\}""")
}
