/*
 * When a chip is clicked, this listener saves a list of chip keys as the prefKey list preference.
 * The list holds each key whose index is absent from the group's checked ids. Then each preference
 * named in allPrefKeys whose stored value is now in that list is moved to the first chip key
 * outside it. Finally the activity re-filters the adapter.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.view.View;

import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.List;

public final class ChipSelectionClickListener implements View.OnClickListener {
    public final ConfigureActivity activity;
    public final Context context;
    public final ChipGroup chipGroup;
    public final String[] chipKeys;
    public final String prefKey;
    public final String[] allPrefKeys;
    public final ItemViewHolder adapter;
    public final String[] defaultValues;

    public ChipSelectionClickListener(Context context, ConfigureActivity activity, ChipGroup chipGroup, String[] chipKeys, String prefKey, String[] allPrefKeys, ItemViewHolder adapter, String[] defaultValues) {
        this.context = context;
        this.activity = activity;
        this.chipGroup = chipGroup;
        this.chipKeys = chipKeys;
        this.prefKey = prefKey;
        this.allPrefKeys = allPrefKeys;
        this.adapter = adapter;
        this.defaultValues = defaultValues;
    }

    @Override
    public final void onClick(View view) {
        // Each index i is compared, autoboxed, against the returned checked ids, so a key is kept
        // only when no checked id equals its position in chipKeys.
        List checkedIds = this.chipGroup.getCheckedChipIds();
        ArrayList selectedValues = new ArrayList<>();
        for (int i = 0; i < this.chipKeys.length; i++) {
            if (!checkedIds.contains(i)) {
                selectedValues.add(this.chipKeys[i]);
            }
        }
        Context context = this.context;
        // The list is saved before the loop below, which reads it through selectedValues to decide
        // which preferences must move.
        SettingsHelper.saveList(context, this.prefKey, selectedValues);
        for (String key : this.allPrefKeys) {
            int rc = 0x7FFFFFFC;
            // A preference is read in the 0x7FFFFFFC scope, falling back to its default resource,
            // and is rewritten only when its value is one of the keys just saved.
            if (selectedValues.contains(SettingsHelper.getStringPreference(context, rc, key, SettingsHelper.getDefaultStringResId(context, key)))) {
                // The first chip key not in the list wins. If every key is in the list, the
                // preference keeps its old value.
                for (String value : this.chipKeys) {
                    if (!selectedValues.contains(value)) {
                        SettingsHelper.putPreferenceString(rc, context, key, value);
                        // The same value goes to the widget's own appWidgetId scope as well, so
                        // both stores stay in step.
                        SettingsHelper.putPreferenceString(this.activity.appWidgetId, context, key, value);
                        break;
                    }
                }
            }
        }
        this.activity.refreshFilter(this.adapter, this.defaultValues);
    }
}
