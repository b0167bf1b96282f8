package com.evvaro.meteogram;

import java.util.List;

import org.json.JSONException;

import android.util.Log;

/**
 * Runs saveFavouriteLocation on the holder and selection flag captured when it was built.
 */
public final class ConfigureRunnable implements Runnable {
    public final ConfigureActivity activity;
    public final HighlightViewHolder _widget;
    public final boolean selected;

    public ConfigureRunnable(ConfigureActivity configureActivity, HighlightViewHolder highlightViewHolder, boolean selected) {
        this.activity = configureActivity;
        this._widget = highlightViewHolder;
        this.selected = selected;
    }

    @Override
    public final void run() {
        HighlightViewHolder highlightViewHolder = this._widget;
        boolean selected = this.selected;
        List list = ConfigureActivity.sectionNames;
        ConfigureActivity configureActivity = this.activity;
        try {
            // A JSONException from updateHolder is logged, so run always returns normally.
            configureActivity.saveFavouriteLocation(highlightViewHolder, selected);
        } catch (JSONException e) {
            Log.e("ConfigureRunnable", "Could not save favourite location", e);
        }
    }
}
