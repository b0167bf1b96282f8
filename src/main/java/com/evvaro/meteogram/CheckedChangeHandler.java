/*
 * Reacts to a checked-state change in one of three ways, chosen by mode. Mode 0 saves a list
 * switch and refreshes its adapter, and mode 1 gates the configuration checkbox behind an
 * entitlement check. Any other mode saves a settings switch, mirrors it to widget storage and may
 * refresh the preview. What target and payload hold depends on the mode, so a mismatched mode
 * fails with a ClassCastException.
 */
package com.evvaro.meteogram;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.color.DynamicColors;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;
import java.util.Objects;

public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selects the branch in onCheckedChanged: 0 is the list switch, 1 is the configuration
     * checkbox, and any other value is the settings switch.
     */
    public final int mode;
    /**
     * A CompoundSwitch in mode 0 and the default branch, and a ConfigureActivity in mode 1.
     */
    public final KeyEvent.Callback target;
    /**
     * A List in mode 0, the View that posts the runnable in mode 1, and a SettingsItemFactory
     * otherwise.
     */
    public final Object payload;
    public final RecyclerView.ViewHolder holder;

    public CheckedChangeHandler(KeyEvent.Callback target, Object payload, RecyclerView.ViewHolder holder, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (mode) {
            case 0: {
                CompoundSwitch option = (CompoundSwitch) target;
                String key = option.config.label;
                Objects.toString((List) payload);
                option.saveChecked(b);
                // getBindingAdapter returns null once the holder is no longer bound, and then no
                // filtering is scheduled.
                RowAdapter mAdapter = (RowAdapter) ((ItemViewHolder) holder).getBindingAdapter();
                if (mAdapter != null) {
                    // The filter runs 250 ms later on the button's message queue, not inside the
                    // change callback.
                    compoundButton.postDelayed(new FilterTask(mAdapter, 1), 250);
                }
                break;
            }
            case 1: {
                ConfigureActivity configActivity = (ConfigureActivity) target;
                // If the check fails, nothing is saved and only a short message is shown.
                if (!MeteogramUtils.isEntitled(configActivity.activity, true, true)) {
                    Snackbar.make(configActivity.findViewById(R.id.toast_msg), R.string.msg_no_contributor_mode, Snackbar.LENGTH_SHORT).show();
                } else {
                    ConfigureRunnable configureRunnable = new ConfigureRunnable(configActivity, (HighlightViewHolder) holder, b);
                    ((View) payload).post(configureRunnable);
                }
                break;
            }
            default: {
                final SettingsItemFactory factory = (SettingsItemFactory) payload;
                factory.getClass();
                CompoundSwitch option = (CompoundSwitch) target;
                option.saveChecked(b);
                // Stores the state as text under the option's label, so checking the switch writes
                // "true".
                SettingsHelper.setWidgetString(option.getContext(), option.config.label, b ? "true" : "false");
                if (DynamicColors.isDynamicColorAvailable()) {
                    MyApplication.registerLifecycleCallbacks();
                    ItemViewHolder itemHolder = (ItemViewHolder) holder;
                    View itemView = itemHolder.itemView;
                    SettingsSection section = (SettingsSection) factory.adapter.section;
                    ConfigureActivity activity = section.activity;
                    Objects.requireNonNull(activity);
                    // The preview refresh is delayed by 500 ms and runs only where the system offers
                    // dynamic colours.
                    itemView.postDelayed(new ConfigureActionRunnable(activity, 2), 500);
                }
            }
        }
    }

    /**
     * The argument order is reordered here: item becomes target, adapter becomes payload, and the
     * mode is fixed at 2, the default branch.
     */
    public CheckedChangeHandler(SettingsItemFactory adapter, CompoundSwitch item, ItemViewHolder holder) {
        this(item, adapter, holder, 2);
    }
}
