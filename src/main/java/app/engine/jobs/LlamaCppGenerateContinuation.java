/*
 * Keeps the resume state of LlamaCppEngineImpl.generateWithImages. An image file, an image list
 * and a pending value are saved across suspensions, alongside the label and result used on
 * re-entry.
 */
package app.engine.jobs;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.veldafen.ai.data.engine.LlamaCppEngineImpl;

import java.io.File;
import java.util.List;

import kotlin.coroutines.Continuation;

public final class LlamaCppGenerateContinuation extends ContinuationImpl {
    public int label;
    public final LlamaCppEngineImpl engine;
    public Object result;

    // Local variables lifted by the coroutine compiler
    public LlamaCppEngineImpl engineRef;
    public File imageFile;
    public List images;
    public Object pendingValue;

    public LlamaCppGenerateContinuation(LlamaCppEngineImpl llamaCppEngineImpl, Continuation continuation) {
        super(continuation);
        this.engine = llamaCppEngineImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting label's high bit makes generateWithImages resume at the stored step with this
        // continuation instead of creating a new one.
        this.label |= Integer.MIN_VALUE;
        return this.engine.generateWithImages(null, null, null, this);
    }
}
