/*
 * Runs one of three deferred actions on a ConfigureActivity, chosen by index: 0 selects the
 * "location" section, 1 selects "optionSets" only if the activity is not destroyed, and any other
 * value recreates the activity.
 */
package com.evvaro.meteogram;

import java.util.List;

public final class ConfigureActionRunnable implements Runnable {
    public final int index;
    public final ConfigureActivity activity;

    public ConfigureActionRunnable(ConfigureActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch(index) {
            case 0: {
                List optionSets = ConfigureActivity.baseOptionSets;
                activity.selectSection("location");
                return;
            }
            case 1:
                if(!activity.isDestroyed()) {
                    activity.selectSection("optionSets");
                }
                return;
            default:
                activity.recreate();
                return;
        }
    }
}
