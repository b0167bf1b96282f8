package com.evvaro.meteogram;

import android.view.View;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

public final class FilterCompleteListener implements Filter.FilterListener {
    public final SettingsFragment host;
    public final RecyclerView recyclerView;
    public final View view;

    public FilterCompleteListener(SettingsFragment host, RecyclerView recyclerView, View view) {
        this.host = host;
        this.recyclerView = recyclerView;
        this.view = view;
    }

    @Override
    public void onFilterComplete(int i) {
        // restore the adapter with the filtered rows
        SettingsFragment frag = this.host;
        // Setting the adapter again makes the list rebind from scratch with the filtered rows.
        // setupViews runs after, on the new state.
        recyclerView.setAdapter(frag.adapter);
        frag.setupViews(view);
    }
}
