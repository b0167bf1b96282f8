/*
 * Copies widget settings between widget ids Integer.MAX_VALUE - 3 and Integer.MAX_VALUE - 1. Mode
 * 0 copies from the first to the second and reports "saved". Other modes copy back the other way
 * and report "restored". Both require MeteogramUtils.isEntitled; when it is false, nothing is
 * copied and only the not-while-demo snackbar appears. Every outcome ends with a short snackbar in
 * the main container.
 */
package com.evvaro.meteogram;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;


public final class OptionToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final ConfigureCallbacks owner;
    public final HighlightViewHolder item;

    public OptionToggleClickListener(ConfigureCallbacks configureCallbacks, HighlightViewHolder highlightViewHolder, int i) {
        this.mode = i;
        this.owner = configureCallbacks;
        this.item = highlightViewHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i;
        int i2;
        switch (this.mode) {
            case 0:
                ConfigureActivity configureActivity = this.owner.activity;
                if (MeteogramUtils.isEntitled(configureActivity.activity, true, true)) {
                    // The skip-location checkbox is inverted before being passed as the last copy
                    // argument, so checked passes false and unchecked passes true.
                    boolean isChecked2 = !ConfigureActivity.asCompoundButton(this.item.divider.findViewById(R.id.defaults_skip_location)).isChecked();
                    SettingsHelper.copyWidgetSettings(configureActivity.activity, Integer.MAX_VALUE - 3, false, Integer.MAX_VALUE - 1, false, false, isChecked2);
                    i = R.string.defaults_saved;
                } else {
                    i = R.string.notWhileDemo;
                }
                Snackbar.make(configureActivity.findViewById(R.id.main_container), i, Snackbar.LENGTH_SHORT).show();
                return;
            default:
                ConfigureActivity configureActivity2 = this.owner.activity;
                if (MeteogramUtils.isEntitled(configureActivity2.activity, true, true)) {
                    boolean isChecked3 = !ConfigureActivity.asCompoundButton(this.item.divider.findViewById(R.id.defaults_skip_location)).isChecked();
                    SettingsHelper.copyWidgetSettings(configureActivity2.activity, Integer.MAX_VALUE - 1, false, Integer.MAX_VALUE - 3, false, false, isChecked3);
                    SectionListAdapter sectionListAdapter = configureActivity2.sectionAdapter;
                    // After a restore, every section row from 0 to size-1 is rebound with the
                    // "dummy" payload, so the list shows the copied values.
                    sectionListAdapter.notifyItemRangeChanged(0, sectionListAdapter.sections.size(), "dummy");
                    i2 = R.string.defaults_restored;
                } else {
                    i2 = R.string.notWhileDemo;
                }
                Snackbar.make(configureActivity2.findViewById(R.id.main_container), i2, Snackbar.LENGTH_SHORT).show();
                return;
        }
    }
}
