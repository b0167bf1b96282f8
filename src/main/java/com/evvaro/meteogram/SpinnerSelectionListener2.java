/*
 * Spinner selection handler whose constructor fixes its type. The two-argument form handles the
 * app language and the three-argument form handles the app theme. On each selection it reads the
 * chosen value and compares it with the stored one. Only when the value has changed does it save
 * the selection and apply it.
 */
package com.evvaro.meteogram;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener2
        implements AdapterView.OnItemSelectedListener {

    public final int type;
    public final ListProvider owner;
    public final CompoundSpinner spinner;
    public SpinnerSelectionListener2(SettingsItemBinder owner, CompoundSpinner spinner) {
        type = 0;
        this.owner = owner;
        this.spinner = spinner;
    }

    public SpinnerSelectionListener2(SettingsItemBinder owner, CompoundSpinner spinner, ItemViewHolder itemHolder) {
        type = 1;
        this.owner = owner;
        this.spinner = spinner;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switch (type) {
            case 0:
                final String items = this.spinner.selectItem(adapterView, position);
                SettingsItemBinder itemBinder = (SettingsItemBinder) owner;
                // Comparing first means that re-selecting the stored language does nothing. On a
                // change, both translation notice values are reset to their defaults and every
                // widget is redrawn with reason locale_change, and only then does setAppLocale
                // switch the locale.
                if (!items.equals(SettingsHelper.getWidgetString(((SettingsSection) itemBinder.adapter.section).context, "appLocale"))) {
                    this.spinner.saveSelection(adapterView, position);
                    SettingsHelper.setWidgetString(((SettingsSection) itemBinder.adapter.section).context, "translationProgress", ((SettingsSection) itemBinder.adapter.section).activity.getString(R.string.translation_progress_default));
                    SettingsHelper.setWidgetString(((SettingsSection) itemBinder.adapter.section).context, "lastShowedTranslationsInfo", ((SettingsSection) itemBinder.adapter.section).activity.getString(R.string.last_showed_translations_info_default));
                    MeteogramWidget.updateAllWidgets(((SettingsSection) itemBinder.adapter.section).context, "locale_change");
                    LocaleContextWrapper.setAppLocale(((SettingsSection) itemBinder.adapter.section).context, items);
                }

                return;
            default:
                String items2 = this.spinner.selectItem(adapterView, position);
                SettingsItemBinder owner = (SettingsItemBinder) this.owner;
                // On a theme change the UI mode is set from the chosen value, and refreshDarkTheme
                // then applies it with the section's context.
                if (!items2.equals(SettingsHelper.getWidgetString(((SettingsSection) owner.adapter.section).context, "appTheme"))) {
                    this.spinner.saveSelection(adapterView, position);
                            MeteogramUtils.setUiMode(items2);
                            MeteogramUtils.refreshDarkTheme(((SettingsSection) owner.adapter.section).context);
                }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
