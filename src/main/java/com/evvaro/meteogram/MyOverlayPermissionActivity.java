package com.evvaro.meteogram;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks for the "display over other apps" permission: allow opens the system screen and, back
 * from it, re-checks the permission; deny or cancel records the denial. Either way it closes.
 */
public class MyOverlayPermissionActivity extends AppCompatActivity {
    public static final int DEFAULT_ID = 0;

    public ActivityResultLauncher<Intent> permissionLauncher;

    public static void recordDenial(Context context) {
        // The stored count must be an integer string, or Integer.parseInt throws. The same
        // incremented count is written under both Integer.MAX_VALUE and 2147483644.
        Toast.makeText(context, context.getString(R.string.permission_declined),
                Toast.LENGTH_LONG).show();
        String keyOverlayPermissionDenyCount = "overlayPermissionDenyCount";

        String count = SettingsHelper.getStringPreference(context, Integer.MAX_VALUE,
                keyOverlayPermissionDenyCount, R.string.default_overlayPermissionDenyCount);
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
        // The settings screen returns no result code, so the permission is re-checked whatever
        // comes back, once this callback has returned.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    new Handler(Looper.getMainLooper()).postDelayed(new DeferredStartup(getApplicationContext(), 2), 0);
                    finish();
                });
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
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getString(R.string.permission),
                settingsListener);
        builder.setNegativeButton(getString(R.string.cancel), btnListener);
        OverlayPermissionCancelListener cancelListener =
                new OverlayPermissionCancelListener(this, this);
        builder.setOnCancelListener(cancelListener);
        builder.setMessage(msg);
        builder.create().show();
    }
}
