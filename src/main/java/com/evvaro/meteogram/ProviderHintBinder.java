/*
 * Fills one row of the provider settings list, chosen by mode. Mode 0 shows a description with a
 * link to the website's provider variables page for the current locale. Any other mode lays out
 * provider filter chips over the forecast providers and their display names.
 */
package com.evvaro.meteogram;

import app.chart.ChartSettingsProvider;

public final class ProviderHintBinder implements ListProvider {
    public final int mode;
    public final ChartSettingsProvider holder;

    public ProviderHintBinder(ChartSettingsProvider holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void bindTo(ItemViewHolder vh) {
        if (mode == 0) {
            SettingsSection section = (SettingsSection) holder.versionTag;

            String rawMessage = section.activity.getString(R.string.provider_variables_desc);
            String locale = MeteogramUtils.getAppLocale(section.context);
            // The link is the website string resource, then /getProviderVariables/, then the
            // locale; every {url} in the text is replaced, and text without one is shown
            // unchanged.
            String resolvedUrl = section.activity.getString(R.string.website) + "/getProviderVariables/" + locale;
            String message = rawMessage.replace("{url}", resolvedUrl);

            ConfigureActivity.setLinkedText(vh.itemView, R.id.provider_variables_desc, message);
        } else {
            String[] forecastProviders = Settings2.forecastProviders;

            SettingsSection section = (SettingsSection) holder.versionTag;
            String[] labels = section.activity.getResources().getStringArray(R.array.mapping_provider_names);
            // There are three option keys but only provider and providerB as preferences; addChips
            // receives both arrays, with null as its last argument.
            String[] options = new String[]{"provider", "providerB", "infoProvider"};
            String[] preferences = new String[]{"provider", "providerB"};
            SettingsSection.addChips(section.context, section.activity, vh, "providerFilter", forecastProviders, labels, options, preferences, null);
        }
    }
}
