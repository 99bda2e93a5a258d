/*
 * Supplies one of two JsonBuilder setup functions, picked by a private kind code fixed in the
 * companion instances.
 */
package app.sync

import kotlinx.serialization.json.JsonBuilder

/**
 * [JsonBuilder] configuration; both variants turn on `ignoreUnknownKeys`.
 */
class JsonConfigurator private constructor(private val kind: Int) : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        // Kind 0 is STANDARD, and every other value, including LENIENT's 1, takes the else branch.
        when (kind) {
            0 -> with(builder) {
                ignoreUnknownKeys = true
            }
            else -> with(builder) {
                ignoreUnknownKeys = true
            }
        }
    }

    companion object {
        val STANDARD = JsonConfigurator(0)
        val LENIENT = JsonConfigurator(1)
    }
}
