/*
 * Keeps the resume state of HybridEngineImpl.initialize_0E7RQCE. The engine reference, model
 * settings entity and model path are kept across suspensions, and label and result record the
 * resume point and value.
 */
package app.engine.jobs;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.veldafen.ai.data.engine.HybridEngineImpl;
import com.veldafen.ai.data.local.ModelSettingsEntity;

import kotlin.coroutines.Continuation;

public final class HybridEngineInitContinuation extends ContinuationImpl {
    public int label;
    public final HybridEngineImpl engine;
    public Object result;

    // Local variables lifted by the coroutine compiler
    public HybridEngineImpl engineRef;
    public ModelSettingsEntity modelSettings;
    public String modelPath;

    public HybridEngineInitContinuation(HybridEngineImpl engine, Continuation continuation) {
        super(continuation);
        this.engine = engine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flagging label's sign bit lets initialize_0E7RQCE recognise its own continuation and
        // resume from the recorded step instead of starting over.
        this.label |= Integer.MIN_VALUE;
        // initialize_0E7RQCE hands back COROUTINE_SUSPENDED or the boxed Result as it is.
        return this.engine.initialize_0E7RQCE(null, null, this);
    }
}
