/*
 * Binds a configure section's views and listeners, and forwards search text to the open filters.
 * onSelected reads widgets from the holder's divider view, and every listener it creates captures
 * this binder, so the activity is reached through it. Shared state lives on the activity:
 * searchText and the sectionAdapter filter are updated by the query callbacks, and the static
 * pendingImportName is set by the default branch.
 */
package com.evvaro.meteogram;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.snackbar.ActionClickListener;

import androidx.appcompat.widget.SearchView;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Binds a configure section when it is selected or deselected. Any kind other than 1, 2 or 3 takes
 * the default branch. Kind 0 is also the search field's query listener.
 */
public final class ConfigureViewBinder implements SearchView.OnQueryTextListener, SelectionListener {
    /**
     * Fixed at construction; picks the branch of onSelected.
     */
    public final int kind;
    public final ConfigureActivity activity;

    public ConfigureViewBinder(ConfigureActivity configureActivity, int kind) {
        this.kind = kind;
        this.activity = configureActivity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting and typing do the same work, and both return true to mark the event handled.
        return onQueryTextChange(query);
    }

    /**
     * The search text filters the section list, and the rows of the section that is open.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        activity.searchText = newText;
        activity.sectionAdapter.sectionFilter.filter(newText);
        // The cast expects the top fragment, if any, to be a SettingsFragment; the null checks
        // skip row filtering when there is none or it has no adapter.
        SettingsFragment open = (SettingsFragment) ConfigureActivity.topFragment(activity.getSupportFragmentManager());
        if (open != null && open.adapter != null) {
            open.adapter.filter.filter(newText);
        }
        return true;
    }

    @Override
    public void onSelected(HighlightViewHolder highlight, boolean isSelected) {
        final ConfigureActivity configureActivity = this.activity;
        switch (this.kind) {
            default:
                // Only a selection resets pendingImportName, from the "tokenSystem" preference
                // read with Integer.MAX_VALUE as the id, falling back to
                // R.string.default_tokenSystem.
                if (isSelected) {
                    ConfigureActivity.pendingImportName = SettingsHelper.getStringPreference(configureActivity.activity, Integer.MAX_VALUE, "tokenSystem", R.string.default_tokenSystem);
                }
                List list = ConfigureActivity.sectionNames;
                return;
            case 1:
                final View divider = highlight.divider;
                // The add button follows the selection state, but the expand button is made
                // visible in both states.
                ConfigureActivity.setupAddButton(configureActivity, isSelected);
                ConfigureActivity.setupSpinnerAndButtons(configureActivity, divider);
                configureActivity.setViewVisibility(divider.findViewById(R.id.expand_button), View.VISIBLE, false);
                return;
            case 2:
                final View divider2 = highlight.divider;
                final TextView attributeEditText = ConfigureActivity.findEditText(highlight, R.id.file_settings_name);
                String stringPreference = SettingsHelper.getPreference(configureActivity.activity, configureActivity.appWidgetId, "fileSettingsName", null);
                // A missing or empty saved name shows defaultFileName(); otherwise the saved
                // pattern is shown after formatDateTokens.
                if (stringPreference == null || stringPreference.isEmpty()) {
                    attributeEditText.setText(configureActivity.defaultFileName());
                } else {
                    attributeEditText.setText(ConfigureActivity.formatDateTokens(configureActivity.activity, stringPreference));
                }
                ConfigureActivity.setLinkedText(highlight.divider, R.id.file_description, configureActivity.getString(R.string.file_settings_description));
                ConfigureActivity.setLinkedText(highlight.divider, R.id.file_storage_info, configureActivity.getString(R.string.file_settings_storage_info));
                // True only when the stored value equals "true"; 0 and 8 below are View.VISIBLE
                // and View.GONE, so both name views are shown only when that setting matches.
                final boolean matchesSetting = SettingsHelper.matchesSetting(configureActivity.activity, "fileDefaultStorageLocation", "true");
                configureActivity.setViewVisibilityById(R.id.file_default_name, divider2, matchesSetting ? 0 : 8, false);
                configureActivity.setViewVisibilityById(R.id.file_settings_name, divider2, matchesSetting ? 0 : 8, false);
                final CompoundButton asCompoundButton = ConfigureActivity.asCompoundButton(highlight.divider.findViewById(R.id.file_default_location));
                // The switch's changes are handled by a SwitchChangeListener of kind 1 holding
                // this binder and the divider.
                asCompoundButton.setOnCheckedChangeListener(new SwitchChangeListener(1, this, divider2));
                Pattern pattern = MeteogramUtils.numberPattern;
                File externalFilesDir = configureActivity.activity.getExternalFilesDir(null);
                // getExternalFilesDir returns null when shared storage is unavailable, and the
                // path label is then left as it was.
                if (externalFilesDir != null) {
                    // The emulated-storage prefix is dropped for display, so
                    // "/storage/emulated/0/Android/data/x" shows as "/Android/data/x".
                    String path = externalFilesDir.getPath();
                    ((TextView) divider2.findViewById(R.id.file_current_path)).setText(path.replace("/storage/emulated/0", ""));
                }
                // The trailing numbers tell the listener classes which action to take; several
                // share attributeEditText or compoundSwitch, so they act on the same views.
                divider2.findViewById(R.id.file_exports_dir).setOnClickListener(new DialogClickListener4(this, attributeEditText, highlight, 2));
                divider2.findViewById(R.id.file_flush_folder).setOnClickListener(new ActionClickListener(5, this, highlight));
                final CompoundSwitch compoundSwitch = (CompoundSwitch)divider2.findViewById(R.id.file_ignore_location);
                divider2.findViewById(R.id.file_long_toast).setOnClickListener(new ClipboardClickListener(this, compoundSwitch, 0));
                divider2.findViewById(R.id.file_short_toast).setOnClickListener(new ClipboardClickListener(this, compoundSwitch, 1));
                divider2.findViewById(R.id.file_clear_name).setOnClickListener(new DialogClickListener4(this, compoundSwitch, attributeEditText, 3));
                divider2.findViewById(R.id.file_insert_token).setOnClickListener(new DialogClickListener4(this, highlight, compoundSwitch, 4));
                // Only on deselection are the two switches reset from saved preferences. The
                // listener was attached at 151, so a state change from setChecked also reaches the
                // SwitchChangeListener.
                if (!isSelected) {
                    asCompoundButton.setChecked(matchesSetting);
                    compoundSwitch.setChecked(SettingsHelper.matchesSetting(configureActivity.activity, "fileIgnoreLocation", "true"));
                    return;
                } else {
                    return;
                }
            case 3:
                final View root_view = highlight.divider;
                ConfigureActivity.setupAddButton(configureActivity, isSelected);
                // The save and font buttons share the activity's onSaveClick listener.
                root_view.findViewById(R.id.custom_config_save).setOnClickListener(configureActivity.onSaveClick);
                root_view.findViewById(R.id.custom_config_font).setOnClickListener(configureActivity.onSaveClick);
                return;
        }
    }
}
