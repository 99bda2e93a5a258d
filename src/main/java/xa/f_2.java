/*
 * Function adapter that casts its argument to String and passes it to h.d.
 */
package xa;

import kotlin.jvm.functions.Function1;

public final class f_2 implements Function1 {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        String identifier = (String) obj;
        return h.d(identifier);
    }
}
