package com.evvaro.meteogram;

import androidx.fragment.app.FragmentManager;

/**
 * Holds what a configure step needs. The constructor takes the fragment and tag before the holder.
 * It follows the back stack: once the section's fragment is no longer on top, the section is
 * closed, the main button gets its menu action back and the row is rebound.
 */
public final class ConfigureSession implements FragmentManager.OnBackStackChangedListener {
    public final ConfigureActivity activity;
    public final HighlightViewHolder holder;
    public final FragmentManager fragmentManager;
    public final String tag;

    public ConfigureSession(ConfigureActivity configureActivity, FragmentManager fragmentManager, String tag, HighlightViewHolder highlightViewHolder) {
        this.activity = configureActivity;
        this.fragmentManager = fragmentManager;
        this.tag = tag;
        this.holder = highlightViewHolder;
    }

    @Override
    public final void onBackStackChanged() {
        SettingsFragment top = (SettingsFragment) ConfigureActivity.topFragment(fragmentManager);
        if (top != null && tag.equals(top.tag)) {
            return;
        }
        fragmentManager.removeOnBackStackChangedListener(this);
        activity.setupFab();
        ConfigureActivity.notifySectionChanged(holder, activity.sectionOf(holder), false);
        activity.refreshItem(tag);
    }
}
