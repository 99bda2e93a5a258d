/*
 * Saves the state of SyncRepositoryImpl.downloadRemotePlugins between suspensions: the fetched
 * remote result and plugin list, the local and merged plugin id sets, and the enabled and new
 * plugin lists being built.
 */
package app.sync;

import com.veldafen.ai.data.supabase.SyncRepositoryImpl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DownloadRemotePluginsContinuation extends ContinuationImpl {
    public SyncRepositoryImpl repository;
    public String userId;
    public Object remotePluginsResult;
    public Set pluginIds;
    public List remotePlugins;
    public ArrayList enabledPlugins;
    public ArrayList newPlugins;
    /**
     * A LinkedHashSet keeps ids unique while keeping the order they were added.
     */
    public LinkedHashSet mergedPluginIds;
    public Set localPluginIds;
    public Object result;
    public int label;
    public final SyncRepositoryImpl this$0;

    public DownloadRemotePluginsContinuation(SyncRepositoryImpl syncRepositoryImpl, Continuation continuation) {
        super(continuation);
        this.this$0 = syncRepositoryImpl;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flag the resume, then re-enter the method; its return goes back unwrapped.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.downloadRemotePlugins(null, this);
    }
}
