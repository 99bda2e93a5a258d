/*
 * Holds one ServiceRegistry, created with the holder and never replaced.
 */
package app.service;

import v9.c_2;

public final class ServiceHolder implements c_2 {
    public final ServiceRegistry registry = new ServiceRegistry();
}
