/*
 * In case 0, value is tested with filter, and a null filter yields true. Any other caseId wraps
 * filter and value, which must be a Map, in a new MappedState.
 */
package app.lambdas

import kotlin.jvm.internal.Lambda

class MapMappingAction(
    @JvmField val filter: v0.k_2?,
    @JvmField val caseId: Int
) : Lambda<Any>(1), Function1<Any?, Any> {

    override fun invoke(value: Any?): Any {
        return when (caseId) {
            0 -> filter?.a(value) ?: true
            else -> MappedState(filter, value as Map<*, *>)
        }
    }
}
