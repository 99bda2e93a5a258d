/*
 * Resumes MappingFlowCollector.emit. invokeSuspend keeps the resumed result in emitValue, marks
 * emitState with its sign bit, and re-enters emit with null and this frame.
 */
package app.chat.ui;

public final class EmitContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object emitValue;
    public int emitState;
    public final MappingFlowCollector emitFlow;

    public EmitContinuation(MappingFlowCollector mappingFlowCollector, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.emitFlow = mappingFlowCollector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.emitValue = result;
        this.emitState |= Integer.MIN_VALUE;
        return this.emitFlow.emit(null, this);
    }
}
