/*
 * Base for type transformers in which only transformType must be implemented. The other hooks
 * return their input unchanged, or false, until a subclass overrides them.
 */
package app.types

import z9.h

internal abstract class TypeTransformer {
    companion object {
        val DEFAULT = MessageHelper()
    }

    abstract fun transformType(type: KotlinType): TypeTransformResult

    open fun refineTopLevel(topLevelType: KotlinType, position: TypeUsagePosition): KotlinType {
        return topLevelType
    }

    open val isStrict
        get() = false

    open val isLenient
        get() = false

    /**
     * By default this is true only when the transformer is a MessageHelper.
     */
    open val isMarkerType
        get() = this is MessageHelper

    open fun transformAnnotations(annotations: h): h {
        return annotations
    }
}
