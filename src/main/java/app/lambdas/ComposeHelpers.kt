/*
 * Small shared helpers that fold call sequences which repeat in many places into one call:
 * composer calls followed by a read, string building with a fixed argument order, modifier
 * construction, and releasing a resource. Many of them take a composer and call r and V on it in a
 * set order, and each keeps that order. The string helpers do not always append in parameter
 * order, so callers must match the order each one uses.
 */
package app.lambdas

import android.content.res.TypedArray
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import com.veldafen.ai.DaggerLocalAiApplication_HiltComponents_SingletonC
import com.veldafen.ai.SwitchingProvider
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * The composer is wrapped in m0.f2_2 before block sees it, and V(flags) runs only after block
 * returns.
 */
fun invokeWithCallbackAndSkip(composer: m0.p_2, block: u0.a_2, arg: m0.p_2, value: Int?, flags: Int) {
    block.invoke(m0.f2_2(composer), arg, value)
    composer.V(flags)
}

fun setFlagAndCheckState(composer: m0.p_2, value: Boolean, flags: Int, state: m0.a1_2<*>): Boolean {
    composer.r(value)
    composer.V(flags)
    return composer.f(state)
}

/**
 * Same sequence as readValueWithChanges with value fixed at false.
 */
fun readValueWithoutChanges(composer: m0.p_2, flags: Int): Any? {
    composer.r(false)
    composer.V(flags)
    return composer.L()
}

fun readValueWithChanges(composer: m0.p_2, value: Boolean, flags: Int): Any? {
    composer.r(value)
    composer.V(flags)
    return composer.L()
}

/**
 * Returns the builder's whole text, not just what was appended; appendIntAndChar and
 * appendBooleanAndString behave the same and also leave the builder modified.
 */
fun appendLongAndString(value: Long, s: String, builder: StringBuilder): String {
    builder.append(value)
    builder.append(s)
    return builder.toString()
}

/**
 * Appends in the order s, i, s1, i1, not parameter order, so ("a", 1, 2, "b") gives "a1b2".
 */
fun concatIntsAndStrings(s: String, i: Int, i1: Int, s1: String): String {
    return StringBuilder(s).append(i).append(s1).append(i1).toString()
}

/**
 * Appends in parameter order: ("x", 1, "y", 2, "z") gives "x1y2z".
 */
fun concatMixedFive(s: String, i: Int, s1: String, i1: Int, s2: String): String {
    return StringBuilder(s).append(i).append(s1).append(i1).append(s2).toString()
}

fun concatFourStrings(s: String, s1: String, s2: String, s3: String): String {
    return StringBuilder(s).append(s1).append(s2).append(s3).toString()
}

fun appendIntAndChar(builder: StringBuilder, i: Int, c: Char): String {
    builder.append(i)
    builder.append(c)
    return builder.toString()
}

fun appendBooleanAndString(builder: StringBuilder, z: Boolean, s: String): String {
    builder.append(z)
    builder.append(s)
    return builder.toString()
}

/**
 * V runs on composer before the string is resolved from composer1, and r(false) runs after;
 * composer and composer1 may be different objects.
 */
fun resolveStringAndResetFlag(composer: m0.p_2, flags: Int, i1: Int, composer1: m0.p_2): String {
    composer.V(flags)
    val s = n2.q_2.t0(composer1, i1)
    composer.r(false)
    return s
}

fun resolveStringWithFlag(composer: m0.p_2, flags: Int, i1: Int, composer1: m0.p_2, value: Boolean): String {
    composer.V(flags)
    val s = n2.q_2.t0(composer1, i1)
    composer.r(value)
    return s
}

fun newBuilderIntStrings(i: Int, s: String, s1: String): StringBuilder {
    return StringBuilder(s).append(i).append(s1)
}

fun newBuilderMixedFive(s: String, i: Int, s1: String, i1: Int, s2: String): StringBuilder {
    return StringBuilder(s).append(i).append(s1).append(i1).append(s2)
}

fun newBuilderThreeStrings(s: String, s1: String, s2: String): StringBuilder {
    return StringBuilder(s).append(s1).append(s2)
}

fun newBuilderFiveStrings(s: String, s1: String, s2: String, s3: String, s4: String): StringBuilder {
    return StringBuilder(s).append(s1).append(s2).append(s3).append(s4)
}

/**
 * The pattern comes from s2 and is matched against s4; an invalid s2 makes Pattern.compile throw
 * PatternSyntaxException.
 */
fun compilePatternMatcher(s: String, s1: String, s2: String, s3: String, s4: String): Matcher {
    val pattern = Pattern.compile(s2)
    return pattern.matcher(s4)
}

/**
 * Builds a SwitchingProvider for impl and index i, with 0 as its third argument, and passes it to
 * k8.b_2.a.
 */
fun provideCacheFactory(impl: DaggerLocalAiApplication_HiltComponents_SingletonC.SingletonCImpl, i: Int): k8.c_2 {
    return k8.b_2.a(SwitchingProvider(impl, i, 0))
}

/**
 * x.h.i(f) is computed before V(flags), and the result is built on composer1 afterwards;
 * rememberPaddedModifier follows the same order.
 */
fun rememberSizedModifier(f: Float, composer: m0.p_2, flags: Int, c: y0.c_2, composer1: m0.p_2): r1.l0_2 {
    val e = x.h.i(f)
    composer.V(flags)
    return x.r_2.a(e, c, composer1)
}

fun rememberPaddedModifier(f: Float, composer: m0.p_2, flags: Int, d: y0.d_2, composer1: m0.p_2): r1.l0_2 {
    val e = x.h.i(f)
    composer.V(flags)
    return x.z0_2.a(e, d, composer1)
}

/**
 * V is called twice: with flags before building on composer1 and with flags1 after.
 */
fun rememberDefaultModifier(composer: m0.p_2, flags: Int, d: y0.d_2, composer1: m0.p_2, flags1: Int): r1.l0_2 {
    val f = x.h.f
    composer.V(flags)
    val l = x.z0_2.a(f, d, composer1)
    composer.V(flags1)
    return l
}

fun applyThemeTokens(composer: m0.p_2, l: r1.l0_2, composer1: m0.p_2, r: m0.r1_2): t1.h {
    m0.q_2.R(t1.i_2.e, l, composer)
    m0.q_2.R(t1.i_2.d, r, composer1)
    return t1.i_2.f
}

fun applyBorderPadding(f: Float, m: y0.m_2, l: Long, c0: androidx.fragment.app.c0_2): y0.m_2 {
    return androidx.compose.foundation.a_2.b(d7.b1_2.u(m, e0.e_2.a(f)), l, c0)
}

/**
 * The holder is created before V(i1) runs, and the same object is returned.
 */
fun createSizedHolder(i: Int, i1: Int, composer: m0.p_2): z1.h {
    val h1 = z1.h(i)
    composer.V(i1)
    return h1
}

fun createSizedHolderFrom(g: z1.g_2, i: Int, composer: m0.p_2, i1: Int): z1.h {
    val h1 = z1.h(i)
    composer.V(i1)
    return h1
}

// Releases the resource in the way its type requires; unknown types are rejected.
@Throws(Exception::class)
fun closeQuietly(closeable: AutoCloseable?) {
    // The parameter type is AutoCloseable?, so a null argument matches no branch and reaches the
    // throw.
    when (closeable) {
        is AutoCloseable -> closeable.close()
        is ExecutorService -> {
            // The common pool is left running. Otherwise it shuts down and waits in one-day slices
            // until terminated; the first interrupt calls shutdownNow once, and the interrupt flag
            // is set again after the loop so the caller still sees it.
            if (closeable !== ForkJoinPool.commonPool()) {
                var terminated = closeable.isTerminated
                if (!terminated) {
                    closeable.shutdown()
                    var i = 0
                    while (!terminated) {
                        try {
                            terminated = closeable.awaitTermination(1L, TimeUnit.DAYS)
                        } catch (e: InterruptedException) {
                            if (i == 0) {
                                closeable.shutdownNow()
                                i = 1
                            }
                        }
                    }
                    if (i != 0) {
                        Thread.currentThread().interrupt()
                    }
                }
            }
        }
        is TypedArray -> closeable.recycle()
        is MediaMetadataRetriever -> closeable.release()
        is MediaDrm -> closeable.release()
        else -> throw IllegalArgumentException()
    }
}

fun StringBuilder.appendFourStrings(a: String, b: String, c: String, d: String) {
    append(a); append(b); append(c); append(d)
}

fun applyFixedFlags(composer: m0.p_2) {
    composer.r(false)
    composer.r(true)
    composer.r(false)
    composer.r(false)
}
