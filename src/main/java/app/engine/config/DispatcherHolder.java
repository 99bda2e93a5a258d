package app.engine.config;

import dc.p0_2;

import kc.e_2;

public abstract class DispatcherHolder {
    /**
     * Read once at class initialization; all users share this one value.
     */
    public static final e_2 dispatcher = p0_2.c;
}
