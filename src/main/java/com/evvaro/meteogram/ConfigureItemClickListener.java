package com.evvaro.meteogram;

import android.view.View;

import ui.StringFormat;

/**
 * Mode 0 saves this configuration to the server. Any other mode asks for confirmation, then
 * deletes it.
 */
public final class ConfigureItemClickListener implements View.OnClickListener {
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
                // If the network gate fails, nothing further happens. If the device is offline,
                // only a snackbar is shown.
                if (configureActivity.ensureNetworkAvailable()) {
                    ConfigureActivity context = configureActivity.activity;
                    if (!Prefs.isOnline(context)) {
                        StringFormat.showSnackbar(configureActivity, 2131297114, 2131892852, -1);
                        break;
                    } else {
                        // Consent is read per widget, and only the exact string "true" counts.
                        // Anything else shows a consent dialog, whose ConfirmAction (mode 2) holds
                        // the same item.
                        boolean consent = Prefs.getSetting(context, configureActivity.widgetId, "saveToServerConsent", 2131889830).equals("true");
                        HighlightViewHolder highlightViewHolder = this.item;
                        if (consent) {
                            ConfigureActivity.saveToServer(configureActivity, highlightViewHolder);
                            break;
                        } else {
                            Prefs.showConsentDialog(context, configureActivity.getString(2131891569), new ConfirmAction(2, configureCallbacks, highlightViewHolder));
                            break;
                        }
                    }
                }
                break;
            default:
                ConfigureCallbacks configureCallbacks2 = this.owner;
                ConfigureActivity configureActivity2 = configureCallbacks2.activity;
                if (!Prefs.isOnline(configureActivity2.activity)) {
                    StringFormat.showSnackbar(configureActivity2, 2131297114, 2131892852, -1);
                    break;
                } else {
                    ConfigureActivity context2 = configureActivity2.activity;
                    String userHash = Utils.getUserHash(context2, 256);
                    // The slot comes from the Integer.MAX_VALUE - 3 settings, not from this
                    // widget.
                    String slot = Prefs.getSetting(context2, Integer.MAX_VALUE - 3, "serverSlot", Prefs.getDefaultValue(context2, "serverSlot"));
                    String sb = StringFormat.concat(new StringBuilder().append(Utils.getServerUrl(context2, configureActivity2.widgetId)).append("/deleteFromServer/")
                            .append(userHash), "/", slot);
                    // The delete URL is only handed to the dialog listener. Nothing is requested
                    // until the user confirms, in DialogClickListener2 mode 0.
                    configureActivity2.showConfirmation(configureActivity2.getString(2131891564), new DialogClickListener2(configureCallbacks2, sb, this.item, 0), new DialogCancelListener(1), new NoOpCancelListener());
                    break;
                }
        }
    }
}
