package app.engine.jobs;

import a9.c_2;

import com.veldafen.ai.data.engine.LlamaCppEngineImpl;

import java.io.File;
import java.util.List;

import y8.d_2;

/**
 * Holds the state of one generateWithImages call, including the image file and list, between
 * suspensions.
 */
public final class LlamaCppGenerateContinuation extends c_2 {
    public int label;
    public final LlamaCppEngineImpl engine;
    public Object result;

    // Local variables lifted by the coroutine compiler
    public LlamaCppEngineImpl engineRef;
    public File imageFile;
    public List images;
    public Object pendingValue;

    public LlamaCppGenerateContinuation(LlamaCppEngineImpl llamaCppEngineImpl, d_2 continuation) {
        super(continuation);
        this.engine = llamaCppEngineImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Returns the result of generateWithImages as is, with no p_2 wrapping, unlike the init
        // continuations.
        return this.engine.generateWithImages(null, null, null, this);
    }
}
