package com.evvaro.meteogram;

import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

/**
 * Settings JSON fetched from the server (a backup slot, an option set or a typed URL) is
 * imported like a file. An option set also counts as opened once more; nothing fetched shows a
 * message.
 */
public final class BackupCallback implements ResultCallback {
    public final ConfigureActivity activity;
    public final boolean optionSet;
    public final boolean ignoreFavorites;

    public BackupCallback(ConfigureActivity activity, boolean optionSet, boolean ignoreFavorites) {
        this.activity = activity;
        this.optionSet = optionSet;
        this.ignoreFavorites = ignoreFavorites;
    }

    @Override
    public final void onValue(Object value) {
        JSONObject json = (JSONObject) value;
        if (json == null) {
            Snackbar.make(activity.findViewById(R.id.main_container), R.string.error_server_request, Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (optionSet) {
            String count = SettingsHelper.getStringPreference(activity, Integer.MAX_VALUE, "openOptionSetCount", R.string.default_openOptionSetCount);
            SettingsHelper.setWidgetString(activity, "openOptionSetCount", String.valueOf(Integer.parseInt(count) + 1));
        }
        activity.applySettingsJson(json, !optionSet, ignoreFavorites);
        Snackbar.make(activity.findViewById(R.id.main_container), R.string.info_settings_imported, Snackbar.LENGTH_SHORT).show();
    }
}
