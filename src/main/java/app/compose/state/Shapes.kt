/*
 * Holds five corner-based shapes, one per size step, and compares them by value. equals and
 * hashCode both use all five fields in the same order, so two instances with equal shapes are
 * equal and have the same hash, which is what hashed collections need.
 */
package app.compose.state

import androidx.compose.foundation.shape.CornerBasedShape

/**
 * Shape configuration for UI components
 */
class Shapes(
    @JvmField val extraSmall: CornerBasedShape,
    @JvmField val small: CornerBasedShape,
    @JvmField val medium: CornerBasedShape,
    @JvmField val large: CornerBasedShape,
    @JvmField val extraLarge: CornerBasedShape
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // This is a type check, not a class-equality check, so a subclass instance can compare
        // equal when its shapes match.
        if (other !is Shapes) {
            return false
        }
        if (extraSmall != other.extraSmall) {
            return false
        }
        if (small != other.small) {
            return false
        }
        if (medium != other.medium) {
            return false
        }
        if (large != other.large) {
            return false
        }
        if (extraLarge != other.extraLarge) {
            return false
        }
        return true
    }

    /**
     * Standard 31-multiplier fold: with field hashes 1, 2, 3, 4 and 5 the result is
     * ((((1·31+2)·31+3)·31+4)·31+5) = 954305, and overflow wraps silently.
     */
    override fun hashCode(): Int {
        var result = extraSmall.hashCode()
        result = 31 * result + small.hashCode()
        result = 31 * result + medium.hashCode()
        result = 31 * result + large.hashCode()
        result = 31 * result + extraLarge.hashCode()
        return result
    }

    override fun toString(): String {
        return "Shapes(extraSmall=" + extraSmall + ", small=" + small + ", medium=" + medium +
            ", large=" + large + ", extraLarge=" + extraLarge + ")"
    }
}
