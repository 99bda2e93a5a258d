/*
 * Exposes the current wall-clock time in milliseconds as a shared function object.
 */
package app.images

class CurrentTimeFunction : Function0<Long> {
    companion object {
        @JvmField
        val CURRENT_TIME = CurrentTimeFunction()
    }

    override fun invoke(): Long {
        return System.currentTimeMillis()
    }
}
