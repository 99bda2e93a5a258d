package app.settings;

import androidx.lifecycle.l0_2;
import app.factory.ContextScope;
import com.veldafen.ai.data.local.DeviceSettingsEntity;

/**
 * Holds the account scope and a supplier, plus a cached settings entity and a sync job; both
 * mutable fields start null.
 */
public final class DeviceSettingsHolder {
    public final ContextScope accountManager;
    public final l0_2 activitySupplier;
    public DeviceSettingsEntity cachedSettings;
    public dc.d2_2 debouncedSyncJob;

    public DeviceSettingsHolder(ContextScope contextScope, l0_2 scope) {
        this.accountManager = contextScope;
        this.activitySupplier = scope;
    }
}
