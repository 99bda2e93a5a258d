package com.veldafen.ai

import kotlin.jvm.internal.Lambda
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.structuralEqualityPolicy

/**
 * Initialiseurs des états mémorisés ; [kind] choisit la valeur initiale de l'état.
 */
class StateInitializerLambda(
    arity: Int,
    @JvmField val kind: Int,
) : Lambda<Any>(arity), Function0<Any> {
    /**
     * Kinds 0 and 7, and any unlisted kind, start at null. Kind 1 starts at Screen.Chat and
     * kinds 2 to 6 start at false.
     */
    override fun invoke(): Any = when (kind) {
        0 -> mutableStateOf(null, structuralEqualityPolicy())
        1 -> mutableStateOf(Screen.Chat, structuralEqualityPolicy())
        2, 3, 4, 5, 6 -> mutableStateOf(false, structuralEqualityPolicy())
        else -> mutableStateOf(null, structuralEqualityPolicy())
    }

    /**
     * Every shared instance uses arity 0 to match Function0.
     */
    companion object {
        @JvmField
        val nullStateA = StateInitializerLambda(0, 0)
        @JvmField
        val nullStateB = StateInitializerLambda(0, 7)
        @JvmField
        val chatStateA = StateInitializerLambda(0, 1)
        @JvmField
        val falseStateA = StateInitializerLambda(0, 2)
        @JvmField
        val falseStateB = StateInitializerLambda(0, 3)
        @JvmField
        val falseStateC = StateInitializerLambda(0, 4)
        @JvmField
        val falseStateD = StateInitializerLambda(0, 5)
        @JvmField
        val falseStateE = StateInitializerLambda(0, 6)
    }
}
