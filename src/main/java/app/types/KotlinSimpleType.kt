/*
 * Base for simple types. It narrows the UnwrappedType attribute hook to return a KotlinSimpleType
 * and gives every subclass one shared string rendering.
 */
package app.types

import rb.e_2
import rb.f_2
import za.g_2

/**
 * A type whose string form lists its annotations, its constructor,
 * its arguments and a nullability marker.
 */
internal abstract class KotlinSimpleType : UnwrappedType(), e_2, f_2 {
    override fun withNewAttributes(newAttributes: TypeAttributes): UnwrappedType = withAttributes(newAttributes)
    abstract fun withAttributes(newAttributes: TypeAttributes): KotlinSimpleType
    abstract fun withNullability(newNullability: Boolean): KotlinSimpleType

    /**
     * Example: with no annotations, a constructor rendered as Map, arguments printing as K and V,
     * and a nullable mark, the result is Map<K, V>?.
     */
    override fun toString(): String = buildString {
        for (annotation in annotations) {
            append("[", g_2.c.w(annotation, null), "] ")
        }
        append(renderTypeConstructor())

        // Angle brackets are added only when arguments exist, so a bare constructor prints without
        // an empty <>.
        if (!arguments.isEmpty()) {
            arguments.joinTo(this, separator = ", ", prefix = "<", postfix = ">")
        }

        if (isMarkedNullable) {
            append("?")
        }

    }
}
