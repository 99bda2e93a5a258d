/*
 * Keeps the locals of SyncRepositoryImpl.downloadRemoteChats alive across its suspensions: the
 * remote result, the local, pending and merged chat collections, and the chat being handled with
 * its decoded content. invokeSuspend re-enters the method with this object, which then reads these
 * fields.
 */
package app.sync;

import com.veldafen.ai.data.supabase.SyncRepositoryImpl;

import java.util.Collection;
import java.util.Set;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DownloadRemoteChatsContinuation extends ContinuationImpl {
    public SyncRepositoryImpl repository;
    public String userId;
    public Object remoteChatsResult;
    public Collection localChats;
    public Collection pendingChats;
    public Collection mergedChats;
    public Set remoteChats;
    public Object chatsResult;
    public Object currentChat;
    public SyncedChatDto remoteChat;
    public EncryptedChatContent chatContent;
    public Object result;
    public int label;
    public final SyncRepositoryImpl this$0;

    public DownloadRemoteChatsContinuation(SyncRepositoryImpl syncRepositoryImpl, Continuation continuation) {
        super(continuation);
        this.this$0 = syncRepositoryImpl;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags a resume, so the method reuses this object instead of wrapping it in
        // a new one.
        this.label |= Integer.MIN_VALUE;
        // The resumed method restores the user id from userId, so null is passed here; its return,
        // including COROUTINE_SUSPENDED, goes back unboxed.
        return this.this$0.downloadRemoteChats(null, this);
    }
}
