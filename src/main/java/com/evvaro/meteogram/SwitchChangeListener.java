/*
 * Checked-change handler whose mode, fixed at construction, decides how owner and data are cast
 * and what a toggle does. Every mode stores the new state as a "true" or "false" string, either
 * directly or through CompoundSwitch.saveChecked. Modes 1 to 3 also change views on the
 * ConfigureActivity, and modes 4 to 6 may show a dialog or snackbar. The default mode schedules a
 * refilter of the time-range list.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

public final class SwitchChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * The expected owner and data types by mode are: 0, a Context and a key String; 1, a
     * ConfigureViewBinder and a root View; 2 and 3, a SettingsItemBinder and a CompoundSwitch; 4
     * to 6, a SettingsItemFactory and a CompoundSwitch; any other, an ItemListBinder and an
     * ItemViewHolder. A mismatch throws ClassCastException on the first toggle.
     */
    public final Object owner;
    public final Object data;
    public final int mode;

    public SwitchChangeListener(int mode, Object owner, Object data) {
        this.mode = mode;
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String value;
        switch (this.mode) {
            case 0:
                value = isChecked ? "true" : "false";
                SettingsHelper.putGlobalString((Context) this.owner, (String) this.data, value);
                break;
            case 1:
                ConfigureViewBinder viewBinder = (ConfigureViewBinder) this.owner;
                ConfigureActivity activity = viewBinder.activity;
                SettingsHelper.putGlobalString(activity.activity, "fileDefaultStorageLocation", isChecked ? "true" : "false");
                boolean checked = isChecked;
                // 0 and 8 are View.VISIBLE and View.GONE, so both file rows are shown only while
                // the switch is on.
                int showVisibility = checked ? 0 : 8;
                View view = (View) this.data;
                activity.setViewVisibilityById(2131297294, view, showVisibility, true);
                boolean checked2 = isChecked;
                int showVisibility2 = checked2 ? 0 : 8;
                ConfigureActivity activity2 = viewBinder.activity;
                View view2 = (View) this.data;
                activity2.setViewVisibilityById(R.id.file_settings_name, view2, showVisibility2, true);
                break;
            case 2:
                SettingsItemBinder binder = (SettingsItemBinder) this.owner;
                ((CompoundSwitch) this.data).saveChecked(isChecked);
                TimeRangeHolder range = binder.adapter;
                View panelView = ((SettingsSection) range.section).activity.findViewById(R.id.live_preview_panel);
                SettingsSection section = (SettingsSection) range.section;
                // The warning's visibility follows the switch, and live preview is turned on or
                // off with it.
                if (isChecked) {
                    section.activity.setViewVisibilityById(R.id.livePreviewWarning, panelView, View.VISIBLE, true);
                    section.activity.setLivePreviewOn();
                } else {
                    section.activity.setViewVisibilityById(R.id.livePreviewWarning, panelView, View.GONE, true);
                    section.activity.setLivePreviewOff(false);
                }
                break;
            case 3:
                SettingsItemBinder binderX = (SettingsItemBinder) this.owner;
                ((CompoundSwitch) this.data).saveChecked(isChecked);
                FloatingActionButton btn = ((SettingsSection) binderX.adapter.section).activity.findViewById(R.id.livePreviewToggleButton);
                // The button may be absent from the current layout; when present it is shown only
                // while checked.
                if (btn != null) {
                    AdController.setFabVisibility(btn, isChecked ? 0 : 8, false);
                }
                break;
            case 4:
                SettingsItemFactory factory = (SettingsItemFactory) this.owner;
                ((CompoundSwitch) this.data).saveChecked(isChecked);
                TimeRangeHolder range_2 = factory.adapter;
                // The deny counter is reset in both global and widget settings on every toggle,
                // before the state is checked.
                SettingsHelper.putGlobalString(((SettingsSection) range_2.section).context, "overlayPermissionDenyCount", "0");
                SettingsHelper.setWidgetString(((SettingsSection) range_2.section).context, "overlayPermissionDenyCount", "0");
                if (!isChecked) {
                    break;
                } else {
                    SettingsSection section_2 = (SettingsSection) range_2.section;
                    ConfigureActivity activity_2 = section_2.activity;
                    // A confirm dialog appears only when switching on without overlay permission;
                    // switching off or already having permission ends here.
                    if (SettingsHelper.hasOverlayPermission(activity_2.activity)) {
                        break;
                    } else {
                        String message = activity_2.getString(2131891567);
                        activity_2.showConfirmDialog(message, new SettingsDialogClickListener(activity_2, 0), new DialogCancelListener(0), new DialogDismissListener(activity_2, 0));
                        break;
                    }
                }
            case 5:
                SettingsItemFactory factory_3 = (SettingsItemFactory) this.owner;
                ((CompoundSwitch) this.data).saveChecked(isChecked);
                if (!isChecked) {
                    break;
                } else {
                    SettingsSection section_3 = (SettingsSection) factory_3.adapter.section;
                    // Modes 5 and 6 differ only in the message; switching off just saves the
                    // state.
                    Snackbar.make(section_3.activity.findViewById(R.id.main_container), 2131892858, Snackbar.LENGTH_SHORT).show();
                    break;
                }
            case 6:
                SettingsItemFactory factory_2 = (SettingsItemFactory) this.owner;
                ((CompoundSwitch) this.data).saveChecked(isChecked);
                if (!isChecked) {
                    break;
                } else {
                    SettingsSection section_4 = (SettingsSection) factory_2.adapter.section;
                    Snackbar.make(section_4.activity.findViewById(R.id.main_container), 2131892857, Snackbar.LENGTH_SHORT).show();
                    break;
                }
            default:
                ItemListBinder binder_7 = (ItemListBinder) this.owner;
                Context context = ((SettingsSection) ((TimeRangeHolder) binder_7.owner).section).context;
                SettingsHelper.putGlobalString(context, "timeRangeAutoScale", isChecked ? "true" : "false");
                RowAdapter item = (RowAdapter) ((ItemViewHolder) this.data).getBindingAdapter();
                if (item != null) {
                    // The filter runs 250 ms later on the button's queue, and only if the holder
                    // is still bound to an adapter.
                    buttonView.postDelayed(new FilterTask(item, 1), 250);
                }
                break;
        }
    }
}
