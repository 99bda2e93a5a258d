/*
 * Immutable value object holding one integer weight adjustment. Two instances are equal exactly
 * when their adjustments match, and the hash follows the same integer. The text form is built
 * through ComposeHelpers from the class label and the adjustment.
 */
package app.compose.data;

import app.lambdas.ComposeHelpers;

public final class AndroidFontResolveInterceptor implements FontResolveInterceptor {
    /**
     * CachingFontResolver adds this to each requested weight, except for 0 and Integer.MAX_VALUE,
     * which leave the weight unchanged.
     */
    public final int fontWeightAdjustment;

    public AndroidFontResolveInterceptor(int fontWeightAdjustment) {
        this.fontWeightAdjustment = fontWeightAdjustment;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof AndroidFontResolveInterceptor) {
            return this.fontWeightAdjustment == ((AndroidFontResolveInterceptor) obj).fontWeightAdjustment;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.fontWeightAdjustment);
    }

    @Override
    public final String toString() {
        return ComposeHelpers.appendIntAndChar(new StringBuilder("AndroidFontResolveInterceptor(fontWeightAdjustment="), this.fontWeightAdjustment, ')');
    }
}
