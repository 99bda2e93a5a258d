/*
 * Saves the state of SyncRepositoryImpl.uploadLocalNotebooks across suspensions. The loop over
 * notebooks (notebookIterator, notebook, notebookId) nests a loop over that notebook's sources
 * (sourceIterator, source). Each loop has its own loaded and pending lists, so a resume continues
 * at the same notebook and source.
 */
package app.sync;

import com.veldafen.ai.data.supabase.SyncRepositoryImpl;
import com.veldafen.ai.domain.model.Notebook;
import com.veldafen.ai.domain.model.NotebookSource;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UploadLocalNotebooksContinuation extends ContinuationImpl {
    public SyncRepositoryImpl repository;
    public String userId;
    public Set notebookIds;
    public Object notebooksResult;
    public Collection notebookCollection;
    public List notebookList;
    public List pendingNotebooks;
    public List sourceList;
    public List sourceListPending;
    public Iterator notebookIterator;
    public Notebook notebook;
    public String notebookId;
    public Iterator sourceIterator;
    public NotebookSource source;
    /**
     * The sync timestamp is kept here for the resumed call, which is given 0L.
     */
    public long timestamp;
    public Object result;
    public int label;
    public final SyncRepositoryImpl this$0;

    public UploadLocalNotebooksContinuation(SyncRepositoryImpl syncRepositoryImpl, Continuation continuation) {
        super(continuation);
        this.this$0 = syncRepositoryImpl;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resume, and the low bits of label keep the step.
        this.label |= Integer.MIN_VALUE;
        // Inputs are restored from the fields above; the return, including COROUTINE_SUSPENDED,
        // goes back unboxed.
        return this.this$0.uploadLocalNotebooks(null, 0L, null, this);
    }
}
