/*
 * Supplies a property's value for a given receiver object.
 */
package app.delegate;

import p9.u_2;

public interface PropertyReader {
    Object getValue(Object thisRef, u_2 property);
}
