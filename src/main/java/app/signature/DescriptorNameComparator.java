/*
 * Orders two descriptors by comparing values derived from each through identical helper calls.
 */
package app.signature;

import java.util.Comparator;

import eb.e_2;

import n2.i_2;

import y9.f_2;

public final class DescriptorNameComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        return i_2.p(
                e_2.g((f_2) a).b(),
                e_2.g((f_2) b).b()
        );
    }
}
