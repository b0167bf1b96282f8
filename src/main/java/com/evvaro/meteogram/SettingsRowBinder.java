/*
 * Adds per-row behaviour to settings rows, picked by the kind set at construction. The wave row
 * shows a provider-specific info string, or hides it when none exists. Compound spinner rows get a
 * selection listener. Every other kind fills a summary of the enabled "Smart" series from
 * SettingsHelper's option list. Live switch states take priority over stored preferences in that
 * summary.
 */
package com.evvaro.meteogram;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

// Binds extra behaviour to settings rows, selected by kind.
public final class SettingsRowBinder implements ListProvider {
    public final int kind;
    public final ChartSettings holder;

    public SettingsRowBinder(ChartSettings holder, int switchCompoundSpinner) {
        this.kind = switchCompoundSpinner;
        this.holder = holder;
    }

    @Override
    public final void bindTo(com.evvaro.meteogram.ItemViewHolder myViewHolder) {
        switch (kind) {
            // Wave Description
            // If there is no info text, hide the text view only
            case 0: {
                View myView = myViewHolder.itemView;
                // Find the text control
                TextView waveInfo = myView.findViewById(R.id.textView_waveInfo);
                if (waveInfo != null) {
                    // The section's own provider wins. A null value or "global" falls back to the
                    // app-wide "provider" setting.
                    String currentProvider = SettingsHelper.getDefaultString(holder.helper.context, holder.helper.sectionKey + "Provider");
                    // Check for global provider
                    if (currentProvider == null || currentProvider.equals("global")) {
                        currentProvider = SettingsHelper.getDefaultString(holder.helper.context, "provider");
                    }
                    // Android resource names cannot hold dots, hyphens or pipes, so each becomes
                    // an underscore. For example, "x.y-z" looks up "info_wave_x_y_z".
                    currentProvider = currentProvider.replace(".", "_").replace("|", "_").replace("-", "_");
                    String info = MeteogramUtils.getStringResourceByName(holder.helper.context, "info_wave_" + currentProvider);
                    // When no resource matches, only the info text view is hidden; the rest of the
                    // row stays visible.
                    if (info == null) {
                        holder.helper.activity.setViewVisibilityById(R.id.textView_waveInfo, myView, View.GONE, false);
                    } else {
                        waveInfo.setText(info);
                    }
                }
                break;
            }
            // Set up compound spinners to respond to item selection
            case 1: {
                // For this kind the row's itemView must itself be a CompoundSpinner, or the cast
                // throws.
                CompoundSpinner spinner = (CompoundSpinner) myViewHolder.itemView;
                spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, spinner, myViewHolder));
                break;
            }
            // Summary of the enabled 'smart' series
            default: {
                View myView = myViewHolder.itemView;
                // Find the text control
                TextView weatherIntensitySummary = myView.findViewById(R.id.textView_expectedAdvanced);
                if (weatherIntensitySummary != null) {
                    ConfigureActivity activity = holder.helper.activity;
                    // Iterate through all options and their associated switches.
                    String intensitySummary = "";
                    // Each enabled option adds one line to the summary, in the order getAllOptions
                    // returns them.
                    ArrayList<OptionItem> options = SettingsHelper.getAllOptions();
                    for (OptionItem ref : options) {
                        final String key = ref.key;
                        // Only use 'smart'-related keys, excluding the 'headerSmart' key.
                        if (key.matches("^(.+)Smart$")) {
                            if (!key.equals("headerSmart")) {
                                final View input = activity.findViewById(ref.viewId);
                                ConfigureActivity context = activity.activity;
                                final boolean state;
                                // A switch currently in the activity's view tree takes priority.
                                // When the row is not inflated, the stored preference is used
                                // instead, falling back to ref.defaultResId, and it counts as on
                                // only when it equals "true".
                                if (input != null) {
                                    state = ConfigureActivity.asCompoundButton(input).isChecked();
                                } else {
                                    state = SettingsHelper.getStringPreference(context, Integer.MAX_VALUE - 3, key, ref.defaultResId).equals("true");
                                }
                                if(state) {
                                    String hyphenationCharacter = "\u2192";
                                    // The lower cut-off comes only from getDefaultString. The
                                    // middle, upper and weighting values are read from stored
                                    // preferences, with their default resource as the fallback.
                                    String lowerCutOff = SettingsHelper.getDefaultString(context, key.concat("Lower"));
                                    String midPointCutOff = SettingsHelper.getStringPreference(context, Integer.MAX_VALUE - 3, key.concat("Middle"), SettingsHelper.getDefaultStringResId(context, key.concat("Middle")));
                                    String upperCutOff = SettingsHelper.getStringPreference(context, Integer.MAX_VALUE - 3, key.concat("Upper"), SettingsHelper.getDefaultStringResId(context, key.concat("Upper")));
                                    String weighting = SettingsHelper.getStringPreference(context, Integer.MAX_VALUE - 3, key.concat("Weighting"), SettingsHelper.getDefaultStringResId(context, key.concat("Weighting")));
                                    // Remove 'Smart' from the key to get the data series used for this 'smart' series
                                    String sectionKey = key.replace("Smart", "");
                                    String configureTitle = SectionInfo.getSectionTitle(activity, sectionKey);
                                    // A newline comes before every entry except the first. For
                                    // example, two enabled series give "⦿ A (w | l → m → u)" and
                                    // "⦿ B (…)" on separate lines.
                                    intensitySummary = new StringBuilder(intensitySummary)
                                            .append((intensitySummary.isEmpty()) ? "" : "\n")
                                            .append("\u29BF ")
                                            .append(configureTitle)
                                            .append(" (")
                                            .append(weighting)
                                            .append(" | ")
                                            .append(lowerCutOff)
                                            .append(" ").append(hyphenationCharacter).append(" ")
                                            .append(midPointCutOff)
                                            .append(" ").append(hyphenationCharacter).append(" ")
                                            .append(upperCutOff)
                                            .append(")")
                                            .toString();
                                }
                            }
                        }
                    }
                    // When no smart series is enabled, the string is still empty, so the fallback
                    // info string is shown instead.
                    weatherIntensitySummary.setText((!intensitySummary.isEmpty()) ? intensitySummary : activity.getString(R.string.config_expected_override_info));
                }
            }
        }
    }
}
