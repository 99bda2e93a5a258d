/*
 * Abstract wrapper whose final getValue always throws UnsupportedOperationException, and no
 * subclass can override it.
 */
package app.wrap;

public abstract class ReadOnlyWrapper extends ValueWrapper {
    public static final ReadOnlyWrapperCompanion Companion = new ReadOnlyWrapperCompanion();

    public ReadOnlyWrapper(Object obj) {
        super(obj);
    }

    @Override
    public final Object getValue() {
        throw new UnsupportedOperationException();
    }
}
