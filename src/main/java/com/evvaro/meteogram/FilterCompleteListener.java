package com.evvaro.meteogram;

import android.view.View;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reattaches a filtered list's adapter: the configure screen's section list, or (built with the
 * fragment) a section's rows.
 */
public final class FilterCompleteListener implements Filter.FilterListener {
    public final ConfigureActivity activity;
    public final SettingsFragment host;
    public final RecyclerView recyclerView;
    public final View view;

    public FilterCompleteListener(ConfigureActivity activity) {
        this.activity = activity;
        this.host = null;
        this.recyclerView = null;
        this.view = null;
    }

    public FilterCompleteListener(SettingsFragment host, RecyclerView recyclerView, View view) {
        this.activity = null;
        this.host = host;
        this.recyclerView = recyclerView;
        this.view = view;
    }

    /**
     * count is ignored; the adapter is reattached even when the filter matched nothing.
     */
    @Override
    public final void onFilterComplete(int count) {
        if (host == null) {
            // Reattach the section adapter to the RecyclerView
            activity.recyclerView.setAdapter(activity.sectionAdapter);
            return;
        }
        // restore the adapter with the filtered rows
        SettingsFragment frag = this.host;
        // Setting the adapter again makes the list rebind from scratch with the filtered rows.
        // setupViews runs after, on the new state.
        recyclerView.setAdapter(frag.adapter);
        frag.setupViews(view);
    }
}
