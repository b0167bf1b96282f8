/*
 * Handles a click on a configure-screen item, with the mode fixed at construction choosing the
 * action. Mode 0 backs the item up to the server, and any other mode deletes the server backup
 * after the user confirms. Both paths first check network connectivity and, when offline, only
 * show a no-internet snackbar in the main container. The request itself goes through
 * ConfigureActivity.saveToServer or through DialogClickListener2, which runs a WeatherFetchTask on
 * ServiceHolder.
 */
package com.evvaro.meteogram;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class ConfigureItemClickListener implements View.OnClickListener {
    /**
     * 0 selects save-to-server. Every other value selects delete-from-server.
     */
    public final int mode;
    public final ConfigureCallbacks owner;
    public final HighlightViewHolder item;

    public ConfigureItemClickListener(ConfigureCallbacks configureCallbacks, HighlightViewHolder highlightViewHolder, int i) {
        this.mode = i;
        this.owner = configureCallbacks;
        this.item = highlightViewHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ConfigureCallbacks configureCallbacks = this.owner;
                ConfigureActivity configureActivity = configureCallbacks.activity;
                // Without an account, account selection starts and nothing further happens. If the device is offline,
                // only a snackbar is shown.
                if (configureActivity.ensureAccount()) {
                    ConfigureActivity context = configureActivity.activity;
                    if (!SettingsHelper.isNetworkConnected(context)) {
                        Snackbar.make(configureActivity.findViewById(R.id.main_container), R.string.noInternet, Snackbar.LENGTH_SHORT).show();
                        break;
                    } else {
                        // Consent is stored as a string, and only the exact value "true" skips the
                        // dialog. Any other stored value shows a consent dialog whose
                        // DialogClickListener3 (mode 2) receives the same callbacks and item.
                        boolean consent = SettingsHelper.getStringPreference(context, configureActivity.appWidgetId, "saveToServerConsent", R.string.default_saveToServerConsent).equals("true");
                        HighlightViewHolder highlightViewHolder = this.item;
                        if (consent) {
                            ConfigureActivity.saveToServer(configureActivity, highlightViewHolder);
                            break;
                        } else {
                            SettingsHelper.showConfirmDialog(context, configureActivity.getString(R.string.save_to_server_consent), new DialogClickListener3(2, configureCallbacks, highlightViewHolder));
                            break;
                        }
                    }
                }
                break;
            default:
                ConfigureCallbacks configureCallbacks2 = this.owner;
                ConfigureActivity configureActivity2 = configureCallbacks2.activity;
                if (!SettingsHelper.isNetworkConnected(configureActivity2.activity)) {
                    Snackbar.make(configureActivity2.findViewById(R.id.main_container), R.string.noInternet, Snackbar.LENGTH_SHORT).show();
                    break;
                } else {
                    ConfigureActivity context2 = configureActivity2.activity;
                    // The delete URL is serverUrl + "/deleteFromServer/" + accountId + "/" + slot.
                    // For example, account "abc" and slot "1" give
                    // "<server>/deleteFromServer/abc/1". The slot is read under widget id
                    // Integer.MAX_VALUE - 3, not the current widget.
                    String userHash = MeteogramUtils.getAccountId(context2, 256);
                    String slot = SettingsHelper.getStringPreference(context2, Integer.MAX_VALUE - 3, "serverSlot", SettingsHelper.getDefaultResId(context2, "serverSlot"));
                    String sb = MeteogramUtils.getServerUrl(context2, configureActivity2.appWidgetId) + "/deleteFromServer/" + userHash + "/" + slot;
                    // Confirming runs DialogClickListener2 in mode 0, which fetches the URL and
                    // reports through ResultCallback2 mode 0. The NoOpCancelListener makes
                    // dismissing the dialog do nothing.
                    configureActivity2.showConfirmDialog(configureActivity2.getString(R.string.delete_backup_confirm), new DialogClickListener2(configureCallbacks2, sb, this.item, 0), new DialogCancelListener(1), new NoOpCancelListener());
                    break;
                }
        }
    }
}
