package app.lambdas

/**
 * Computes a position value from [measurer] with a stride of 500 per step;
 * modes other than 0 add 100 when the measurer is ready.
 */
class ItemOffsetProvider(
    val measurer: ComposableCache,
    val mode: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        val callback = measurer
        when (mode) {
            0 -> {
                // Summed before conversion, e.g. key 3 and cornerRadius 2 give 1003.0.
                return (callback.getKey() + (callback.cornerRadius() * 500)).toFloat()
            }
            else -> {
                val offsetFloat: Float
                // Ready adds 100 on top, so the same inputs give 1103.0.
                if (callback.isReady()) {
                    val baseOffset = (callback.getKey() + (callback.cornerRadius() * 500)).toFloat()
                    offsetFloat = baseOffset + 100
                } else {
                    offsetFloat = (callback.getKey() + (callback.cornerRadius() * 500)).toFloat()
                }
                return offsetFloat
            }
        }
    }
}
