/*
 * Wraps one descriptor in a final field set at construction.
 */
package app.signature;

import y9.f_2;

public final class DescriptorHolder extends a.a_2 {
    public final f_2 descriptor;

    public DescriptorHolder(f_2 descriptor) {
        this.descriptor = descriptor;
    }
}
