package app.chat.ui;

public final class EmitContinuation extends a9.c_2 {
    public Object emitValue;
    public int emitState;
    public final MappingFlowCollector emitFlow;

    public EmitContinuation(MappingFlowCollector mappingFlowCollector, y8.d_2 continuation) {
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
