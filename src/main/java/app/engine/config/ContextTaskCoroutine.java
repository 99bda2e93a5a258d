package app.engine.config;

import app.lambdas.w0_2;

import a9.j_2;

import dc.e0_2;

import i9.m_2;

import n2.a0_2;

import app.ui.v_2;

import u8.h0_2;

import y8.d_2;

import z8.a_2;

/**
 * Variant 0 returns the result of t(key) on owner.c. Any other variant calls y(key) and returns
 * h0_2.a. owner.c must be a w0_2, or the cast throws.
 */
public final class ContextTaskCoroutine extends j_2 implements m_2 {
    public final int variant;
    public final String key;
    public final v_2 owner;

    @Override
    public final d_2 create(Object obj, d_2 continuation) {
        switch (variant) {
            case 0:
                // A copy keeps its branch: 0 stays 0, and any other variant becomes 1.
                return new ContextTaskCoroutine(this.owner, this.key, continuation, 0);
            default:
                return new ContextTaskCoroutine(this.owner, this.key, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (variant) {
            case 0:
                return ((ContextTaskCoroutine) create((e0_2) obj, (d_2) obj2)).invokeSuspend(h0_2.a);
            default:
                // Variant 1 discards the invokeSuspend result and always returns h0_2.a.
                ContextTaskCoroutine contextTaskCoroutine = (ContextTaskCoroutine) create((e0_2) obj, (d_2) obj2);
                h0_2 unit = h0_2.a;
                contextTaskCoroutine.invokeSuspend(unit);
                return unit;
        }
    }

    public ContextTaskCoroutine(v_2 owner, String str, d_2 continuation, int i) {
        super(2, continuation);
        this.variant = i;
        this.owner = owner;
        this.key = str;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (variant) {
            case 0:
                a_2 coroutineSingletons = a_2.COROUTINE_SUSPENDED;
                a0_2.T(obj);
                return ((w0_2) this.owner.c).t(this.key);
            default:
                a_2 coroutineSingletons2 = a_2.COROUTINE_SUSPENDED;
                a0_2.T(obj);
                ((w0_2) this.owner.c).y(this.key);
                return h0_2.a;
        }
    }
}
