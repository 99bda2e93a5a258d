package app.settings;

import a9.j_2;
import i9.p_2;
import n2.a0_2;
import y8.d_2;
import z8.a_2;

/** Suspend lambda that combines three strings and two flags into one state object. */
public final class PreferencesContinuation extends j_2 implements p_2 {
    public boolean secondFlag;
    public boolean firstFlag;
    public String first;
    public String second;
    public String third;

    public PreferencesContinuation(d_2 continuation) {
        // Arity 6 covers the five combined values plus the continuation.
        super(6, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        a_2 suspended = a_2.COROUTINE_SUSPENDED;
        a0_2.T(result);
        boolean firstFlag = this.firstFlag;
        String first = this.first;
        String second = this.second;
        String third = this.third;
        // Argument order differs from field order: firstFlag is passed before secondFlag.
        return new BillingExtraState(first, second, third, firstFlag, this.secondFlag);
    }
}
