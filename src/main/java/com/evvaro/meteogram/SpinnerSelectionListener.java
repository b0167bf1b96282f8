/*
 * Reacts to spinner selections on the configure screen. The kind picks the behaviour, and the
 * three Object fields hold different types for each kind. Kinds 0, 1, 4 and any unlisted kind act
 * only when CompoundSpinner.tagChanged reports a new position. Kind 1 writes the chosen item to a
 * global setting, while kind 0 and the default case record the choice and refresh the list's
 * filter. Kinds 2 and 3 always record and save the selection and then update dependent views.
 * Nothing-selected events do nothing for every kind.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    /**
     * For kind 1 this holds the Context, while value holds the Spinner and host holds the setting
     * key; for every other kind it is the CompoundSpinner.
     */
    public final Object spinner;
    /**
     * This is the option list for kind 0, the row view for kind 2, the HighlightViewHolder for
     * kind 3 and the SettingsRowBinder for kind 4.
     */
    public final Object value;
    /**
     * This is the ItemViewHolder for kinds 0 and 4, the ConfigureActivity for kind 2 and a
     * ConfigureCallbacks for kind 3.
     */
    public final Object host;

    public SpinnerSelectionListener(CompoundSpinner compoundSpinner, List list, ItemViewHolder itemViewHolder) {
        this.kind = 0;
        this.spinner = compoundSpinner;
        this.value = list;
        this.host = itemViewHolder;
    }

    public SpinnerSelectionListener(SettingsRowBinder settingsRowBinder, CompoundSpinner compoundSpinner, ItemViewHolder itemViewHolder) {
        this.kind = 4;
        this.value = settingsRowBinder;
        this.spinner = compoundSpinner;
        this.host = itemViewHolder;
    }

    public SpinnerSelectionListener(Spinner spinnerView, String key, Context context) {
        this.kind = 1;
        this.value = spinnerView;
        this.host = key;
        this.spinner = context;
    }

    /**
     * The caller must pass a host and value of the types the chosen kind casts them to, or
     * onItemSelected throws ClassCastException.
     */
    public SpinnerSelectionListener(Object host, CompoundSpinner compoundSpinner, Object value, int i) {
        this.kind = i;
        this.host = host;
        this.spinner = compoundSpinner;
        this.value = value;
    }

    private final void onNothingSelectedFilter(AdapterView adapterView) {
    }

    private final void onNothingSelectedGlobal(AdapterView adapterView) {
    }

    private final void onNothingSelectedButtons(AdapterView adapterView) {
    }

    private final void onNothingSelectedTag(AdapterView adapterView) {
    }

    private final void onNothingSelectedAqi(AdapterView adapterView) {
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        switch (this.kind) {
            case 0:
                {
                    CompoundSpinner compoundSpinner = (CompoundSpinner) this.spinner;
                    // Only a position that tagChanged reports as new is handled, so repeated
                    // callbacks for the same position change nothing.
                    if (CompoundSpinner.tagChanged(compoundSpinner.spinner, i)) {
                        String key = compoundSpinner.attributes.label;
                        Objects.toString((List) this.value);
                        compoundSpinner.selectItem(adapterView, i);
                        // getBindingAdapter returns null once the holder is detached from its
                        // adapter, and the filter refresh is then skipped.
                        RowAdapter rowAdapter = (RowAdapter) ((ItemViewHolder) this.host).getBindingAdapter();
                        if (rowAdapter != null) {
                            // Runs the adapter's filter again with no constraint text, so rows
                            // that depend on this choice are recomputed.
                            rowAdapter.filter.filter(null);
                            return;
                        }
                        return;
                    }
                    return;
                }
            case 1:
                if (CompoundSpinner.tagChanged((Spinner) this.value, i)) {
                    // The item at the chosen position is cast to String, so this spinner's adapter
                    // must hold strings.
                    SettingsHelper.putGlobalString((Context) this.spinner, (String) this.host, (String) adapterView.getItemAtPosition(i));
                    return;
                }
                return;
            case 2:
                {
                    CompoundSpinner compoundSpinner = (CompoundSpinner) this.spinner;
                    // Kinds 2 and 3 skip the tagChanged check, so every selection, even a repeated
                    // one, is applied and saved.
                    compoundSpinner.selectItem(adapterView, i);
                    compoundSpinner.saveSelection(adapterView, i);
                    ConfigureActivity.setupSpinnerAndButtons((ConfigureActivity) this.host, (View) this.value);
                    return;
                }
            case 3:
                {
                    CompoundSpinner compoundSpinner = (CompoundSpinner) this.spinner;
                    compoundSpinner.selectItem(adapterView, i);
                    compoundSpinner.saveSelection(adapterView, i);
                    ConfigureActivity configureActivity = ((ConfigureCallbacks) this.host).activity;
                    JSONObject pendingJson = configureActivity.pendingJson;
                    // The activity's pending JSON is read at selection time and passed with the
                    // position to fill the server file name.
                    configureActivity.fillServerFileName((HighlightViewHolder) this.value, pendingJson, i);
                    return;
                }
            default:
                {
                    CompoundSpinner compoundSpinner = (CompoundSpinner) this.spinner;
                    if (CompoundSpinner.tagChanged(compoundSpinner.spinner, i)) {
                        String selected = compoundSpinner.selectItem(adapterView, i);
                        SettingsRowBinder settingsRowBinder = (SettingsRowBinder) this.value;
                        String provider = SettingsHelper.getDefaultString(settingsRowBinder.holder.helper.context, "aqiProvider");
                        ChartSettings chartSettings = settingsRowBinder.holder;
                        String providerB = SettingsHelper.getDefaultString(chartSettings.helper.context, "aqiProviderB");
                        // Providers excluded for the new selection are replaced: e.g. if
                        // aqiProvider is in the list it becomes "global", and an excluded
                        // aqiProviderB becomes "globalB".
                        List excluded = OptionSpinnerAdapter.getExcludedProviders(selected);
                        // A null list means nothing is excluded; both providers are still written
                        // back unchanged.
                        if (excluded != null) {
                            if (excluded.contains(provider)) {
                                provider = "global";
                            }
                            if (excluded.contains(providerB)) {
                                providerB = "globalB";
                            }
                        }
                        SettingsHelper.putGlobalString(chartSettings.helper.context, "aqiProvider", provider);
                        SettingsHelper.putGlobalString(chartSettings.helper.context, "aqiProviderB", providerB);
                        String[] keys = {"aqiProvider", "aqiProviderB", "info_aqiNotAvailable"};
                        chartSettings.helper.activity.getClass();
                        ConfigureActivity.refreshFilter((ItemViewHolder) this.host, keys);
                        return;
                    }
                    return;
                }
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView adapterView) {
        switch (this.kind) {
            case 4:
                return;
            default:
                return;
        }
    }
}
