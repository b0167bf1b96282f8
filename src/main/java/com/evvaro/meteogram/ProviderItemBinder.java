package com.evvaro.meteogram;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.chart.ChartSettingsProvider;

import java.util.HashMap;

// Binds either a colour swatch label or the name and logo of the selected weather provider
public final class ProviderItemBinder implements ListProvider {
    public final int kind;
    public final HashMapProvider owner;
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
                final TextView tv = ((CompoundColorSwatch) holder.itemView).getLabelTextView();
                // The swatch label takes one of two strings, depending on the PreferenceMatcher
                // held in data. The owner must be a ChartSettingsProvider whose versionTag is a
                // SettingsSection.
                tv.setText(((PreferenceMatcher) data).test() ? ((SettingsSection) ((ChartSettingsProvider) owner).versionTag).activity.getString(2131891853) : ((SettingsSection) ((ChartSettingsProvider) owner).versionTag).activity.getString(2131891852));
                break;
            }
            default: {
                // Keys are stored provider preference values, and a "|" suffix marks a model
                // variant. Variants of one source share an entry, so they get the same name and
                // logo. A zero resource id means "none" and hides that part: knmi.nl has no logo,
                // and "none" has neither name nor logo.
                final HashMap<String, ProviderInfo> providerLogos = new HashMap<>();
                providerLogos.put("met.no", new ProviderInfo(2131891681, 45, 2131231268, 2131231268));
                providerLogos.put("apple.com|weatherkit", new ProviderInfo(2131891641, 66, 2131231248, 2131231247));
                providerLogos.put("pirateweather.net", new ProviderInfo(2131891707, 46, 2131231280, 2131231280));
                providerLogos.put("wwo.com", new ProviderInfo(2131891747, 64, 2131231290, 2131231290));
                providerLogos.put("noaa.gov", new ProviderInfo(2131891689, 85, 2131231277, 2131231276));
                providerLogos.put("openweathermap.org", new ProviderInfo(2131891692, 64, 2131231279, 2131231279));
                providerLogos.put("accuweather.com", new ProviderInfo(2131891634, 32, 2131231246, 2131231246));
                providerLogos.put("meteoblue.com", new ProviderInfo(2131891683, 42, 2131231272, 2131231271));
                providerLogos.put("metoffice.gov.uk", new ProviderInfo(2131891687, 70, 2131231270, 2131231269));
                providerLogos.put("metoffice.com", new ProviderInfo(2131891686, 70, 2131231270, 2131231269));
                providerLogos.put("bom.gov.au", new ProviderInfo(2131891649, 70, 2131231250, 2131231249));
                providerLogos.put("meteofrance.fr|arome", new ProviderInfo(2131891684, 75, 2131231273, 2131231273));
                providerLogos.put("meteofrance.fr|arpege-europe", new ProviderInfo(2131891684, 75, 2131231273, 2131231273));
                providerLogos.put("meteofrance.fr|arpege-global", new ProviderInfo(2131891684, 75, 2131231273, 2131231273));
                providerLogos.put("meteofrance.fr|merged", new ProviderInfo(2131891684, 75, 2131231273, 2131231273));
                providerLogos.put("smhi.se", new ProviderInfo(2131891714, 38, 2131231282, 2131231281));
                providerLogos.put("fmi.fi|harmonie", new ProviderInfo(2131891670, 58, 2131231261, 2131231260));
                providerLogos.put("fmi.fi|ecmwf", new ProviderInfo(2131891670, 58, 2131231261, 2131231260));
                providerLogos.put("dwd.de|mosmix", new ProviderInfo(2131891667, 70, 2131231258, 2131231257));
                providerLogos.put("dwd.de|icon-d2", new ProviderInfo(2131891667, 70, 2131231258, 2131231257));
                providerLogos.put("dwd.de|icon-eu", new ProviderInfo(2131891667, 70, 2131231258, 2131231257));
                providerLogos.put("dwd.de|icon", new ProviderInfo(2131891667, 70, 2131231258, 2131231257));
                providerLogos.put("dwd.de|icon-merged", new ProviderInfo(2131891667, 70, 2131231258, 2131231257));
                providerLogos.put("weather.com", new ProviderInfo(2131891738, 75, 2131231288, 2131231287));
                providerLogos.put("weatherbit.io", new ProviderInfo(2131891740, 64, 2131231289, 2131231289));
                providerLogos.put("meteogroup.com", new ProviderInfo(2131891685, 32, 2131231275, 2131231274));
                providerLogos.put("here.com", new ProviderInfo(2131891674, 54, 2131231265, 2131231264));
                providerLogos.put("openmeteo.com", new ProviderInfo(2131891691, 64, 2131231278, 2131231278));
                providerLogos.put("weather.gc.ca|gem-merged", new ProviderInfo(2131891739, 42, 2131231252, 2131231252));
                providerLogos.put("jma.go.jp|jma-merged", new ProviderInfo(2131891677, 64, 2131231266, 2131231266));
                providerLogos.put("noaa.gov|gfs-merged", new ProviderInfo(2131891690, 85, 2131231277, 2131231276));
                providerLogos.put("ecmwf.int|ifs", new ProviderInfo(2131891668, 36, 2131231259, 2131231259));
                providerLogos.put("dmi.dk|dmi-merged", new ProviderInfo(2131891666, 76, 2131231256, 2131231256));
                providerLogos.put("knmi.nl|knmi-merged", new ProviderInfo(2131891679, 80, 2131231267, 2131231267));
                providerLogos.put("cma.gov.cn|cma-grapes-global", new ProviderInfo(2131891655, 92, 2131231251, 2131231251));
                providerLogos.put("bom.gov.au|bom-access-global", new ProviderInfo(2131891650, 70, 2131231250, 2131231249));
                providerLogos.put("metoffice.gov.uk|ukmo-merged", new ProviderInfo(2131891688, 70, 2131231270, 2131231269));
                providerLogos.put("copernicus.eu|cams", new ProviderInfo(2131891659, 66, 2131231253, 2131231253));
                providerLogos.put("foreca.com", new ProviderInfo(2131891671, 32, 2131231263, 2131231262));
                providerLogos.put("visualcrossing.com", new ProviderInfo(2131891732, 52, 2131231286, 2131231285));
                providerLogos.put("knmi.nl", new ProviderInfo(2131891678, 0, 0, 0));
                providerLogos.put("tomorrow.io", new ProviderInfo(2131891723, 32, 2131231284, 2131231283));
                providerLogos.put("none", new ProviderInfo(0, 0, 0, 0));

                SettingsSection section = (SettingsSection) ((ChartSettingsProvider) owner).versionTag;
                String selectedProviderString = SettingsHelper.getDefaultString(section.context, (String) data);
                // A value missing from the map gives null, and then the row is not bound at all.
                ProviderInfo p = providerLogos.get(selectedProviderString);

                // "system" follows the device theme
                String appTheme = SettingsHelper.getStringPreference(section.context, Integer.MAX_VALUE, "appTheme", 2131886219);
                // Any theme other than "dark", after "system" is resolved, picks the light logo.
                boolean darkTheme = (appTheme.equals("system") ? MeteogramUtils.getSystemTheme(section.context) : appTheme).equals("dark");

                if (p != null) {
                    int nameId = p.nameResId;
                    // This value is used as the logo's maximum height in dp, not its width.
                    int widthdp = p.logoHeightDp;

                    String name = nameId == 0 ? "" : section.context.getString(nameId);
                    int selectedLogoId = darkTheme ? p.darkLogoResId : p.lightLogoResId;

                    // Set the provider name
                    boolean shouldHideProviderName;
                    if (name.isEmpty()) {
                        shouldHideProviderName = true;
                    } else if (data.equals("providerB")) {
                        // Hide the secondary provider's name when it matches the primary provider's
                        ProviderInfo primaryProvider = providerLogos.get(SettingsHelper.getDefaultString(section.context, "provider"));
                        // This compares display names, not keys. For example, "dwd.de|icon" as
                        // primary and "dwd.de|mosmix" as secondary share a name, so the secondary
                        // name is hidden. If the primary is not in the map, the name stays
                        // visible.
                        shouldHideProviderName = primaryProvider != null && primaryProvider.nameResId != 0 && name.equals(section.context.getString(primaryProvider.nameResId));
                    } else {
                        shouldHideProviderName = false;
                    }
                    TextView textView = holder.itemView.findViewById(R.id.provider_name);

                    boolean showText;
                    if (!shouldHideProviderName && textView != null) {
                        textView.setText(name);
                        // Replaces the plain text set just above with an HTML-rendered version of
                        // the same string resource.
                        if (selectedProviderString.equals("pirateweather.net")) {
                            ConfigureActivity.setLinkedText(holder.itemView, R.id.provider_name, section.activity.getString(2131891707));
                        }
                        showText = true;
                    } else {
                        // The name view is also hidden when the layout has no provider_name view.
                        section.activity.setViewVisibilityById(R.id.provider_name, holder.itemView, View.GONE, false);
                        showText = false;
                    }

                    // Set the provider logo (hide altogether if not used)
                    boolean showLogo = false;
                    ImageView imageView = holder.itemView.findViewById(R.id.provider_logo);
                    // A zero logo id or a missing logo view hides the logo.
                    if (selectedLogoId != 0 && imageView != null) {
                        imageView.setMaxHeight(MeteogramUtils.dpToPx(widthdp));
                        imageView.setImageResource(selectedLogoId);
                        showLogo = true;
                    } else {
                        section.activity.setViewVisibilityById(R.id.provider_logo, holder.itemView, View.GONE, false);
                    }

                    // Bottom padding depends on what is left: logo only gives 14dp, neither gives
                    // 8dp. When text is shown, the padding is left unchanged.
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
