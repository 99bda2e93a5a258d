/*
 * Acts as a one-argument function whose branch is fixed at construction. Kind 0 finds the argument
 * among the keys of the provider's KeyedItemList. Kind 1 builds a new d1.e_2 from the provider
 * value's field a. Every other kind passes the argument and the provider's number, as a Float with
 * the range 0..1, to z1.t_2.e.
 */
package app.lambdas

/**
 * One-argument lambda whose body is chosen by [switchKind]; every body reads
 * its value from [provider].
 */
class ItemLambdaDispatcher(
    val switchKind: Int,
    val provider: () -> Any?,
) : (Any?) -> Any? {

    override fun invoke(p0: Any?): Any? {

        when (switchKind) {
            0 -> {
                // Index of the item whose key equals the argument, or -1
                val items = provider.invoke() as KeyedItemList

                val count = items.itemCount()
                var i = 0
                while (i < count) {
                    // Keys are compared with equals and the first hit returns, so keys [a, b, b]
                    // with argument b give 1, and an empty list gives -1.
                    if (items.keyAt(i) == p0) {
                        return i
                    }
                    i++
                }
                return -1
            }

            1 -> {
                p0 as n2.d_2
                val packedOffset = (provider.invoke() as d1.e_2).a

                return d1.e_2(packedOffset)
            }

            2 -> {
                val receiver = p0 as z1.k_2
                val range = provider.invoke() as Number
                z1.t_2.e(receiver, z1.f_2(range.toFloat(), 0.0f..1.0f))

                return Unit
            }

            else -> {
                val receiver = p0 as z1.k_2
                val range = provider.invoke() as Number
                z1.t_2.e(receiver, z1.f_2(range.toFloat(), 0.0f..1.0f))

                return Unit
            }
        }
    }
}
