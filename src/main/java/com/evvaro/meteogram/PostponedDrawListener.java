/*
 * Starts a SettingsFragment's postponed enter transition just before the view group next draws,
 * removing itself first so it fires once; returning true lets that draw go ahead.
 */
package com.evvaro.meteogram;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public final class PostponedDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final SettingsFragment owner;
    public final ViewGroup viewGroup;

    public PostponedDrawListener(SettingsFragment owner, ViewGroup viewGroup) {
        this.owner = owner;
        this.viewGroup = viewGroup;
    }

    @Override
    public boolean onPreDraw() {
        this.viewGroup.getViewTreeObserver().removeOnPreDrawListener(this);
        this.owner.startPostponedEnterTransition();
        return true;
    }
}
