package app.chat.ui;

public final class InvertBooleanJob extends a9.j_2 implements i9.m_2 {
    public boolean value;

    public InvertBooleanJob(int i, y8.d_2 continuation) {
        super(i, continuation);
    }

    @Override
    public final y8.d_2 create(Object input, y8.d_2 continuation) {
        InvertBooleanJob invertBooleanJob = new InvertBooleanJob(2, continuation);
        invertBooleanJob.value = ((Boolean) input).booleanValue();
        return invertBooleanJob;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        ((Boolean) arg1).booleanValue();
        return ((InvertBooleanJob) create((Boolean) arg1, (y8.d_2) arg2)).invokeSuspend(u8.h0_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        z8.a_2 suspended = z8.a_2.COROUTINE_SUSPENDED;
        n2.a0_2.T(result);
        return Boolean.valueOf(!this.value);
    }
}
