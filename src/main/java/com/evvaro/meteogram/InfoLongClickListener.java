/*
 * On long click, builds the status text from the configure activity's inner activity and shows it
 * in a snackbar.
 */
package com.evvaro.meteogram;

import android.view.View;

// Shows the status text in a snackbar on long click
public final class InfoLongClickListener implements View.OnLongClickListener{
    public final ConfigureActivity activity;

    public InfoLongClickListener(ConfigureActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        String statusString = SettingsHelper.buildStatusText(activity.activity);
        MeteogramUtils.makeSnackbar(activity, 25, statusString).i();
        // Returning true consumes the long press, so no ordinary click is performed afterwards.
        return true;
    }
}
