/*
 * Handles two buttons on the configuration screen: one copies the settings profile to the
 * clipboard and the other pastes a profile back from it. Type 0 turns the activity's settings into
 * JSON with buildSettingsJson and puts it on the clipboard as plain text. Any other type checks
 * entitlement, reads the first clipboard item, parses it with HttpClient.parseJson and applies it
 * with applySettingsJson. Both paths pass the inverse of the switch's checked state as the last
 * flag, and each success shows a short Snackbar.
 */
package com.evvaro.meteogram;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;

import http.HttpClient;
import com.google.android.material.snackbar.Snackbar;

public final class ClipboardClickListener implements View.OnClickListener {
    public final int type;
    public final ConfigureViewBinder owner;
    public final CompoundSwitch compoundSwitch;

    public ClipboardClickListener(ConfigureViewBinder configureViewBinder, CompoundSwitch compoundSwitch, int i) {
        this.type = i;
        this.owner = configureViewBinder;
        this.compoundSwitch = compoundSwitch;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                ConfigureActivity configureActivity = this.owner.activity;
                ClipboardManager clipboardManager = (ClipboardManager) configureActivity.getSystemService("clipboard");
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("meteogram options", configureActivity.buildSettingsJson(false, !this.compoundSwitch.control.isChecked())));
                    Snackbar.make(configureActivity.findViewById(R.id.main_container), R.string.settings_profile_copied, Snackbar.LENGTH_SHORT).show();
                    return;
                }
                return;
            default:
                ConfigureActivity configureActivity2 = this.owner.activity;
                // Pasting is gated: when isEntitled returns false, the paid-feature message is
                // shown and the clipboard is never read.
                if (!MeteogramUtils.isEntitled(configureActivity2.activity, true, true)) {
                    Snackbar.make(configureActivity2.findViewById(R.id.main_container), R.string.settings_profile_paid_feature_message, Snackbar.LENGTH_SHORT).show();
                    return;
                }
                ClipboardManager clipboardManager2 = (ClipboardManager) configureActivity2.getSystemService("clipboard");
                // A missing clipboard service or an empty clipboard ends the paste without any
                // Snackbar.
                if (clipboardManager2 == null || clipboardManager2.getPrimaryClip() == null) {
                    return;
                }
                // Objects.toString with a null default turns an item without text into null rather
                // than the string "null", so parseJson receives null in that case.
                configureActivity2.applySettingsJson(HttpClient.parseJson(java.util.Objects.toString(clipboardManager2.getPrimaryClip().getItemAt(0).getText(), null)), false, !this.compoundSwitch.control.isChecked());
                Snackbar.make(configureActivity2.findViewById(R.id.main_container), R.string.settings_profile_pasted, Snackbar.LENGTH_SHORT).show();
                return;
        }
    }
}
