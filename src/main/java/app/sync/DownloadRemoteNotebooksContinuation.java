/*
 * Carries the locals of SyncRepositoryImpl.downloadRemoteNotebooks across suspensions. Two nested
 * loops are saved here: notebookIterator over notebooks, with remoteNotebook and notebookContent,
 * and sourceIterator over each notebook's sources, with remoteSource and sourceContent. Because
 * the iterators themselves are stored, a resume continues at the same notebook and source.
 */
package app.sync;

import com.veldafen.ai.data.supabase.SyncRepositoryImpl;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DownloadRemoteNotebooksContinuation extends ContinuationImpl {
    public int label;
    public SyncRepositoryImpl repository;
    public String userId;
    public String notebookId;
    public Set notebookIds;
    public Collection localNotebooks;
    public Collection remoteNotebooks;
    public Object remoteNotebooksResult;
    public Object notebookDetailState;
    public Map notebookMap;
    public Iterator notebookIterator;
    public SyncedNotebookDto remoteNotebook;
    public EncryptedNotebookContent notebookContent;
    public List sources;
    public List remoteSources;
    public List pendingSources;
    public Iterator sourceIterator;
    public SyncedNotebookSourceDto remoteSource;
    public EncryptedNotebookSourceContent sourceContent;
    public Object result;
    public final SyncRepositoryImpl this$0;

    public DownloadRemoteNotebooksContinuation(SyncRepositoryImpl syncRepositoryImpl, Continuation continuation) {
        super(continuation);
        this.this$0 = syncRepositoryImpl;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags a resume, so the method reuses this object rather than wrapping it
        // anew.
        this.label |= Integer.MIN_VALUE;
        // The value or COROUTINE_SUSPENDED is returned as is, with no kotlin.Result boxing.
        return this.this$0.downloadRemoteNotebooks(null, this);
    }
}
