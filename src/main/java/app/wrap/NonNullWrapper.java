/*
 * Abstract ValueWrapper that adds nothing; its constructor hands the value straight to
 * ValueWrapper.
 */
package app.wrap;

public abstract class NonNullWrapper extends ValueWrapper {
    public NonNullWrapper(Object obj) {
        super(obj);
    }
}
