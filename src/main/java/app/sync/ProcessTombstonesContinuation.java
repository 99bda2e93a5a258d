/*
 * Saves the state of SyncRepositoryImpl.processTombstones across suspensions: the current record's
 * table name, id and deletedAt, plus one set each for chats, notebooks, messages, plugins and
 * sources.
 */
package app.sync;

import com.veldafen.ai.data.supabase.SyncRepositoryImpl;

import java.util.Set;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessTombstonesContinuation extends ContinuationImpl {
    public SyncRepositoryImpl repository;
    public String userId;
    public String tableName;
    public String recordId;
    public String deletedAt;
    public Set chatTombstones;
    public Set notebookTombstones;
    public Set messageTombstones;
    public Set pluginTombstones;
    public Set sourceTombstones;
    public Object result;
    public int label;
    public final SyncRepositoryImpl this$0;

    public ProcessTombstonesContinuation(SyncRepositoryImpl syncRepositoryImpl, Continuation continuation) {
        super(continuation);
        this.this$0 = syncRepositoryImpl;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resume; the low bits of label still give the step to continue from.
        this.label |= Integer.MIN_VALUE;
        // The resumed method reads its inputs from the fields above; its return goes back
        // unwrapped.
        return this.this$0.processTombstones(null, this);
    }
}
