/*
 * UndefinedDimension is a valueless Dimension shared through one instance and printed as
 * "Dimension.Undefined"; it uses identity equality.
 */
package app.dimension;

import app.size.Dimension;

public final class UndefinedDimension extends Dimension {
    public static final UndefinedDimension instance = new UndefinedDimension();

    @Override
    public final String toString() {
        return "Dimension.Undefined";
    }
}
