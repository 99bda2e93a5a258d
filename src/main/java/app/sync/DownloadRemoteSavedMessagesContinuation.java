/*
 * Saves the state of SyncRepositoryImpl.downloadRemoteSavedMessages across suspensions, including
 * the fetched remote messages, the message id set, the new and updated message lists, and the
 * saved-message set.
 */
package app.sync;

import com.veldafen.ai.data.supabase.SyncRepositoryImpl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DownloadRemoteSavedMessagesContinuation extends ContinuationImpl {
    public SyncRepositoryImpl repository;
    public String userId;
    public Object remoteMessagesResult;
    public Set messageIds;
    public List remoteMessages;
    public ArrayList newMessages;
    public ArrayList updatedMessages;
    /**
     * An insertion-ordered set, so duplicates collapse and order is kept.
     */
    public LinkedHashSet savedMessages;
    public Object result;
    public int label;
    public final SyncRepositoryImpl this$0;

    public DownloadRemoteSavedMessagesContinuation(SyncRepositoryImpl syncRepositoryImpl, Continuation continuation) {
        super(continuation);
        this.this$0 = syncRepositoryImpl;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // null is passed because the method restores userId from this object; its return goes back
        // unboxed.
        return this.this$0.downloadRemoteSavedMessages(null, this);
    }
}
