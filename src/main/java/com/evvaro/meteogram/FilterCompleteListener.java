package com.evvaro.meteogram;

import android.widget.Filter;

public final class FilterCompleteListener implements Filter.FilterListener {
    public final ConfigureActivity activity;

    public FilterCompleteListener(ConfigureActivity activity) {
        this.activity = activity;
    }

    /**
     * count is ignored; the adapter is reattached even when the filter matched nothing.
     */
    @Override
    public final void onFilterComplete(int count) {
        // Reattach the section adapter to the RecyclerView
        activity.recyclerView.setAdapter(activity.sectionAdapter);
    }
}
