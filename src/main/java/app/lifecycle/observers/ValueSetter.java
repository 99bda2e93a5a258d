package app.lifecycle.observers;

import gc.h;

import app.ai.tasks.s1_2;
import app.ai.tasks.t1_2;

import u8.h0_2;

import y8.d_2;

/**
 * Writes every emitted value into the target state and returns h0_2.a.
 */
public final class ValueSetter implements h {
    public final int type;
    public final s1_2 target;

    public ValueSetter(s1_2 target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final Object emit(Object obj, d_2 continuation) {
        int i = this.type;
        s1_2 state = this.target;
        // All four branches do the same thing, so type never changes the outcome; a target that is
        // not a t1_2 fails with ClassCastException.
        switch (i) {
            case 0:
                ((t1_2)state).setValue(obj);
                return h0_2.a;
            case 1:
                ((t1_2)state).setValue(obj);
                return h0_2.a;
            case 2:
                ((t1_2)state).setValue(obj);
                return h0_2.a;
            default:
                ((t1_2)state).setValue(obj);
                return h0_2.a;
        }
    }
}
