/*
 * Handles a compound spinner's selection by applying and saving it, then rebuilding the
 * subscription views held in this listener.
 */
package com.evvaro.meteogram;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

public final class SpinnerSelectionListener3 implements AdapterView.OnItemSelectedListener {
    public final ConfigureActivity activity;
    public final CompoundSpinner spinner;
    public final View view;
    public final boolean enabled;

    public SpinnerSelectionListener3(ConfigureActivity activity, CompoundSpinner spinner, View view, boolean enabled) {
        this.activity = activity;
        this.spinner = spinner;
        this.view = view;
        this.enabled = enabled;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selection is applied before it is saved; the views rebuilt below are the ones given
        // to the constructor, because the parameter named view shadows that field.
        spinner.selectItem(parent, position);
        spinner.saveSelection(parent, position);
        List<?> list = ConfigureActivity.sectionNames;
        activity.setupSubscriptionViews(this.view, enabled);
    }

    /**
     * Losing the selection leaves the saved choice and the views as they were.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {}
}
