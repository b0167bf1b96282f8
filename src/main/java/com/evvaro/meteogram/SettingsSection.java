/*
 * Builds the settings rows of one named section of the widget configuration screen, mapping
 * preference keys to the row objects that decide how each row shows. The constructor picks a
 * provider by section key and takes its values as preferences; the helper methods fill
 * caller-supplied maps with provider and placement rows, and addChips turns parallel value and
 * label arrays into checkable chips.
 */
package com.evvaro.meteogram;

import android.content.Context;

import appset.Message2;
import app.chart.ChartSettingsProvider;
import app.core.AppTaskDispatcher;
import app.core.ClientSettings;
import app.core.ServiceHolder;
import app.core.WorkDependencies;
import app.signals.SignalBuilder;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SettingsSection {
    public final Context context;
    public final ConfigureActivity activity;
    public final String sectionKey;
    public final Map preferences;
    /**
     * Holds the fragment's appWidgetId.
     */
    public final int mode;
    /**
     * Holds the fragment's fromWidget flag.
     */
    public final boolean enabled;
    public final ProviderListener providerListener;
    public final ProviderListener providerListenerB;
    public final Condition condition;
    public final ViewBinder defaultListener;

    public SettingsSection(SettingsFragment settingsFragment, ConfigureActivity activity, Context context, String sectionKey) {

        // Listeners, condition and default binder are assigned before the provider switch, so
        // every field except preferences is already set when provider.getValues() runs.
        this.providerListener = new ProviderListener(this, 0);
        this.providerListenerB = new ProviderListener(this, 1);
        this.condition = new NotificationsCondition(this);
        this.defaultListener = new ViewBinder();
        this.activity = activity;
        this.context = context;
        this.sectionKey = sectionKey;
        this.mode = settingsFragment.appWidgetId;
        this.enabled = settingsFragment.fromWidget;
        HashMapProvider provider;
        switch (sectionKey) {
            case "generalSettings":
                provider = new TimeRangeHolder(this, 0);
                break;
            case "advancedSettings":
                provider = new ChartSettings(this, 0);
                break;
            case "dayAndNight":
                provider = new ChartSettingsProvider(this, 2);
                break;
            case "tokenSystem":
                provider = new ServiceHolder(this);
                break;
            case "alertsBar":
                provider = new ClientSettings(this);
                break;
            case "apiKey":
                provider = new RowsBuilder(this, 0);
                break;
            case "airAndPollenBar":
                provider = new MeteogramInfoProvider(this, 0);
                break;
            case "header":
                // The header provider is wired by hand: its condition, flag check and list item
                // over the header alert keys are set before getValues() is called below.
                WorkDependencies headerProvider = new WorkDependencies(0);
                headerProvider.preferences = this;

                SettingCondition headerCondition = new SettingCondition(headerProvider, 3);
                headerProvider.database = headerCondition;
                headerProvider.service = new FlagCheck(1);
                String[] headerKeys = new String[]{"headerAlerts", "headerAlertsUpgrade", "headerAlertsColor", "headerAlertsCustomColor", "headerAlertsReplace", "headerAlertsReplaceArr", "headerAlertsTruncate", "headerAlertsTruncateAt", "headerAlertsIndex"};
                SettingsListItem headerItem = new SettingsListItem(this, headerCondition, Arrays.asList(headerKeys));
                headerProvider.options = headerItem;
                provider = headerProvider;
                break;
            case "provider":
                provider = new ChartSettingsProvider(this, 3);
                break;
            case "indicesBar":
                provider = new RowsBuilder(this, 1);
                break;
            case "trendsBar":
                provider = new ChartSettings(this, 2);
                break;
            case "weatherBar":
                provider = new AppTaskDispatcher(this);
                break;
            case "windArrows":
                provider = new MeteogramInfoProvider(this, 2);
                break;
            case "headerMetar":
                provider = new MeteogramInfoProvider(this, 1);
                break;
            case "chartStyle":
                provider = new SignalBuilder(this);
                break;
            case "timeSettings":
                provider = new TimeRangeHolder(this, 1);
                break;
            case "weatherSymbols":
                provider = new Message2(this);
                break;
            // Any key not listed, including null-free unknown names, falls back to ChartSettings
            // mode 1, so a misspelled section key silently shows that section's rows.
            default:
                provider = new ChartSettings(this, 1);
        }

        this.preferences = provider.getValues();
    }

    /**
     * Returns a regex matching every string except exactly value; for "none" it gives
     * ^(?!(none)$).*$, which rejects "none" but accepts "", "nonee" and "open". value is inserted
     * unescaped, so regex metacharacters in it act as regex.
     */
    public static String excludeExact(String value) {
        return "^(?!(" + value + ")$).*$";
    }

    public final HashMap createSectionMap() {
        HashMap map = new HashMap();
        map.put("sectionHeading", new ViewBinder(this, 0));
        return map;
    }

    /**
     * values and labels are read by the same index, so labels must be at least as long as values
     * or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static void addChips(Context context, ConfigureActivity activity, ItemViewHolder holder, String prefKey, String[] values, String[] labels, String[] extraValues, String[] extraKeys, String lockedValue) {
        // The stored list holds unchecked values: a chip starts checked only when its value is
        // absent from it.
        ArrayList excluded = MeteogramUtils.parseStringList(SettingsHelper.getDefaultString(context, prefKey));
        boolean isProviderFilter = prefKey.equals("providerFilter");
        ArrayList disabledProviders;
        if (isProviderFilter) {
            // Only for the provider filter, providers listed in disableProviders are read so they
            // get no chip at all.
            disabledProviders = MeteogramUtils.parseStringList(SettingsHelper.getStringPreference(context, Integer.MAX_VALUE, "disableProviders", SettingsHelper.getDefaultStringResId(context, "disableProviders")));
        } else {
            disabledProviders = null;
        }

        // Chips are appended to the group found by view id in the holder's row, after any chips
        // already in it.
        ChipGroup chipGroup = (ChipGroup) holder.itemView.findViewById(2131296739);

        for (int i = 0; i < values.length; ++i) {
            String value = values[i];
            String label = labels[i];
            if (isProviderFilter) {
                if (disabledProviders != null && disabledProviders.contains(value)) {
                    continue;
                }

                // Drop bracketed notes from provider names
                if (!value.startsWith("metoffice")) {
                    // Strips ASCII and full-width parenthesised notes, then collapses double
                    // spaces, e.g. "Foo (Bar) Baz" becomes "Foo  Baz" and then "Foo Baz"; labels
                    // of values starting with metoffice keep their brackets.
                    label = label.replaceAll("\\(.*?\\)", "").replaceAll("（.*?）", "").replaceAll(" {2}", " ").trim();
                }
            }

            Chip chip = new Chip(activity, null, R.attr.chipStyle);
            chip.setText(label);
            // The id is the index into values even when earlier entries were skipped, so chip ids
            // stay aligned with the arrays passed to the click listener.
            chip.setId(i);
            chip.setCheckable(true);
            chip.setChecked(!excluded.contains(value));
            chip.setCheckedIconVisible(false);
            // The chip whose value equals lockedValue cannot be toggled; with a null lockedValue
            // every chip stays enabled.
            chip.setEnabled(!value.equals(lockedValue));
            chip.setOnClickListener(new ChipSelectionClickListener(context, activity, chipGroup, values, prefKey, extraKeys, holder, extraValues));
            chipGroup.addView(chip);
        }

    }

    /**
     * Fills map with the rows of a section's provider settings, all keyed by sectionKey plus a
     * suffix. mainProvider, mainProviderB and providerMultiUpgrade are not prefixed, so calling
     * this for two sections on one map leaves only the second section's entries under them.
     */
    public final void putProviderEntries(HashMap map) {
        ProviderListener listenerB = new ProviderListener(this, 2);
        String keyA = sectionKey + "Provider";
        ProviderEnabledCondition condA = new ProviderEnabledCondition(this, sectionKey + "Provider");
        SettingsListItem itemA = new SettingsListItem(this, condA, Collections.singletonList("dummy_affects"));
        map.put(keyA, itemA);
        map.put("mainProvider", new ProviderItem(this, sectionKey, true));
        String keyB = sectionKey + "ProviderB";
        ProviderEnabledCondition condB = new ProviderEnabledCondition(this, sectionKey + "ProviderB");
        SettingsListItem itemB = new SettingsListItem(this, condB, Collections.singletonList("dummy_affects"));
        map.put(keyB, itemB);
        map.put("mainProviderB", new ProviderItem(this, sectionKey, false));
        String upgradeKey = sectionKey + "ProviderUpgrade";
        InfoRowItem upgradeItem = new InfoRowItem(this, sectionKey + "Provider", sectionKey + "ProviderB");
        map.put(upgradeKey, upgradeItem);
        String transitionKey = sectionKey + "ProviderTransition";
        String transitionPref = sectionKey + "ProviderB";
        String transitionPattern = excludeExact("none");
        Context ctx = this.context;
        // Built with excludeExact("none"), so it is matched by any value of the ProviderB
        // preference except exactly none.
        PreferenceMatcher transitionCond = new PreferenceMatcher(ctx, transitionPref, transitionPattern);
        ItemListProvider transitionItem = new ItemListProvider(transitionCond);
        // This ProviderTransition entry is replaced further down, so the map ends up holding
        // transitionItem2, which also needs followCond and the multi preference set to false.
        map.put(transitionKey, transitionItem);
        String infoKey = "info_" + sectionKey + "NotAvailable";
        ProviderCondition infoCond = new ProviderCondition(this, 0);
        ItemListProvider infoItem = new ItemListProvider(infoCond);
        map.put(infoKey, infoItem);
        String followPref = sectionKey + "ProviderFollow";
        PreferenceMatcher followCond = new PreferenceMatcher(ctx, followPref, "false");
        String[] followSections = {"weatherSymbols", "cloudLayers"};
        VisibilityCondition2 visCond = new VisibilityCondition2(0, this, followSections);
        map.put(sectionKey + "ProviderFollow", defaultListener);
        String multiKey = sectionKey + "ProviderMulti";
        SettingsListItem multiItem = new SettingsListItem(this, listenerB, Collections.singletonList("dummy_affects"), Arrays.asList(followCond, visCond));
        map.put(multiKey, multiItem);
        ConfigRowSpec multiUpgrade = new ConfigRowSpec(this, listenerB, 4);
        map.put("providerMultiUpgrade", multiUpgrade);
        String multiPref = sectionKey + "ProviderMulti";
        // The same followCond and transitionCond instances are reused across several rows, so each
        // row is checked against the same preference keys.
        List<Condition> transitionConds = Arrays.asList(followCond, new PreferenceMatcher(ctx, multiPref, "false"), transitionCond);
        ItemListProvider transitionItem2 = new ItemListProvider(transitionConds, 1);
        String multiPref2 = sectionKey + "ProviderMulti";
        List<Condition> functionConds = Arrays.asList(followCond, new PreferenceMatcher(ctx, multiPref2, "false"), visCond);
        ConfigRowSpec functionItem = new ConfigRowSpec(functionConds);
        ProviderCondition functionCond = new ProviderCondition(this, 1);
        ItemListProvider functionItem2 = new ItemListProvider(functionCond);
        map.put(sectionKey + "ProviderTransition", transitionItem2);
        map.put(sectionKey + "ProviderFunction", functionItem);
        map.put(sectionKey + "ProviderFunctionCustom", functionItem2);
        String multiPref3 = sectionKey + "ProviderMulti";
        // Unlike the function rows, which need ProviderMulti set to false, these styling rows need
        // it set to true; all five keys share one ItemListProvider instance.
        List<Condition> opacityConds = Arrays.asList(followCond, new PreferenceMatcher(ctx, multiPref3, "true"), visCond);
        ItemListProvider opacityItem = new ItemListProvider(opacityConds, 1);
        map.put(sectionKey + "ProviderFillOpacityR", opacityItem);
        map.put(sectionKey + "ProviderFillOpacityS", opacityItem);
        map.put(sectionKey + "ProviderDashStyle", opacityItem);
        map.put(sectionKey + "ProviderLineWidth", opacityItem);
        map.put(sectionKey + "ProviderMergeBelow", opacityItem);

    }

    /**
     * For prefix "alerts", alertsPlacement uses the default binder, while alertsMinPadding,
     * alertsMaxPadding and alertsZIndex share one row bound to a matcher on alertsPlacement equal
     * to plot.
     */
    public final void putPlacementEntries(String prefix, HashMap map) {
        PreferenceMatcher plotCond = new PreferenceMatcher(this.context, prefix.concat("Placement"), "plot");
        ItemListProvider plotItem = new ItemListProvider(plotCond);
        map.put(prefix.concat("Placement"), this.defaultListener);
        map.put(prefix.concat("MinPadding"), plotItem);
        map.put(prefix.concat("MaxPadding"), plotItem);
        map.put(prefix.concat("ZIndex"), plotItem);
    }
}
