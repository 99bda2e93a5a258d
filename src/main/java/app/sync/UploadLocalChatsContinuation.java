/*
 * Saves the state of SyncRepositoryImpl.uploadLocalChats across suspensions: the chat ids, the
 * loaded and pending chat lists, and chatIterator with the current chatEntity and chatId, so an
 * upload loop resumes at the chat it stopped on.
 */
package app.sync;

import com.veldafen.ai.data.local.ChatEntity;
import com.veldafen.ai.data.supabase.SyncRepositoryImpl;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UploadLocalChatsContinuation extends ContinuationImpl {
    public SyncRepositoryImpl repository;
    public String userId;
    public Set chatIds;
    public Object chatsResult;
    public Collection chatCollection;
    public List chatList;
    public List pendingChats;
    public Iterator chatIterator;
    public ChatEntity chatEntity;
    public String chatId;
    /**
     * The sync timestamp is kept here because the resumed call receives 0L.
     */
    public long timestamp;
    public Object result;
    public int label;
    public final SyncRepositoryImpl this$0;

    public UploadLocalChatsContinuation(SyncRepositoryImpl syncRepositoryImpl, Continuation continuation) {
        super(continuation);
        this.this$0 = syncRepositoryImpl;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags a resume, so the method reuses this object.
        this.label |= Integer.MIN_VALUE;
        // The method reads its inputs from the fields above, not from these arguments; its return
        // goes back unboxed.
        return this.this$0.uploadLocalChats(null, 0L, null, this);
    }
}
