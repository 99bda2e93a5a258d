/*
 * A factory lambda whose variant selects what each call yields: Unit, a fresh MutableState holding
 * true, null or false, or a random element of greetingIds.
 */
package app.chat.ui

import androidx.compose.runtime.mutableStateOf

internal class ValueSupplier(val variant: Int) : () -> Any? {
    companion object {
        val UNIT = ValueSupplier(0)
        val TRUE = ValueSupplier(1)
        val NULL = ValueSupplier(2)
        val FALSE = ValueSupplier(3)
        val NULL_LIST = ValueSupplier(4)
    }

    /**
     * The no-argument constructor picks variant 5, which falls to the else branch and yields a new
     * state holding false, the same as FALSE.
     */
    constructor() : this(5)

    override fun invoke(): Any? {
        return when (variant) {
            0 -> Unit
            1 -> mutableStateOf(true)
            2 -> mutableStateOf(null)
            3 -> mutableStateOf(false)
            4 -> greetingIds.random()
            else -> mutableStateOf(false)
        }
    }
}
