/*
 * Pairs an expanded simple type, which acts as the delegate, with its abbreviation. Each change
 * returns a new AbbreviatedType instead of mutating this one.
 */
package app.types

import pb.f_2

/**
 * Wraps an expanded simple type and keeps its abbreviation alongside.
 */
internal class AbbreviatedType(val expandedType: KotlinSimpleType, val abbreviation: KotlinSimpleType) : DelegatingSimpleType() {
    /**
     * Only the expanded type takes the new attributes. The abbreviation keeps its own attributes.
     */
    override fun withAttributes(newAttributes: TypeAttributes): KotlinSimpleType {
        return AbbreviatedType(expandedType.withAttributes(newAttributes), abbreviation)
    }

    override val delegate: KotlinSimpleType
        get() = expandedType

    /**
     * The abbreviation carries over unchanged when the delegate is swapped.
     */
    override fun replaceDelegate(newDelegate: KotlinSimpleType): DelegatingSimpleType {
        return AbbreviatedType(newDelegate, abbreviation)
    }

    /**
     * Nullability is applied to both parts, so the expanded type and the abbreviation stay in
     * agreement.
     */
    override fun withNullability(newNullability: Boolean): AbbreviatedType {
        val newExpandedType = expandedType.withNullability(newNullability)
        val newAbbreviation = abbreviation.withNullability(newNullability)
        return AbbreviatedType(newExpandedType, newAbbreviation)
    }

    override fun refineType(kotlinTypeRefiner: f_2): AbbreviatedType {
        return AbbreviatedType(expandedType, abbreviation)
    }
}
