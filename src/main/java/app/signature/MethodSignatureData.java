/*
 * Value object for a method signature holding return type, value parameters, type parameters and
 * errors. Equality compares these four fields in that order, while hashing and the text form also
 * account for a receiver type fixed at null and a stable-parameter-names flag fixed at false. All
 * four fields must be non-null, since equals and hashCode call methods on them directly.
 */
package app.signature;

import java.util.ArrayList;
import java.util.List;

public final class MethodSignatureData {
    public final ob.y_2 returnType;
    public final List valueParameters;
    public final ArrayList typeParameters;
    public final List errors;

    public MethodSignatureData(
        ob.y_2 returnType,
        List valueParameters,
        ArrayList typeParameters,
        List errors) {
        this.returnType = returnType;
        this.valueParameters = valueParameters;
        this.typeParameters = typeParameters;
        this.errors = errors;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MethodSignatureData)) return false;
        MethodSignatureData that = (MethodSignatureData) other;

        // Comparison order only affects speed; every field must match.
        if (!returnType.equals(that.returnType)) {
            return false;
        }
        if (!valueParameters.equals(that.valueParameters)) {
            return false;
        }
        if (!typeParameters.equals(that.typeParameters)) {
            return false;
        }
        return errors.equals(that.errors);
    }

    @Override
    public int hashCode() {
        // the receiver type is always null and contributes 0
        int result = returnType.hashCode() * 31 * 31;
        // Value parameters and the false flag are folded in through helpers that keep the 31
        // multiplier.
        result = g0.e_2.c(valueParameters, result, 31);
        result = p8.a_2.d((typeParameters.hashCode() + result) * 31, 31, false);
        return errors.hashCode() + result;
    }

    @Override
    public String toString() {
        // receiverType and hasStableParameterNames always print as null and false.
        return "MethodSignatureData(returnType=" +
            returnType +
            ", receiverType=" +
            null +
            ", valueParameters=" +
            valueParameters +
            ", typeParameters=" +
            typeParameters +
            ", hasStableParameterNames=" +
            false +
            ", errors=" +
            errors +
            ")";
    }
}
