package app.settings

class SignFlipQuarterFunction(
    private val source: androidx.compose.animation.AnimatedContentTransitionScope<*>,
    private val mode: Int
) : (Int) -> Int {

    override fun invoke(x: Int): Int {
        // Mode 0 negates x when targetState is false, other modes when it is true. Division
        // truncates toward zero, so -7 gives -1.
        return when (mode) {
            0 -> {
                val value = if (!(source.targetState as Boolean)) -x else x
                value / 4
            }
            else -> {
                val value = if (source.targetState as Boolean) -x else x
                value / 4
            }
        }
    }
}
