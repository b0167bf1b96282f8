package com.evvaro.meteogram;

import androidx.fragment.app.Z_2;

/**
 * Holds what a configure step needs. The constructor takes the fragment and tag before the holder.
 */
public final class ConfigureSession {
    public final ConfigureActivity activity;
    public final HighlightViewHolder _widget;
    public final Z_2 fragment;
    public final String tag;

    public ConfigureSession(ConfigureActivity configureActivity, Z_2 fragment, String tag, HighlightViewHolder highlightViewHolder) {
        this.activity = configureActivity;
        this.fragment = fragment;
        this.tag = tag;
        this._widget = highlightViewHolder;
    }
}
