/*
 * Kind 0 returns a fresh random UUID string on each call; every other kind, including both shared
 * NULL instances, returns null.
 */
package app.ui.callbacks

import java.util.UUID

/**
 * Supplies values by kind.
 */
class UuidProvider(private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> UUID.randomUUID().toString()
        1 -> null
        else -> null
    }

    companion object {
        val RANDOM = UuidProvider(kind = 0)
        val NULL_FIRST = UuidProvider(kind = 1)
        val NULL_SECOND = UuidProvider(kind = 2)
    }
}
