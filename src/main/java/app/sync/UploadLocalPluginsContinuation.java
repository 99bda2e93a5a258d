/*
 * Saves the state of SyncRepositoryImpl.uploadLocalPlugins across suspensions: the plugin state,
 * the user id, the plugin id set and the sync timestamp.
 */
package app.sync;

import com.veldafen.ai.data.supabase.SyncRepositoryImpl;

import java.util.Set;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UploadLocalPluginsContinuation extends ContinuationImpl {
    public Object pluginState;
    public String userId;
    public Set pluginIds;
    /**
     * This holds the timestamp because the resumed call is given 0L.
     */
    public long timestamp;
    public Object result;
    public int label;
    public final SyncRepositoryImpl this$0;

    public UploadLocalPluginsContinuation(SyncRepositoryImpl syncRepositoryImpl, Continuation continuation) {
        super(continuation);
        this.this$0 = syncRepositoryImpl;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flag the resume, then re-enter the method, which restores its inputs from these fields;
        // its return is passed back unboxed.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.uploadLocalPlugins(null, 0L, null, this);
    }
}
