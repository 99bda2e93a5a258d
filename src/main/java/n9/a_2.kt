/*
 * Answers m9.a_2's random calls from the calling thread's ThreadLocalRandom, storing no Random of
 * its own.
 */
package n9

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * [m9.a_2] implementation backed by [ThreadLocalRandom.current].
 */
class a_2 : m9.a_2() {

    override fun f(bound: Long): Long {
        return ThreadLocalRandom.current().nextLong(bound)
    }

    /**
     * Same range as f, from 0 inclusive to bound exclusive; a bound of zero or less throws.
     */
    override fun g(bound: Long): Long {
        return ThreadLocalRandom.current().nextLong(0, bound)
    }

    override fun h(): Random = ThreadLocalRandom.current()
}
