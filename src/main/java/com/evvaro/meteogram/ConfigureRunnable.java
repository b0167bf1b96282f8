package com.evvaro.meteogram;

import org.json.JSONException;

import android.util.Log;

/**
 * Runs saveFavouriteLocation on the holder and selection flag captured when it was built.
 */
public final class ConfigureRunnable implements Runnable {
    public final ConfigureActivity activity;
    public final HighlightViewHolder holder;
    public final boolean selected;

    public ConfigureRunnable(ConfigureActivity configureActivity, HighlightViewHolder highlightViewHolder, boolean selected) {
        this.activity = configureActivity;
        this.holder = highlightViewHolder;
        this.selected = selected;
    }

    @Override
    public final void run() {
        try {
            // A JSONException from updateHolder is logged, so run always returns normally.
            this.activity.saveFavouriteLocation(this.holder, this.selected);
        } catch (JSONException e) {
            Log.e("ConfigureRunnable", "Could not save favourite location", e);
        }
    }
}
