package app.lambdas

import kotlin.jvm.internal.Ref

/**
 * Predicate that asks [owner] whether the item currently held in [state]
 * matches at [index].
 */
class PredicateSelector(
    val owner: ModelSelectAction,
    val state: Ref.ObjectRef<*>,
    val index: Int,
) : r1.f_2 {

    override fun a(): Boolean {
        // Reads the ref on every call, so it always matches the item currently held.
        return owner.matches(state.element as RequestItem, index)
    }
}
