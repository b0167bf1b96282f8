/*
 * Binds one of two row types, casting the owner to ChartSettingsProvider in both. Kind 0 sets a
 * colour swatch label from a preference matcher, and any other kind shows the selected weather
 * provider's name and logo. The provider branch rebuilds a table from provider key to name, logo
 * height and two logos on every bind. It looks up the key stored under the preference named by
 * data and picks the dark or light logo from the app theme. It then hides whichever of name and
 * logo is unused and sets the inner row's bottom padding to match what remains visible.
 */
package com.evvaro.meteogram;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.chart.ChartSettingsProvider;

import java.util.HashMap;

// Binds either a colour swatch label or the name and logo of the selected weather provider
public final class ProviderItemBinder implements ListProvider {
    /**
     * 0 picks the swatch label branch; any other value picks the provider branch.
     */
    public final int kind;
    /**
     * Its versionTag must be a SettingsSection, since both branches read the activity or context
     * from it.
     */
    public final HashMapProvider owner;
    /**
     * For kind 0 a PreferenceMatcher; otherwise a String naming the preference that holds the
     * selected provider key, also compared with providerB.
     */
    public final Object data;

    public ProviderItemBinder(HashMapProvider owner, Object data, int kind) {
        this.kind = kind;

        this.owner = owner;
        this.data = data;
    }

    @Override
    public void bindTo(ItemViewHolder holder) {
        switch (kind) {
            case 0: {
                // The item view must be a CompoundColorSwatch; the label reads the on string when
                // the matcher tests true and the off string otherwise.
                final TextView tv = ((CompoundColorSwatch) holder.itemView).getLabelTextView();
                tv.setText(((PreferenceMatcher) data).test() ? ((SettingsSection) ((ChartSettingsProvider) owner).versionTag).activity.getString(R.string.chart_swatch_on) : ((SettingsSection) ((ChartSettingsProvider) owner).versionTag).activity.getString(R.string.chart_swatch_off));
                break;
            }
            default: {
                // The table is built fresh on each bind, so an edited entry shows on the next bind
                // with nothing cached to clear. Keys are provider ids, some with a model after a
                // bar. Each value holds a name string id, a logo height in dp, a dark logo and a
                // light logo, read below as nameResId, logoHeightDp, darkLogoResId and
                // lightLogoResId.
                final HashMap<String, ProviderInfo> providerLogos = new HashMap<>();
                providerLogos.put("met.no", new ProviderInfo(R.string.provider_met_no, 45, R.drawable.logo_met_no, R.drawable.logo_met_no));
                providerLogos.put("apple.com|weatherkit", new ProviderInfo(R.string.provider_apple_com_weatherkit, 66, R.drawable.logo_apple_com_weatherkit_dark, R.drawable.logo_apple_com_weatherkit));
                providerLogos.put("pirateweather.net", new ProviderInfo(R.string.provider_pirateweather_net, 46, R.drawable.logo_pirateweather_net, R.drawable.logo_pirateweather_net));
                providerLogos.put("wwo.com", new ProviderInfo(R.string.provider_wwo_com, 64, R.drawable.logo_wwo_com, R.drawable.logo_wwo_com));
                providerLogos.put("noaa.gov", new ProviderInfo(R.string.provider_noaa_gov, 85, R.drawable.logo_noaa_gov_dark, R.drawable.logo_noaa_gov));
                providerLogos.put("openweathermap.org", new ProviderInfo(R.string.provider_openweathermap_org, 64, R.drawable.logo_openweathermap_org, R.drawable.logo_openweathermap_org));
                providerLogos.put("accuweather.com", new ProviderInfo(R.string.provider_accuweather_com, 32, R.drawable.logo_accuweather_com, R.drawable.logo_accuweather_com));
                providerLogos.put("meteoblue.com", new ProviderInfo(R.string.provider_meteoblue_com, 42, R.drawable.logo_meteoblue_com_dark, R.drawable.logo_meteoblue_com));
                providerLogos.put("metoffice.gov.uk", new ProviderInfo(R.string.provider_metoffice_gov_uk, 70, R.drawable.logo_metoffice_gov_uk_dark, R.drawable.logo_metoffice_gov_uk));
                providerLogos.put("metoffice.com", new ProviderInfo(R.string.provider_metoffice_com, 70, R.drawable.logo_metoffice_gov_uk_dark, R.drawable.logo_metoffice_gov_uk));
                providerLogos.put("bom.gov.au", new ProviderInfo(R.string.provider_bom_gov_au, 70, R.drawable.logo_bom_gov_au_dark, R.drawable.logo_bom_gov_au));
                // The four model keys below share one name and logo set, so they display
                // identically; several other groups of keys further down share entries the same
                // way.
                providerLogos.put("meteofrance.fr|arome", new ProviderInfo(R.string.provider_meteofrance_fr_arome, 75, R.drawable.logo_meteofrance_fr_arome, R.drawable.logo_meteofrance_fr_arome));
                providerLogos.put("meteofrance.fr|arpege-europe", new ProviderInfo(R.string.provider_meteofrance_fr_arome, 75, R.drawable.logo_meteofrance_fr_arome, R.drawable.logo_meteofrance_fr_arome));
                providerLogos.put("meteofrance.fr|arpege-global", new ProviderInfo(R.string.provider_meteofrance_fr_arome, 75, R.drawable.logo_meteofrance_fr_arome, R.drawable.logo_meteofrance_fr_arome));
                providerLogos.put("meteofrance.fr|merged", new ProviderInfo(R.string.provider_meteofrance_fr_arome, 75, R.drawable.logo_meteofrance_fr_arome, R.drawable.logo_meteofrance_fr_arome));
                providerLogos.put("smhi.se", new ProviderInfo(R.string.provider_smhi_se, 38, R.drawable.logo_smhi_se_dark, R.drawable.logo_smhi_se));
                providerLogos.put("fmi.fi|harmonie", new ProviderInfo(R.string.provider_fmi_fi_harmonie, 58, R.drawable.logo_fmi_fi_harmonie_dark, R.drawable.logo_fmi_fi_harmonie));
                providerLogos.put("fmi.fi|ecmwf", new ProviderInfo(R.string.provider_fmi_fi_harmonie, 58, R.drawable.logo_fmi_fi_harmonie_dark, R.drawable.logo_fmi_fi_harmonie));
                providerLogos.put("dwd.de|mosmix", new ProviderInfo(R.string.provider_dwd_de_mosmix, 70, R.drawable.logo_dwd_de_mosmix_dark, R.drawable.logo_dwd_de_mosmix));
                providerLogos.put("dwd.de|icon-d2", new ProviderInfo(R.string.provider_dwd_de_mosmix, 70, R.drawable.logo_dwd_de_mosmix_dark, R.drawable.logo_dwd_de_mosmix));
                providerLogos.put("dwd.de|icon-eu", new ProviderInfo(R.string.provider_dwd_de_mosmix, 70, R.drawable.logo_dwd_de_mosmix_dark, R.drawable.logo_dwd_de_mosmix));
                providerLogos.put("dwd.de|icon", new ProviderInfo(R.string.provider_dwd_de_mosmix, 70, R.drawable.logo_dwd_de_mosmix_dark, R.drawable.logo_dwd_de_mosmix));
                providerLogos.put("dwd.de|icon-merged", new ProviderInfo(R.string.provider_dwd_de_mosmix, 70, R.drawable.logo_dwd_de_mosmix_dark, R.drawable.logo_dwd_de_mosmix));
                providerLogos.put("weather.com", new ProviderInfo(R.string.provider_weather_com, 75, R.drawable.logo_weather_com_dark, R.drawable.logo_weather_com));
                providerLogos.put("weatherbit.io", new ProviderInfo(R.string.provider_weatherbit_io, 64, R.drawable.logo_weatherbit_io, R.drawable.logo_weatherbit_io));
                providerLogos.put("meteogroup.com", new ProviderInfo(R.string.provider_meteogroup_com, 32, R.drawable.logo_meteogroup_com_dark, R.drawable.logo_meteogroup_com));
                providerLogos.put("here.com", new ProviderInfo(R.string.provider_here_com, 54, R.drawable.logo_here_com_dark, R.drawable.logo_here_com));
                providerLogos.put("openmeteo.com", new ProviderInfo(R.string.provider_openmeteo_com, 64, R.drawable.logo_openmeteo_com, R.drawable.logo_openmeteo_com));
                providerLogos.put("weather.gc.ca|gem-merged", new ProviderInfo(R.string.provider_weather_gc_ca_gem_merged, 42, R.drawable.logo_weather_gc_ca_gem_merged, R.drawable.logo_weather_gc_ca_gem_merged));
                providerLogos.put("jma.go.jp|jma-merged", new ProviderInfo(R.string.provider_jma_go_jp_jma_merged, 64, R.drawable.logo_jma_go_jp_jma_merged, R.drawable.logo_jma_go_jp_jma_merged));
                providerLogos.put("noaa.gov|gfs-merged", new ProviderInfo(R.string.provider_noaa_gov_gfs_merged, 85, R.drawable.logo_noaa_gov_dark, R.drawable.logo_noaa_gov));
                providerLogos.put("ecmwf.int|ifs", new ProviderInfo(R.string.provider_ecmwf_int_ifs, 36, R.drawable.logo_ecmwf_int_ifs, R.drawable.logo_ecmwf_int_ifs));
                providerLogos.put("dmi.dk|dmi-merged", new ProviderInfo(R.string.provider_dmi_dk_dmi_merged, 76, R.drawable.logo_dmi_dk_dmi_merged, R.drawable.logo_dmi_dk_dmi_merged));
                providerLogos.put("knmi.nl|knmi-merged", new ProviderInfo(R.string.provider_knmi_nl_knmi_merged, 80, R.drawable.logo_knmi_nl_knmi_merged, R.drawable.logo_knmi_nl_knmi_merged));
                providerLogos.put("cma.gov.cn|cma-grapes-global", new ProviderInfo(R.string.provider_cma_gov_cn_cma_grapes_global, 92, R.drawable.logo_cma_gov_cn_cma_grapes_global, R.drawable.logo_cma_gov_cn_cma_grapes_global));
                providerLogos.put("bom.gov.au|bom-access-global", new ProviderInfo(R.string.provider_bom_gov_au_bom_access_global, 70, R.drawable.logo_bom_gov_au_dark, R.drawable.logo_bom_gov_au));
                providerLogos.put("metoffice.gov.uk|ukmo-merged", new ProviderInfo(R.string.provider_metoffice_gov_uk_ukmo_merged, 70, R.drawable.logo_metoffice_gov_uk_dark, R.drawable.logo_metoffice_gov_uk));
                providerLogos.put("copernicus.eu|cams", new ProviderInfo(R.string.provider_copernicus_eu_cams, 66, R.drawable.logo_copernicus_eu_cams, R.drawable.logo_copernicus_eu_cams));
                providerLogos.put("foreca.com", new ProviderInfo(R.string.provider_foreca_com, 32, R.drawable.logo_foreca_com_dark, R.drawable.logo_foreca_com));
                providerLogos.put("visualcrossing.com", new ProviderInfo(R.string.provider_visualcrossing_com, 52, R.drawable.logo_visualcrossing_com_dark, R.drawable.logo_visualcrossing_com));
                // This key has a name but logo ids of 0, so only its text shows and the logo view
                // is set to gone.
                providerLogos.put("knmi.nl", new ProviderInfo(R.string.provider_knmi_nl, 0, 0, 0));
                providerLogos.put("tomorrow.io", new ProviderInfo(R.string.provider_tomorrow_io, 32, R.drawable.logo_tomorrow_io_dark, R.drawable.logo_tomorrow_io));
                // Every field is 0, so the name is empty, both views are hidden, and the inner row
                // gets the 8 dp bottom padding.
                providerLogos.put("none", new ProviderInfo(0, 0, 0, 0));

                SettingsSection section = (SettingsSection) ((ChartSettingsProvider) owner).versionTag;
                // data names the preference, and its stored value is the key looked up here. A
                // value not in the table gives null, and then no view in the row is changed.
                String selectedProviderString = SettingsHelper.getDefaultString(section.context, (String) data);
                ProviderInfo p = providerLogos.get(selectedProviderString);

                // "system" follows the device theme
                String appTheme = SettingsHelper.getStringPreference(section.context, Integer.MAX_VALUE, "appTheme", R.string.default_appTheme);
                // Once a system value is replaced by the device theme, only an exact dark selects
                // the dark logo; light or any other value uses the light logo.
                boolean darkTheme = (appTheme.equals("system") ? MeteogramUtils.getSystemTheme(section.context) : appTheme).equals("dark");

                if (p != null) {
                    int nameId = p.nameResId;
                    // The logo height in dp, applied below as the image view's maximum height.
                    int widthdp = p.logoHeightDp;

                    // A name id of 0 gives an empty name, which takes the hide branch for the
                    // text.
                    String name = nameId == 0 ? "" : section.context.getString(nameId);
                    int selectedLogoId = darkTheme ? p.darkLogoResId : p.lightLogoResId;

                    // Set the provider name
                    boolean shouldHideProviderName;
                    if (name.isEmpty()) {
                        shouldHideProviderName = true;
                    } else if (data.equals("providerB")) {
                        // Hide the secondary provider's name when it matches the primary provider's
                        ProviderInfo primaryProvider = providerLogos.get(SettingsHelper.getDefaultString(section.context, "provider"));
                        // Example: when binding providerB while provider holds a key with the same
                        // display name, the name is hidden. If provider's key is not in the table
                        // or has name id 0, the name stays.
                        shouldHideProviderName = primaryProvider != null && primaryProvider.nameResId != 0 && name.equals(section.context.getString(primaryProvider.nameResId));
                    } else {
                        shouldHideProviderName = false;
                    }
                    TextView textView = holder.itemView.findViewById(R.id.provider_name);

                    boolean showText;
                    // A layout without a provider_name view also takes the hide branch, so
                    // showText is false there too.
                    if (!shouldHideProviderName && textView != null) {
                        textView.setText(name);
                        // For this one key, the plain text just set is replaced with linked text
                        // built from that provider's name string.
                        if (selectedProviderString.equals("pirateweather.net")) {
                            ConfigureActivity.setLinkedText(holder.itemView, R.id.provider_name, section.activity.getString(R.string.provider_pirateweather_net));
                        }
                        showText = true;
                    } else {
                        section.activity.setViewVisibilityById(R.id.provider_name, holder.itemView, View.GONE, false);
                        showText = false;
                    }

                    // Set the provider logo (hide altogether if not used)
                    boolean showLogo = false;
                    ImageView imageView = holder.itemView.findViewById(R.id.provider_logo);
                    // The logo shows only when the theme's logo id is non-zero and the layout has
                    // a provider_logo view. The table height, passed through
                    // MeteogramUtils.dpToPx, caps the image height.
                    if (selectedLogoId != 0 && imageView != null) {
                        imageView.setMaxHeight(MeteogramUtils.dpToPx(widthdp));
                        imageView.setImageResource(selectedLogoId);
                        showLogo = true;
                    } else {
                        section.activity.setViewVisibilityById(R.id.provider_logo, holder.itemView, View.GONE, false);
                    }

                    // With only the logo visible the inner row gets 14 dp bottom padding, and with
                    // neither visible it gets 8 dp; when the text shows, the padding is left as
                    // laid out. The left, top and right padding are kept. The layout must contain
                    // row_inner_last, or findViewById returns null and setPadding throws.
                    if (showLogo && !showText) {
                        View viewNoLogo = holder.itemView.findViewById(R.id.row_inner_last);
                        viewNoLogo.setPadding(
                            viewNoLogo.getPaddingLeft(),
                            viewNoLogo.getPaddingTop(),
                            viewNoLogo.getPaddingRight(),
                            MeteogramUtils.dpToPx(14));
                    } else if (!showLogo && !showText) {
                        View view = holder.itemView.findViewById(R.id.row_inner_last);
                        view.setPadding(
                            view.getPaddingLeft(),
                            view.getPaddingTop(),
                            view.getPaddingRight(),
                            MeteogramUtils.dpToPx(8));
                    }
                }
                break;
            }
        }
    }
}
