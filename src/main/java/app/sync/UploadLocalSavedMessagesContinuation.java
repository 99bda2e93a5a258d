/*
 * Saves the state of SyncRepositoryImpl.uploadLocalSavedMessages across suspensions: the user id,
 * the message id set, the message list being uploaded and the sync timestamp.
 */
package app.sync;

import com.veldafen.ai.data.supabase.SyncRepositoryImpl;

import java.util.ArrayList;
import java.util.Set;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UploadLocalSavedMessagesContinuation extends ContinuationImpl {
    public SyncRepositoryImpl repository;
    public String userId;
    public Set messageIds;
    public ArrayList messages;
    public long timestamp;
    public Object result;
    public int label;
    public final SyncRepositoryImpl this$0;

    public UploadLocalSavedMessagesContinuation(SyncRepositoryImpl syncRepositoryImpl, Continuation continuation) {
        super(continuation);
        this.this$0 = syncRepositoryImpl;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags a resume; the low bits of label still give the step to continue from.
        this.label |= Integer.MIN_VALUE;
        // Inputs come from the fields above on resume, and the return is passed back unboxed.
        return this.this$0.uploadLocalSavedMessages(null, 0L, null, this);
    }
}
