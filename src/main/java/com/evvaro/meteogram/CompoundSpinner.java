/*
 * Builds a labelled Spinner whose entries come from an option definition and whose selection
 * mirrors a preference. For the three chart font keys, populate first rebuilds the group, family
 * and style lists from Settings2.fontFamilies, in that order. It writes them into Settings2's
 * shared static arrays and into the option items, and replaces a stored family or style that is no
 * longer listed. For updateInterval it chooses between two interval lists instead. It then sets
 * the adapter and listener and selects the stored value; bindOptions, saveSelection and selectItem
 * handle later selection changes.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;

public class CompoundSpinner extends LinearLayout implements CompoundControl {

    /**
     * count is the id, label the preference key, format the visible label text, unit the label tag
     * and visible the indent flag.
     */
    public ColorValues attributes;
    public Spinner spinner;

    /** Host that supplies the activity; null when not attached. */
    public CompoundAttributes host = null;

    public CompoundSpinner(Context context) {
        super(context);
    }

    public CompoundSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, CompoundStyleables.CompoundSpinnerAttrs, 0, 0);

        ColorValues attributes = readAttributes(a, true);
        // Clearing count stops populate from calling setId.
        attributes.count = null;
        populate(context, attributes);
    }

    public final void populate(Context context, ColorValues attributes) {

        this.attributes = attributes;
        if (attributes.count != null) {
            setId(attributes.count);
        }

        removeAllViews();

        // A non-empty label text selects custom_spinner, and an empty one selects
        // custom_spinner_labeled.
        final int layoutResource = (attributes.format != null && !attributes.format.isEmpty())
            ? R.layout.custom_spinner
            : R.layout.custom_spinner_labeled;
        inflate(context, layoutResource, this);

        final TextView labelView = findViewById(R.id.spinner_name);
        if (labelView != null) {
            labelView.setText(attributes.format);
            labelView.setTag(attributes.unit);
            // A true visible flag indents the label by 20 dp.
            MeteogramUtils.setDpPadding(labelView, attributes.visible ? 20 : 0);
        }

        spinner = findViewById(R.id.spinner_control);

        // Host may not be set yet at populate time; fall back to context cast.
        final AppCompatActivity activity = (host != null) ? host.activity : (AppCompatActivity) getContext();
        final Spinner sp = spinner;
        final String spinnerLabel = this.attributes.label;
        final Context spCtx = sp.getContext();

        ArrayList<OptionItem> contextOptions = null;
        // Each of the three font spinners rebuilds all three lists, so the family and style lists
        // always follow the stored group.
        if (Arrays.asList("chartFontGroup", "chartFontFamily", "chartFontStyle")
                .contains(spinnerLabel)) {
            // Chart font entries are rebuilt from the font data, and the stored
            // family and style are replaced when no longer valid.
            contextOptions = SettingsHelper.chartStyleItems();
            final ArrayList<String> groupNames = new ArrayList<>();
            for (OptionGroups.OptionCategory group : Settings2.fontFamilies) {
                groupNames.add((String) group.primary);
            }
            // These static arrays are shared by every spinner, so the last spinner populated
            // decides their contents.
            Settings2.dynamicOptionsFirst = groupNames.toArray(new String[0]);
            for (OptionItem item : contextOptions) {
                if (item.key.equals("chartFontGroup")) {
                    item.values = Settings2.dynamicOptionsFirst;
                    break;
                }
            }
            // The stored group name picks the group; an unknown name falls back to the first
            // group.
            final String groupName = SettingsHelper.getDefaultString(spCtx, "chartFontGroup");
            OptionGroups.OptionCategory selectedGroup = null;
            for (OptionGroups.OptionCategory group : Settings2.fontFamilies) {
                if (((String) group.primary).equals(groupName)) {
                    selectedGroup = group;
                    break;
                }
            }
            if (selectedGroup == null) {
                selectedGroup = Settings2.fontFamilies[0];
            }
            final ArrayList<String> familyNames = new ArrayList<>();
            final OptionGroups.OptionEntry[] families = (OptionGroups.OptionEntry[]) selectedGroup.secondary;
            for (OptionGroups.OptionEntry family : families) {
                familyNames.add((String) family.value);
            }
            Settings2.dynamicOptionsSecond = familyNames.toArray(new String[0]);
            for (OptionItem item : contextOptions) {
                if (item.key.equals("chartFontFamily")) {
                    item.values = Settings2.dynamicOptionsSecond;
                    break;
                }
            }
            String familyName = SettingsHelper.getStringPreference(spCtx, 2147483644, "chartFontFamily",
                    SettingsHelper.getDefaultResId(spCtx, "chartFontFamily"));
            // A stored family missing from the current group is replaced with the group's first
            // family and saved.
            if (!familyNames.contains(familyName)) {
                familyName = familyNames.get(0);
                SettingsHelper.putPreferenceString(2147483644, spCtx, "chartFontFamily", familyName);
            }
            OptionGroups.OptionEntry selectedFamily = null;
            for (OptionGroups.OptionEntry family : families) {
                if (((String) family.value).equals(familyName)) {
                    selectedFamily = family;
                    break;
                }
            }
            if (selectedFamily == null) {
                selectedFamily = families[0];
            }
            // Style values go to the option, while dynamicOptionsFourth gets their display labels.
            final String[] styles = (String[]) selectedFamily.styles;
            Settings2.dynamicOptionsThird = styles;
            final String packageName = spCtx.getPackageName();
            final Resources resources = spCtx.getResources();
            final ArrayList<String> styleLabels = new ArrayList<>();
            for (String style : (String[]) selectedFamily.styles) {
                // Each label comes from a string resource named "fontStyle_" plus the style, so
                // style "700" reads fontStyle_700.
                styleLabels.add(spCtx.getString(
                        resources.getIdentifier("fontStyle_" + style, "string", packageName)));
            }
            Settings2.dynamicOptionsFourth = styleLabels.toArray(new String[0]);
            for (OptionItem item : contextOptions) {
                if (item.key.equals("chartFontStyle")) {
                    item.values = styles;
                    break;
                }
            }
            final List<String> styleList = Arrays.asList(styles);
            if (!styleList.contains(SettingsHelper.getStringPreference(spCtx, 2147483644, "chartFontStyle",
                    SettingsHelper.getDefaultResId(spCtx, "chartFontStyle")))) {
                // A stored style that is no longer listed is replaced with "400" when listed or
                // when the list is empty, otherwise with the first style; for example, styles
                // {"300","500"} give "300".
                SettingsHelper.putPreferenceString(2147483644, spCtx, "chartFontStyle",
                        styleList.contains("400") || styleList.isEmpty() ? "400" : styleList.get(0));
            }
        } else if (spinnerLabel.equals("updateInterval")) {
            contextOptions = SettingsHelper.generalSettingItems();
            final boolean weatherTide = MeteogramUtils
                    .isTokenSystemEnabled(spCtx);
            Settings2.dynamicOptionsFifth = weatherTide
                    ? Settings2.updateIntervals
                    : Settings2.historyIntervals;
            for (OptionItem item : contextOptions) {
                if (item.key.equals("updateInterval")) {
                    item.iconResId = weatherTide ? R.array.update_interval_labels : R.array.history_interval_labels;
                    item.values = Settings2.dynamicOptionsFifth;
                    break;
                }
            }
        }
        // For the rebuilt keys, the option comes from the local copy so that the new values apply;
        // for other keys, from the global lookup.
        final OptionItem chosenOption = (contextOptions != null)
                ? SettingsHelper.findByField(contextOptions, spinnerLabel)
                : SettingsHelper.findOption(spinnerLabel);
        final OptionSpinnerAdapter adapter;
        try {
            // If the adapter cannot be built, the spinner is left with no adapter, listener or
            // selection.
            adapter = OptionSpinnerAdapter.create(activity, chosenOption);
        } catch (RuntimeException ignored) {
            return;
        }
        sp.setAdapter(adapter);
        sp.setOnItemSelectedListener(
                new SpinnerSelectionListener(sp, spinnerLabel, spCtx));
        final String defaultValue = SettingsHelper.getDefaultString(spCtx, spinnerLabel);
        final OptionItem optionToFind = SettingsHelper.findOption(spinnerLabel);
        // The first array from buildOptions holds the values that the stored string is matched
        // against.
        final List<String> valueList = Arrays.asList(
                OptionSpinnerAdapter.buildOptions(spCtx, optionToFind)[0]);
        int position = valueList.indexOf(defaultValue);
        // An unmatched value falls back to "400" for chartFontStyle, then to position 0; for
        // example, styles {"300","400"} with stored "900" select position 1.
        if (position < 0) {
            if (optionToFind.key.equals("chartFontStyle")) {
                position = valueList.indexOf("400");
            }
            position = Math.max(position, 0);
        }
        sp.setSelection(position);
    }

    // ── CompoundControl ───────────────────────────────────────────────────

    @Override
    public final void bindOptions(ItemViewHolder holder, List optionArray) {
        final String spinnerLabel = attributes.label;
        final Spinner sp = spinner;
        // A null list keeps the listener set in populate.
        if (optionArray != null) {
            sp.setOnItemSelectedListener(
                    new SpinnerSelectionListener(this, optionArray, holder));
        }
    }

    public final void saveSelection(AdapterView parent, int position) {
        // Saves the item at the given position under this spinner's key.
        SettingsHelper.setWidgetString(getContext(), attributes.label,
                (String) parent.getItemAtPosition(position));
    }

    public final String selectItem(AdapterView parent, int position) {
        final Context ctx = getContext();
        final String spinnerLabel = attributes.label;
        final String selected = (String) parent.getItemAtPosition(position);
        // Saves the selection globally and returns it to the caller.
        SettingsHelper.putGlobalString(ctx, spinnerLabel, selected);
        return selected;
    }


    public Spinner getControl() {
        return spinner;
    }

    // ── Spinner convenience methods ───────────────────────────────────────

    /** Wrapper for spinner.setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener). */
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(listener);
    }

    /**
     * Stores the position in the spinner's tag and reports whether it differs
     * from the previously stored one.
     *
     * @param spinner     the spinner in question
     * @param position    the position to store
     * @return            whether a different position was stored before
     */

    public static boolean tagChanged (Spinner spinner, int position) {
        // The position is kept in the spinner's tag under the R.id.spinner key.
        final Object iPrevious = spinner.getTag(R.id.spinner);

        spinner.setTag(R.id.spinner, position);
        // The first call returns false because nothing was stored yet. For example, positions 2,
        // then 3, then 3 return false, true, false.
        return (iPrevious != null && ((Integer) iPrevious != position));
    }

    // ── Attribute readers ─────────────────────────────────────────────────

    /** Reads the spinner attributes from the styled attribute array. */
    public static ColorValues readAttributes(TypedArray a, boolean recycle) {
        // Indices: 0 id, 1 key, 2 indent flag, 3 label tag, 4 label text; the id defaults to 0.
        try {
            final ColorValues attributes = new ColorValues();
            attributes.count = a.getInt(0, 0);
            attributes.label = a.getString(1);
            attributes.unit = a.getString(3);
            attributes.format = a.getString(4);
            attributes.visible = a.getBoolean(2, false);
            return attributes;
        } finally {
            if (recycle) { a.recycle(); }
        }
    }
}
