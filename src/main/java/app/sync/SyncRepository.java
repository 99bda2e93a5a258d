package app.sync;

import kotlin.coroutines.Continuation;

/**
 * Synchronization repository for cloud data sync.
 */
public interface SyncRepository {

    /**
     * Methods taking a Continuation suspend. Their Object return is either the value or the
     * COROUTINE_SUSPENDED marker.
     */
    public abstract Object clearCloudData_IoAF18A(Continuation continuation);

    public abstract kotlinx.coroutines.flow.StateFlow getLastSyncTimestamp();

    public abstract kotlinx.coroutines.flow.StateFlow getSyncStatus();

    public abstract kotlinx.coroutines.flow.StateFlow isSyncEnabled();
    
    /**
     * Set sync enabled/disabled
     */
    public abstract void setSyncEnabled(boolean enabled);

    public abstract Object triggerSync_gIAlu_s(boolean force, Continuation continuation);
}
