package com.evvaro.meteogram;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import alertdialog.AlertDialogBuilder;
import host.ActivityHost;
import host.AlertDialogParams;
import resourceholder.ResultCallback;

public class MyOverlayPermissionActivity extends ActivityHost {
    public static final int DEFAULT_ID = 0;

    public ActivityResultLauncher permissionLauncher;

    public static void recordDenial(Context context) {
        // The stored count must be an integer string, or Integer.parseInt throws. The same
        // incremented count is written under both Integer.MAX_VALUE and 2147483644.
        Toast.makeText(context, context.getString(R.string.permission_declined),
                Toast.LENGTH_LONG).show();
        String keyOverlayPermissionDenyCount = "overlayPermissionDenyCount";

        String count = SettingsHelper.getStringPreference(context, Integer.MAX_VALUE,
                keyOverlayPermissionDenyCount, 2131888736);
        count = String.valueOf(Integer.parseInt(count) + 1);
        SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context,
                keyOverlayPermissionDenyCount, count);

        SettingsHelper.putPreferenceString(2147483644, context,
                keyOverlayPermissionDenyCount, count);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The launcher is registered before super.onCreate. Activity result launchers must be
        // registered before the activity starts.
        permissionLauncher = registerForActivityResult(
                new androidx.fragment.app.U_2(2),
                new ResultCallback(this, 5));
        // Dynamic colours are applied before setContentView, so the inflated layout uses them.
        if (MeteogramUtils.useSystemColors(this)) {
            ConfigureActivity.applyDynamicColors(this);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay_permission);

        // Widget ID from the starting intent - not currently used
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The id is read but not stored.
            extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }

        // The message is the confirmation, a blank line, then the reactivation instruction.
        String msg = getString(R.string.confirm_overlay);
        msg += "\n\n";
        msg += getString(R.string.instruct_overlay_reactivate);

        SettingsDialogClickListener settingsListener = new SettingsDialogClickListener(this, 2);
        DialogCancelListener btnListener = new DialogCancelListener(2);
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setPositiveButton(getString(R.string.permission),
                settingsListener);
        builder.setNegativeButton(getString(R.string.cancel), btnListener);
        MyOverlayPermissionCancelListener cancelListener =
                new MyOverlayPermissionCancelListener(this, this);
        // The cancel listener and message are set directly on the builder's params rather than
        // through builder methods.
        AlertDialogParams cancelParams = (AlertDialogParams) builder.params;
        cancelParams.onCancelListener = cancelListener;
        cancelParams.message = msg;
        builder.create().show();
    }
}
