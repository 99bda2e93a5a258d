/*
 * Adds writing a property's value to the reading side.
 */
package app.delegate;

import p9.u_2;

public interface PropertyWriter extends PropertyReader {
    void setValue(Object thisRef, u_2 property, Object value);
}
