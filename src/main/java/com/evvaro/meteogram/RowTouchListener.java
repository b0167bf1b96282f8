/*
 * Serves two adapters, chosen by kind. 0 expects a SettingsAdapter with a LocationItemHolder and
 * drags through its colour scale's touch helper. Any other value expects a SectionListAdapter with
 * a HighlightViewHolder and drags through its host ConfigureActivity's helper.
 */
package com.evvaro.meteogram;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts dragging the touched item through the touch helper when the item is pressed.
 */
public final class RowTouchListener implements View.OnTouchListener {
    /**
     * kind must match the adapter and holder classes, or the casts in onTouch throw
     * ClassCastException.
     */
    public final int kind;
    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder holder;

    public RowTouchListener(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (this.kind) {
            case 0:
                SettingsAdapter aSettingsAdapter = (SettingsAdapter) this.adapter;
                aSettingsAdapter.getClass();
                // Only the first finger down starts a drag; moves and lifts pass through
                // untouched.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    aSettingsAdapter.colorScale.touchHelper.startDrag((LocationItemHolder) this.holder);
                }
                // Returning false leaves the event for the view's own handling as well.
                return false;  // event not consumed
            default:
                SectionListAdapter aSectionListAdapter = (SectionListAdapter) this.adapter;
                aSectionListAdapter.getClass();
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    ConfigureActivity aConfigureActivity = aSectionListAdapter.host;
                    aConfigureActivity.itemTouchHelper.startDrag((HighlightViewHolder) this.holder);
                }
                return false;  // event not consumed
        }
    }
}
