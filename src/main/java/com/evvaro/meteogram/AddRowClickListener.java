/*
 * Puts a given JSON row into a SettingsAdapter's items at a fixed position when clicked, tells the
 * RecyclerView about the insertion, and then has the colour scale save to preferences.
 */
package com.evvaro.meteogram;

import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;

public final class AddRowClickListener implements View.OnClickListener {
    public final SettingsAdapter owner;
    public final int position;
    public final JSONArray row;

    public AddRowClickListener(SettingsAdapter settingsAdapter, int position, JSONArray row) {
            this.owner = settingsAdapter;
            this.position = position;
            this.row = row;
    }

    @Override
    public void onClick(View v) {
        SettingsAdapter aAdapter = this.owner;
        ArrayList<JSONArray> aData = aAdapter.items;
        // position must lie in 0..items.size(), or ArrayList.add throws IndexOutOfBoundsException;
        // rows at or after it shift up by one.
        aData.add(position, row);
        aAdapter.notifyItemInserted(position);
        aAdapter.colorScale.saveToPrefs();
    }
}
