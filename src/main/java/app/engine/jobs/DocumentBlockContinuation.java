/*
 * Keeps the resume state of LlamaCppEngineImpl.rebuildDocumentBlock. The document context, block
 * offset and index survive each suspension, and label and result record where execution resumes
 * and with what value.
 */
package app.engine.jobs;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.veldafen.ai.data.engine.LlamaCppEngineImpl;
import com.veldafen.ai.domain.model.DocumentContext;

import kotlin.coroutines.Continuation;

public final class DocumentBlockContinuation extends ContinuationImpl {
    public int label;
    public final LlamaCppEngineImpl engine;
    public Object result;

    // Local variables lifted by the coroutine compiler
    public LlamaCppEngineImpl engineRef;
    public DocumentContext documentContext;
    public long blockOffset;
    public int index;

    public DocumentBlockContinuation(LlamaCppEngineImpl llamaCppEngineImpl, Continuation continuation) {
        super(continuation);
        this.engine = llamaCppEngineImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label tells rebuildDocumentBlock this is a re-entry, so it continues
        // from the saved step.
        this.label |= Integer.MIN_VALUE;
        return this.engine.rebuildDocumentBlock(this);
    }
}
