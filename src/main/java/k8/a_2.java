/*
 * Provider whose delegate is set after construction; get forwards to it and throws
 * IllegalStateException while it is unset.
 */
package k8;

public final class a_2 implements c_2 {
    public c_2 a;

    @Override
    public final Object get() {
        r8.a_2 provider = this.a;
        if (provider == null) {
            throw new IllegalStateException();
        }
        return provider.get();
    }
}
