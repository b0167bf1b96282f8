/*
 * Binds a list row by showing or hiding two views, each visible only while its own preference
 * matcher tests true. Everything comes from one ChartSettingsProvider. Its versionTag gives the
 * SettingsSection whose activity sets visibility, tertiaryValue decides the first view, and
 * fallbackIds decides the second.
 */
package com.evvaro.meteogram;

import android.view.View;

import app.chart.ChartSettingsProvider;

// Shows or hides two views, each depending on its own preference
public final class DualVisibilityBinder implements ListProvider {
    public final ChartSettingsProvider holder;
    public final int firstViewId;
    public final int secondViewId;

    public DualVisibilityBinder(ChartSettingsProvider holder, int firstViewId, int secondViewId) {
        this.holder = holder;
        this.firstViewId = firstViewId;
        this.secondViewId = secondViewId;
    }

    @Override
    public void bindTo(ItemViewHolder holder) {
        ((SettingsSection) this.holder.versionTag).activity.setViewVisibilityById(this.firstViewId, holder.itemView, ((PreferenceMatcher) this.holder.tertiaryValue).test() ? View.VISIBLE : View.GONE, false);
        ((SettingsSection) this.holder.versionTag).activity.setViewVisibilityById(this.secondViewId, holder.itemView, ((PreferenceMatcher) this.holder.fallbackIds).test() ? View.VISIBLE : View.GONE, false);
    }
}
