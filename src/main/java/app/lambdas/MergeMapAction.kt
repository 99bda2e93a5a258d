/*
 * Shared two-argument action exposed as INSTANCE: it calls d on the holder for each key of the
 * MappedState, skipping this when the holder is null, then returns the registry's d() result, or
 * null when that is empty.
 */
package app.lambdas

import kotlin.jvm.internal.Lambda

class MergeMapAction(
    arity: Int
) : Lambda<Any?>(arity), Function2<Any?, Any?, Any?> {

    companion object {
        @JvmField
        val INSTANCE = MergeMapAction(2)
    }

    override fun invoke(parent: Any?, child: Any?): Any? {
        parent as v0.a_2
        val mapped = child as MappedState
        val holder = mapped.holder.value as v0.b_2?
        if (holder != null) {
            for (key in mapped.keys) {
                holder.d(key)
            }
        }
        val result = mapped.registry.d()
        return if (result.isEmpty()) null else result
    }
}
