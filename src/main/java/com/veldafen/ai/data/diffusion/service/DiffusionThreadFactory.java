package com.veldafen.ai.data.diffusion.service;

import java.util.concurrent.ThreadFactory;

/**
 * Délègue la création des threads à BackendService.
 */
public final class DiffusionThreadFactory implements ThreadFactory {
    /**
     * Holds no state, so one instance can be shared by any number of executors.
     */
    @Override
    public Thread newThread(Runnable r) {
        return BackendService.newBackendThread(r);
    }
}
