package com.evvaro.meteogram;

import android.view.View;

/**
 * A long press on one of the configure screen's buttons opens the help page that its tag names.
 */
public final class ConfigureLongClickListener implements View.OnLongClickListener {
    public final ConfigureActivity activity;

    public ConfigureLongClickListener(ConfigureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        Object tag = view.getTag();
        if (tag == null) {
            return false;
        }
        activity.openHelp(tag.toString());
        return true;
    }
}
