/*
 * Carries the state of AIModelRepositoryImpl.downloadRequiredFile between suspensions: a long, an
 * int, a String, a Function2, an e0_2, a DownloadTask, three File slots and an IOException.
 * invokeSuspend saves the resumed value, marks label and re-enters downloadRequiredFile with this
 * object, returning its answer unchanged.
 */
package app.model.download;

import bd.e0_2;

import com.veldafen.ai.data.repository.AIModelRepositoryImpl;

import kotlin.jvm.functions.Function2;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DownloadRequiredFileContinuation extends ContinuationImpl {
    public long J$0;
    public Object L$0;
    public String L$1;
    public Function2 L$2;
    public File L$3;
    public e0_2 L$4;
    public DownloadTask L$5;
    public File L$6;
    public File L$7;
    public IOException L$8;
    public int I$0;
    public Object result;
    public int label;
    public final AIModelRepositoryImpl this$0;

    public DownloadRequiredFileContinuation(AIModelRepositoryImpl aIModelRepositoryImpl, Continuation completion) {
        super(completion);
        this.this$0 = aIModelRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit changes, so whatever label held before, such as 3, can still be read
        // once that bit is cleared.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.downloadRequiredFile(null, null, null, 0, null, this);
    }
}
