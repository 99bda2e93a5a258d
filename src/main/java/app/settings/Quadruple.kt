/*
 * Generic immutable holder for four values, with covariant type parameters.
 */
package app.settings

data class Quadruple<out A, out B, out C, out D>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D
)
