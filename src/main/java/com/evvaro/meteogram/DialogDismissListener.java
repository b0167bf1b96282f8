/*
 * Cancel handler whose type chooses what happens to the host activity when a dialog is cancelled.
 * Type 0 records a denial through MyOverlayPermissionActivity.recordDenial using the
 * ConfigureActivity's activity field, type 1 finishes a MyDatePickerActivity, and any other type
 * finishes a MyProviderPickerActivity.
 */
package com.evvaro.meteogram;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

public final class DialogDismissListener implements DialogInterface.OnCancelListener {
    public final int type;
    public final AppCompatActivity host;

    public DialogDismissListener(AppCompatActivity host, int type) {
        this.type = type;
        this.host = host;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        AppCompatActivity host = this.host;

        // host must be an instance of the class its type expects, or the cast throws
        // ClassCastException.
        switch (type) {
            case 0:
                ConfigureActivity activity = (ConfigureActivity) host;
                MyOverlayPermissionActivity.recordDenial(activity.activity);
                return;
            case 1:
                ((MyDatePickerActivity) host).finish();
                return;
            default:
                ((MyProviderPickerActivity) host).finish();
        }
    }
}
