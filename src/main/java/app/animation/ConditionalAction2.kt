package app.animation

import kotlin.jvm.internal.Lambda

/** Runs [action] only when both [showAction] and [confirmed] are set. */
class ConditionalAction2(
    private val showAction: Boolean,
    private val confirmed: Boolean,
    private val action: Function0<Any?>,
) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        // If either flag is false, the call does nothing and still returns Unit.
        if (showAction && confirmed) {
            action.invoke()
        }
        return Unit
    }
}
