/*
 * Dialog button handler whose type chooses the action on the host activity. Type 0 and any type
 * other than 1 open the system screen that grants this app the draw-over-other-apps permission.
 * They launch it through the host's activity result launcher, so the host's registered callback
 * runs when the user comes back. Type 1 cancels the dialog and finishes the date picker host.
 */
package com.evvaro.meteogram;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final AppCompatActivity host;


    public SettingsDialogClickListener(AppCompatActivity host, int type) {
        this.type = type;
        this.host = host;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int id) {
        AppCompatActivity host = this.host;

        switch (type) {
            case 0:
                final ConfigureActivity activity = (ConfigureActivity) host;
                // The package: URI opens this app's own settings entry rather than the list of all
                // apps.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                activity.accountLauncher.launch(intent);

                return;
            case 1:
                MyDatePickerActivity activityDP = (MyDatePickerActivity) host;
                dialog.cancel();
                activityDP.finish();
                return;
            default:
                MyOverlayPermissionActivity activityOP = (MyOverlayPermissionActivity) host;
                Intent intentOP = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activityOP.getPackageName()));
                activityOP.permissionLauncher.launch(intentOP);
        }
    }
}
