package app.core;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.evvaro.meteogram.BillingManager;

/**
 * The app's connection callback for Play Billing (kind 12): it records the setup's response code
 * (lastResponse, which the configure screen's onResume checks); once the client is connected the
 * manager is marked ready and the waiting task runs; a failed connection runs nothing, so the
 * entitlement stays as it was stored.
 */
public final class ClientSettings implements BillingClientStateListener, com.evvaro.meteogram.HashMapProvider {
    public final int kind;
    public final BillingManager manager;
    public final Runnable task;
    public final com.evvaro.meteogram.SettingsSection section;

    public ClientSettings(int kind, BillingManager manager, Runnable task) {
        this.kind = kind;
        this.manager = manager;
        this.task = task;
        this.section = null;
    }

    /** Kind 0: the row providers of the "alertsBar" section, placed like the other bars. */
    public ClientSettings(com.evvaro.meteogram.SettingsSection section) {
        this.kind = 0;
        this.manager = null;
        this.task = null;
        this.section = section;
    }

    @Override
    public java.util.HashMap getValues() {
        java.util.HashMap map = section.createSectionMap();
        section.putPlacementEntries("alertsBar", map);
        return map;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        manager.lastResponse = result.getResponseCode();
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            manager.ready = false;
            return;
        }
        manager.ready = true;
        task.run();
    }

    @Override
    public void onBillingServiceDisconnected() {
        manager.ready = false;
    }
}
