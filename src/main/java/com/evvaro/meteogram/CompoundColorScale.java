/*
 * Settings control that lists the rows of a colour scale in a RecyclerView with swipe and drag
 * support, each row being a JSONArray whose first two entries are edited here. setup inflates the
 * layout, loads the stored JSON under preference.label into items, and builds the adapter and
 * touch helper around that list. The edit callbacks (swipe delete, duplicate in onItemBound,
 * colour from the popup menu, reset on long click) each change items and then call saveToPrefs,
 * which writes the whole list back under the same key. formatValue is a separate static helper
 * that converts a stored number into the unit chosen in settings for display.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Passes itself to SettingsAdapter in both roles, as control and as item-action listener, so row
 * events reach the methods below.
 */
public class CompoundColorScale extends LinearLayout implements CompoundControl, ItemActionListener {

    /**
     * When non-null, getActivity takes the activity from here instead of casting the view's
     * context; both constructors leave it null.
     */
    public CompoundAttributes host;
    public static final int DEFAULT_INDEX;
    /**
     * Set by setup; label is the preference key loaded and saved, and count is an optional view
     * id.
     */
    public ColorValues preference;
    /**
     * Rows parsed from the stored JSON; saveToPrefs serialises them in list order, so an insertion
     * or removal must notify the adapter at the same index.
     */
    public ArrayList items;
    public ItemTouchHelper touchHelper;
    public RecyclerView recyclerView;
    public SettingsAdapter adapter;

    /**
     * A long press resets entries 0 and 1 of the pressed row to those of the same row in the
     * setting's default scale, then saves and shows a confirmation.
     */
    @Override
    public final void onItemLongClick(final View view, final RecyclerView.ViewHolder viewHolder) {
        final ConfigureActivity activity = getActivity();
        final int bindingAdapterPosition = viewHolder.getBindingAdapterPosition();
        final Context context = this.getContext();
        // Scans all known options for those whose key equals preference.label; an option whose
        // default has a different row count is skipped, so a user scale of 6 rows is only reset
        // from a 6-row default.
        final Iterator iterator = SettingsHelper.getAllOptions().iterator();
        JSONArray jsonArray;
        // Take this row from the first default scale of this setting that has as many rows
        while (true) {
            if (!iterator.hasNext()) {
                // No option matched in both key and size, so the row is left untouched and nothing
                // is saved.
                jsonArray = null;
                break;
            }
            final OptionItem option = (OptionItem) iterator.next();
            if (!option.key.equals(preference.label)) {
                continue;
            }
            // A default that fails to parse gives an empty list, which only matches when the scale
            // itself is empty.
            final ArrayList list = CompoundColorScale.parseJsonArray(context.getString(option.defaultResId));
            if (list.size() == this.adapter.items.size()) {
                jsonArray = (JSONArray) list.get(bindingAdapterPosition);
                break;
            }
        }
        if (jsonArray == null) {
            return;
        }
        // If any JSON access throws, the remaining steps are skipped, including the redraw, the
        // save and the Snackbar.
        try {
            final JSONArray jsonArray3 = (JSONArray) this.items.get(bindingAdapterPosition);
            // Only entries 0 and 1 are copied; any later entries in the row keep their current
            // values.
            jsonArray3.put(0, jsonArray.get(0));
            jsonArray3.put(1, jsonArray.get(1));
            this.adapter.notifyItemChanged(bindingAdapterPosition);
            this.saveToPrefs();
            // The Snackbar is anchored on the activity's main_container view, so the activity from
            // getActivity must contain that view.
            Snackbar.make(activity.findViewById(R.id.main_container), R.string.msg_item_reset, Snackbar.LENGTH_SHORT).show();
        } catch (final JSONException ex) {
        }
    }

    /**
     * A tap delegates to CompoundColorSwatch.pasteColour with this scale as the owner of the row.
     */
    @Override
    public final void onItemClick(final View view, final RecyclerView.ViewHolder viewHolder) {
        CompoundColorSwatch.pasteColour(this, this.getActivity(), view, viewHolder);
    }

    /**
     * n is turned into a hex string by toHexColor and stored as entry 1 of the row; the list is
     * saved even if that write threw.
     */
    @Override
    public final void onItemMenu(final View view, final int n, final RecyclerView.ViewHolder viewHolder) {
        final int bindingAdapterPosition = viewHolder.getBindingAdapterPosition();
        final String hexColor = MeteogramUtils.toHexColor(n);
        try {
            ((JSONArray) this.items.get(bindingAdapterPosition)).put(1, hexColor);
        } catch (final JSONException ex) {
        }
        this.saveToPrefs();
    }

    @Override
    public final void onItemSwiped(final RecyclerView.ViewHolder viewHolder) {
        // A one-row scale is never emptied by swiping: the swipe is ignored and nothing is saved.
        if (this.items.size() == 1) {
            return;
        }
        // The position is read before removal so the adapter is told which index disappeared.
        final int bindingAdapterPosition = viewHolder.getBindingAdapterPosition();
        this.items.remove(bindingAdapterPosition);
        this.adapter.notifyItemRemoved(bindingAdapterPosition);
        this.saveToPrefs();
    }

    /**
     * Builds a new JSONArray from items in list order and stores its text as a global string under
     * preference.label; two rows give text of the form [[..],[..]].
     */
    public final void saveToPrefs() {
        final JSONArray jsonArray = new JSONArray();
        final Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            jsonArray.put((JSONArray) iterator.next());
        }
        final String string = jsonArray.toString();
        SettingsHelper.putGlobalString(this.getContext(), this.preference.label, string);
    }

    /**
     * Must run before any row callback, since it sets the preference, items, adapter and
     * touchHelper that those methods use.
     */
    public final void setup(final Context context, final ColorValues preference) {
        this.preference = preference;
        final Integer id = preference.count;
        // A null count keeps whatever id the view already has.
        if (id != null) {
            this.setId(id);
        }
        // Clearing children first lets setup run again without stacking a second copy of the
        // inflated layout.
        this.removeAllViews();
        View.inflate(context, R.layout.custom_color_scale, this);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.list);
        final ConfigureActivity activity = this.getActivity();
        // Reads the stored scale under the same key that saveToPrefs writes, using the
        // RecyclerView's context.
        final String defaultString = SettingsHelper.getDefaultString(this.recyclerView.getContext(), this.preference.label);
        this.items = CompoundColorScale.parseJsonArray(defaultString);
        this.adapter = new SettingsAdapter(activity, this.items, this.preference, this, this);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The swipe/drag callback wraps the adapter, and the helper is attached to the list before
        // the adapter is set.
        final SwipeDragCallback swipeDragCallback = new SwipeDragCallback(this.adapter);
        (this.touchHelper = new ItemTouchHelper(swipeDragCallback)).attachToRecyclerView(this.recyclerView);
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Converts a number held as text into the unit named by the setting fr.unit + "Unit" and
     * formats it with at most one decimal; a unit prefix of "wind" reads the setting "windUnit".
     */
    public static String formatValue(final Context context, final ColorValues fr, final String s) {
        final String defaultString = SettingsHelper.getDefaultString(context, fr.unit + "Unit");
        final NumberFormat decimalFormat = MeteogramUtils.createDecimalFormat("0.#");
        // With no unit setting, or with an empty string, the value is only parsed and formatted,
        // with no conversion.
        if (defaultString == null || s.isEmpty()) {
            return decimalFormat.format(MeteogramUtils.parseFloatSafe(s));
        }
        float floatSafe = MeteogramUtils.parseFloatSafe(s);
        // n stays -1 for any unit name not listed below, which reaches the default branch and
        // leaves the value unchanged.
        int n = -1;
        // Stored values are metric; convert them to the unit chosen for this setting
        switch (defaultString) {
            case "1/64 inch":
                n = 0;
                break;
            case "fahrenheit":
                n = 1;
                break;
            case "ft":
                n = 2;
                break;
            case "kPa":
                n = 3;
                break;
            case "mph":
                n = 4;
                break;
            case "inch":
                n = 5;
                break;
            case "km/h":
                n = 6;
                break;
            case "in Hg":
                n = 7;
                break;
            case "knots":
                n = 8;
                break;
            case "miles":
                n = 9;
                break;
            case "mm Hg":
                n = 10;
                break;
            case "1/100 inch":
                n = 11;
                break;
            case "beaufort":
                n = 12;
                break;
        }
        // Worked values: 20 with fahrenheit gives 68; 10 with km/h gives 36, with mph 22.4 and
        // with knots 19.4; 25.4 with 1/64 inch gives 64 and with 1/100 inch gives 100; 1013 with
        // kPa gives 101.3, with in Hg 29.9 and with mm Hg 759.8.
        switch (n) {
            case 0: {
                floatSafe /= 25.4f;
                return decimalFormat.format(floatSafe * 64.0f);
            }
            case 1: {
                return decimalFormat.format(floatSafe * 9.0f / 5.0f + 32.0f);
            }
            case 2: {
                floatSafe /= 0.3048f;
                return decimalFormat.format(floatSafe);
            }
            case 3: {
                floatSafe /= 10.0f;
                return decimalFormat.format(floatSafe);
            }
            case 4: {
                floatSafe *= 2.23694f;
                return decimalFormat.format(floatSafe);
            }
            case 5: {
                floatSafe /= 25.4f;
                return decimalFormat.format(floatSafe);
            }
            case 6: {
                floatSafe *= 3.6f;
                return decimalFormat.format(floatSafe);
            }
            case 7: {
                floatSafe *= 0.029529983f;
                return decimalFormat.format(floatSafe);
            }
            case 8: {
                floatSafe *= 1.94384f;
                return decimalFormat.format(floatSafe);
            }
            case 9: {
                floatSafe *= 0.6213712f;
                return decimalFormat.format(floatSafe);
            }
            case 10: {
                floatSafe *= 0.7500616f;
                return decimalFormat.format(floatSafe);
            }
            case 11: {
                floatSafe /= 25.4f;
                return decimalFormat.format(floatSafe * 100.0f);
            }
            case 12: {
                // The value is divided by 0.836 and raised to the power 2/3, so 10 becomes
                // 11.96^(2/3), formatted as about 5.2.
                floatSafe = (float) Math.pow(floatSafe / 0.836f, 0.66666667f);
                return decimalFormat.format(floatSafe);
            }
            default: {
                return decimalFormat.format(floatSafe);
            }
        }
    }

    /**
     * Falls back to casting the view's context, which throws ClassCastException when that context
     * is not a ConfigureActivity.
     */
    public ConfigureActivity getActivity() {
        if (this.host != null) {
            return this.host.activity;
        }
        return (ConfigureActivity) this.getContext();
    }

    /**
     * Each top-level element must itself be an array; parsing stops at the first error and returns
     * the rows read so far, so an unparseable string gives an empty list.
     */
    public static ArrayList parseJsonArray(final String defaultString) {
        final ArrayList list = new ArrayList();
        try {
            final JSONArray jsonArray = new JSONArray(defaultString);
            for (int i = 0; i < jsonArray.length(); ++i) {
                list.add(jsonArray.getJSONArray(i));
            }
        }
        catch (final JSONException ex) {}
        return list;
    }

    /**
     * Reads attribute 0 as an int (default 0) into count, and attributes 1 and 2 as strings into
     * label and unit; the array is recycled in finally only when b is true, so a caller passing
     * false still owns it.
     */
    public static ColorValues readAttributes(final TypedArray typedArray, final boolean b) {
        try {
            final ColorValues fr = new ColorValues();
            fr.count = typedArray.getInt(0, 0);
            fr.label = typedArray.getString(1);
            fr.unit = typedArray.getString(2);
            return fr;
        }
        finally {
            if (b) {
                typedArray.recycle();
            }
        }
    }

    /**
     * This control binds no options, so the body is empty.
     */
    @Override
    public final void bindOptions(ItemViewHolder holder, List list) {
    }

    /**
     * Inserts a copy of the row at the same position, so the original shifts down by one; the
     * toString round trip makes a separate array, so editing one row leaves the other unchanged.
     */
    @Override
    public final void onItemBound(final RecyclerView.ViewHolder viewHolder) {
        final int bindingAdapterPosition = viewHolder.getBindingAdapterPosition();
        final JSONArray jsonArray = (JSONArray) this.adapter.items.get(bindingAdapterPosition);
        if (jsonArray != null) {
            try {
                final JSONArray jsonArray2 = new JSONArray(jsonArray.toString());
                this.items.add(bindingAdapterPosition, jsonArray2);
                this.adapter.notifyItemInserted(bindingAdapterPosition);
                this.saveToPrefs();
            }
            catch (final JSONException ex) {}
        }
    }

    /**
     * Inflation from XML: the count read from the attributes is cleared so that setup leaves the
     * id given by the layout.
     */
    public CompoundColorScale(final Context context, final AttributeSet set) {
        super(context, set);
        this.host = null;
        final TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(set, CompoundStyleables.CompoundColorScaleAttrs, 0, 0);
        final ColorValues readAttributes = CompoundColorScale.readAttributes(obtainStyledAttributes, true);
        readAttributes.count = null;
        this.setup(context, readAttributes);
    }

    /**
     * Creates the view without calling setup; the owner must call setup before the list is shown
     * or any callback runs.
     */
    public CompoundColorScale(final Context context) {
        super(context);
        this.host = null;
    }

    /**
     * Fills the row popup with the compound_color_scale menu.
     */
    @Override
    public final void onMenuShown(PopupMenu menu) {
        menu.getMenuInflater().inflate(R.menu.compound_color_scale, menu.getMenu());
    }

    static {
        DEFAULT_INDEX = 0;
    }
}
