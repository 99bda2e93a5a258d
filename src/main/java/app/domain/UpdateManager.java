package app.domain;

import android.content.Context;

import com.veldafen.ai.domain.model.AppUpdateInfo;

import kotlinx.coroutines.flow.StateFlow;

import java.io.File;

import kotlin.coroutines.Continuation;

public interface UpdateManager {
    Object checkForUpdates_gIAlu_s(boolean force, Continuation continuation);

    Object downloadUpdate_gIAlu_s(AppUpdateInfo updateInfo, Continuation continuation);

    StateFlow getCheckState();

    StateFlow getDownloadState();

    boolean canRequestPackageInstalls(Context context);

    void dismissUpdate();

    void resetDownloadState();

    /**
     * Unlike the check and download calls, this returns Object without taking a continuation.
     */
    Object installUpdate_gIAlu_s(Context context, File apkFile);
}
