/*
 * PixelDimension is a Dimension that holds a positive pixel count, compared and hashed by that
 * count alone and printed as the bare number.
 */
package app.dimension;

import app.size.Dimension;

public final class PixelDimension extends Dimension {
    public final int px;

    /**
     * Zero and negative values are rejected: new PixelDimension(0) throws
     * IllegalArgumentException, while 16 prints as "16".
     */
    public PixelDimension(int value) {
        this.px = value;
        if (!(value > 0)) {
            throw new IllegalArgumentException("px must be > 0.".toString());
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof PixelDimension) && this.px == ((PixelDimension) other).px;
    }

    @Override
    public final int hashCode() {
        return this.px;
    }

    @Override
    public final String toString() {
        return String.valueOf(this.px);
    }
}
