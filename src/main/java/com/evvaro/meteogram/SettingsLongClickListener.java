/*
 * Long-press handler for the account row. It clears the account in ConfigureActivity, shows a
 * login-failed snackbar and then refreshes the rows that depend on the account.
 */
package com.evvaro.meteogram;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class SettingsLongClickListener implements View.OnLongClickListener {
    public final SettingsItemBinder owner;
    public final ItemViewHolder holder;

    public SettingsLongClickListener(SettingsItemBinder id, ItemViewHolder itemHolder) {
        this.owner = id;
        this.holder = itemHolder;
    }

    @Override
    public final boolean onLongClick(View view) {
        final TimeRangeHolder adapter = owner.adapter;
        ((SettingsSection) adapter.section).activity.clearAccount();
        ConfigureActivity host = ((SettingsSection) adapter.section).activity;
        Snackbar.make(host.findViewById(R.id.main_container), R.string.error_login_failed, Snackbar.LENGTH_LONG).show();
        // backupSettings, credits and tokenSystem are refreshed by key through the activity. The
        // accountName row is refreshed through the holder it was bound with.
        final String[] relatedKeys = new String[]{"backupSettings", "credits", "tokenSystem"};
        final ConfigureActivity activity = ((SettingsSection) adapter.section).activity;
        for (String relatedKey : relatedKeys) {
            activity.refreshItem(relatedKey);
        }
        final String[] accountKeys = new String[]{"accountName"};
        ConfigureActivity.refreshFilter(holder, accountKeys);
        // Returning true marks the long press as consumed, so no click follows it.
        return true;
    }

}
