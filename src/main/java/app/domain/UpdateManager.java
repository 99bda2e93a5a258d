package app.domain;

import android.content.Context;

import com.veldafen.ai.domain.model.AppUpdateInfo;

import gc.x0_2;

import java.io.File;

import y8.d_2;

public interface UpdateManager {
    Object checkForUpdates_gIAlu_s(boolean force, d_2 continuation);

    Object downloadUpdate_gIAlu_s(AppUpdateInfo updateInfo, d_2 continuation);

    x0_2 getCheckState();

    x0_2 getDownloadState();

    boolean canRequestPackageInstalls(Context context);

    void dismissUpdate();

    void resetDownloadState();

    /**
     * Unlike the check and download calls, this returns Object without taking a continuation.
     */
    Object installUpdate_gIAlu_s(Context context, File apkFile);
}
