/*
 * Keeps the suspended state of LocalDiffusionEngineImpl.ensureBackendRunning. label records the
 * resume point and result the resumed value. The long and int fields and the saved locals hold the
 * call's data across suspensions.
 */
package app.engine.jobs;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.veldafen.ai.data.engine.LocalDiffusionEngineImpl;

import java.util.List;

import kotlin.coroutines.Continuation;

public final class DiffusionBackendContinuation extends ContinuationImpl {
    public long J$0;
    public long J$1;
    public int I$0;
    public int I$1;
    public int I$2;
    public int label;
    public final LocalDiffusionEngineImpl engine;
    public Object result;

    // Local variables lifted by the coroutine compiler
    public LocalDiffusionEngineImpl engineRef;
    public String modelPath;
    public Object pendingValue;
    public List images;
    public long startTime;

    public DiffusionBackendContinuation(LocalDiffusionEngineImpl localDiffusionEngineImpl, Continuation continuation) {
        super(continuation);
        this.engine = localDiffusionEngineImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting label's sign bit marks a resumed call, so ensureBackendRunning reuses this
        // object and continues from the step in label.
        this.label |= Integer.MIN_VALUE;
        return this.engine.ensureBackendRunning(null, null, 0, 0, this);
    }
}
