/*
 * Binds a row by showing one view while the colorIds preference matcher of the
 * ChartSettingsProvider tests true and hiding it otherwise. The change is made through the
 * activity of the SettingsSection held in its versionTag.
 */
package com.evvaro.meteogram;

import android.view.View;

import app.chart.ChartSettingsProvider;

// Shows or hides one view depending on a preference
public final class VisibilityBinder implements ListProvider {
    public final ChartSettingsProvider holder;
    public final int viewId;

    public VisibilityBinder(ChartSettingsProvider holder, int viewId) {
        this.holder = holder;
        this.viewId = viewId;
    }

    @Override
    public void bindTo(ItemViewHolder holder) {
        ((SettingsSection) this.holder.versionTag).activity.setViewVisibilityById(this.viewId, holder.itemView, ((PreferenceMatcher) this.holder.colorIds).test() ? View.VISIBLE : View.GONE, false);
    }
}
