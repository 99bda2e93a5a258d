/*
 * Keeps a given function cast to Kotlin's internal Lambda type.
 */
package app.holder

import kotlin.jvm.internal.Lambda

class LambdaHolder(value: () -> Any?) {
    val function = value as Lambda<*>
}
