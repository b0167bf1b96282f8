package com.evvaro.meteogram;

import androidx.fragment.app.FragmentManager;

/**
 * Holds what a configure step needs. The constructor takes the fragment and tag before the holder.
 * It follows the back stack: once the section's fragment is no longer on top, the section is
 * closed, the main button gets its menu action back and the row is rebound.
 */
public final class ConfigureSession implements FragmentManager.OnBackStackChangedListener {
    public final ConfigureActivity activity;
    public final HighlightViewHolder _widget;
    public final FragmentManager fragment;
    public final String tag;

    public ConfigureSession(ConfigureActivity configureActivity, FragmentManager fragment, String tag, HighlightViewHolder highlightViewHolder) {
        this.activity = configureActivity;
        this.fragment = fragment;
        this.tag = tag;
        this._widget = highlightViewHolder;
    }

    @Override
    public final void onBackStackChanged() {
        SettingsFragment top = (SettingsFragment) ConfigureActivity.topFragment(fragment);
        if (top != null && tag.equals(top.tag)) {
            return;
        }
        fragment.removeOnBackStackChangedListener(this);
        activity.setupFab();
        ConfigureActivity.notifySectionChanged(_widget, activity.sectionOf(_widget), false);
        activity.refreshItem(tag);
    }
}
