/*
 * Binds settings list rows. The type chooses what bindTo puts on a recycled row view, and it
 * reaches the ConfigureActivity and the context through the SettingsSection held in the adapter's
 * section field. A row is either filled with chips or given click or change listeners. Each
 * listener carries this binder, so it can reach the same section when it fires later.
 */
package com.evvaro.meteogram;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import app.snackbar.ActionClickListener;

public final class SettingsItemBinder
        implements ListProvider {
    public final int type;
    public final TimeRangeHolder adapter;
    public SettingsItemBinder(TimeRangeHolder adapter, int type) {
        this.type = type;
        this.adapter = adapter;
    }

    @Override
    public final void bindTo(ItemViewHolder itemHolder) {
        switch (type) {
            case 0:
                // SectionFilters
                final ArrayList<String> sectionKeys = new ArrayList<String>();
                final ArrayList<String> sectionNames = new ArrayList<String>();
                for (SectionInfo si : (ArrayList<SectionInfo>) ((SettingsSection) adapter.section).activity.sectionAdapter.sections) {
                    sectionKeys.add(si.name);
                    sectionNames.add(SectionInfo.getSectionTitle(((SettingsSection) adapter.section).activity, si.name));
                }
                SettingsSection.addChips(((SettingsSection) adapter.section).context, ((SettingsSection) adapter.section).activity, itemHolder, "sectionFilter", sectionKeys.toArray(new String[0]), sectionNames.toArray(new String[0]), new String[0], new String[0], ((SettingsSection) adapter.section).sectionKey);
                return;
            case 1:
                // The row's button sends its clicks to ActionClickListener with code 8, passing
                // this binder and the holder.
                final View button = itemHolder.itemView.findViewById(R.id.button);
                button.setOnClickListener(
                        new ActionClickListener(8, this, itemHolder)
                );
                return;
            case 2:
                final TextView account = ConfigureActivity.asTextView(itemHolder.itemView);
                final String text;
                // Without a valid account the row shows the error text. Otherwise it shows the
                // accountName stored under id Integer.MAX_VALUE, or the default account string
                // when none is stored.
                if (!MeteogramUtils.hasValidAccount(((SettingsSection) adapter.section).context)) {
                    text = ((SettingsSection) adapter.section).activity.getString(R.string.error_no_account);
                } else {
                    text = SettingsHelper.getStringPreference(((SettingsSection) adapter.section).context, Integer.MAX_VALUE, "accountName", R.string.default_account);
                }
                account.setText(text);
                account.setOnClickListener(((SettingsSection) adapter.section).activity.onClickAction7);
                // A long press clears the account and refreshes the dependent rows; see
                // SettingsLongClickListener.
                account.setOnLongClickListener(new SettingsLongClickListener(this, itemHolder));
                return;
            case 3:
                final CompoundSpinner forecastSpinner = (CompoundSpinner) itemHolder.itemView;
                // The two-argument listener compares and stores the appLocale value.
                forecastSpinner.setOnItemSelectedListener(new SpinnerSelectionListener2(this, forecastSpinner));

                return;
            case 4:
                final CompoundSpinner localeSpinner = (CompoundSpinner) itemHolder.itemView;
                // The three-argument listener compares and stores the appTheme value.
                localeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener2(this, localeSpinner, itemHolder));

                return;
            case 5:
                CompoundSwitch legendSwitch = (CompoundSwitch) itemHolder.itemView;
                // Switch rows share SwitchChangeListener, and its numeric code (2 here, 3 below)
                // selects what a toggle does.
                legendSwitch.setOnCheckedChangeListener(new SwitchChangeListener(2, this, legendSwitch));

                return;
            default:
                CompoundSwitch saverSwitch = (CompoundSwitch) itemHolder.itemView;
                saverSwitch.setOnCheckedChangeListener(new SwitchChangeListener(3, this, saverSwitch));
        }
    }
}
