/*
 * Shows a list of color-scale stops as editable rows, each with a color swatch, a unit title and
 * an optional drag handle. Each stop is a JSONArray holding a value at index 0 and a color string
 * at index 1. Removals and drag moves arrive through the ValueListener callbacks; they change the
 * items list in place, notify the RecyclerView, and save the scale with colorScale.saveToPrefs
 * after every change. onAttachedToRecyclerView must run before a drag, since onRangeChanged finds
 * visible holders through the stored RecyclerView.
 */
package com.evvaro.meteogram;

import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.DelayedAction;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public final class SettingsAdapter extends RecyclerView.Adapter implements ValueListener {

    /**
     * Rows as JSONArray [value, color], changed in place by removal, undo and drag.
     */
    public final ArrayList items;
    public final ConfigureActivity activity;
    public final int itemLayout;
    public final CompoundColorScale colorScale;
    public final ColorValues settings;
    public final CompoundColorScale secondaryScale;
    public RecyclerView recyclerView;

    public SettingsAdapter(ConfigureActivity activity, ArrayList items, ColorValues settings, CompoundColorScale colorScale, CompoundColorScale convergenceScale) {
        this.activity = activity;
        itemLayout = R.layout.section_settings;
        this.items = items;
        this.settings = settings;
        this.colorScale = colorScale;
        this.secondaryScale = convergenceScale;
    }

    // Removes a row, unless it is the last one, and offers to undo it
    @Override
    public void onItemSelected(int pos) {
        // The last remaining row is never removed, so the scale always keeps at least one stop.
        if (items.size() == 1) return;
        final JSONArray deleted = (JSONArray) items.remove(pos);
        notifyItemRemoved(pos);
        colorScale.saveToPrefs();
        Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.main_container), R.string.snackbar_line_removed_text, Snackbar.LENGTH_LONG);
        // Undo reinserts the same JSONArray at the position it was removed from and saves the
        // scale again.
        snackbar.setAction(R.string.snackbar_line_action, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        items.add(pos, deleted);
                        notifyItemInserted(pos);
                        colorScale.saveToPrefs();
                    }
                });
        snackbar.show();
    }

    // DRAG EVENT
    @Override
    public void onRangeChanged(int posA, int posB) {
        // Values stay put while colors travel with the dragged row: for A=["10","#f00"] at 0 and
        // B=["20","#00f"] at 1, the value swap gives A=["20","#f00"] and B=["10","#00f"], and the
        // list swap then leaves ["10","#00f"] at 0 and ["20","#f00"] at 1.
        JSONArray entryA;
        JSONArray entryB;
        String fieldA1, fieldB1;
        try {
            entryA = (JSONArray) items.get(posA);
            entryB = (JSONArray) items.get(posB);
            fieldA1 = entryA.get(0).toString();
            fieldB1 = entryB.get(0).toString();
            entryA.put(0, fieldB1);
            entryB.put(0, fieldA1);
            // Holders still sit at their old positions here; notifyItemMoved later moves holderA
            // to posB, so it is given B's old value, which is what posB holds after the swap.
            LocationItemHolder holderA = (LocationItemHolder) recyclerView.findViewHolderForAdapterPosition(posA);
            LocationItemHolder holderB = (LocationItemHolder) recyclerView.findViewHolderForAdapterPosition(posB);
            if (holderA != null) holderA.input.setText(CompoundColorScale.formatValue(activity, settings, fieldB1));
            if (holderB != null) holderB.input.setText(CompoundColorScale.formatValue(activity, settings, fieldA1));
        } catch (JSONException e) {
            // Ignore format errors during drag
        }
        // The list swap and save still happen when a JSONException skipped the value exchange, and
        // then whole entries move, colors and values together.
        Collections.swap(items, posA, posB);
        notifyItemMoved(posA, posB);
        colorScale.saveToPrefs();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so onRangeChanged can find the holders of the two positions being swapped.
        this.recyclerView = recyclerView;
    }

    // HOLDER
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        LocationItemHolder holder = (LocationItemHolder) holder1;

        holder.input.setTag("setting_up");
        EditText input = holder.input;
        input.postDelayed(new DelayedAction(holder, 10), 2500);
        int defaultIndex = CompoundColorScale.DEFAULT_INDEX;
        // A default string for "<unit>Unit" is looked up first; without one, "lpi" and "cape" show
        // J kg⁻¹ written as HTML with a superscript, and other units show their raw name.
        String unitInternal = SettingsHelper.getDefaultString(activity, settings.unit + "Unit");
        String unit;
        if (unitInternal == null) {
            switch (settings.unit) {
                case "lpi":
                case "cape":
                    unit = "J kg<sup>-1</sup>";
                    break;
                default:
                    unit = settings.unit;
            }
        } else {
            try {
                // A default like "m/s" becomes the resource name "unit_m_s"; any lookup failure
                // falls back to the raw default text.
                unit = MeteogramUtils.getStringResourceByName(activity, "unit_" + unitInternal.replace("/", "_").replace(" ", "_"));
            } catch (Exception e) {
                unit = unitInternal;
            }
        }
        TextView unitTextView = holder.title;
        if (unitTextView != null) {
            // The title is rendered from HTML and gets LinkMovementMethod so links in it respond
            // to taps.
            unitTextView.setMovementMethod(LinkMovementMethod.getInstance());
            unitTextView.setText(HtmlCompat.fromHtml(unit, 0));
        }

        int defaultId = CompoundColorSwatch.DEFAULT_ID;
        holder.extraView.setOnClickListener(new DialogClickListener4(colorScale, holder, activity, 0));
        holder.extraView.setOnLongClickListener(new ItemLongClickListener(colorScale, activity, holder));
        holder.extraView.setTag(position);
        // Drag handles are on only when the preference stored under id 2147483644 equals "true";
        // otherwise the icon is hidden.
        boolean dragHandlesActive = SettingsHelper.getStringPreference(activity, 2147483644, "dragHandles", SettingsHelper.getDefaultStringResId(activity, "dragHandles")).equals("true");
        if (dragHandlesActive) {
            holder.icon.setOnTouchListener(new RowTouchListener(this, holder,0));
        } else {
            holder.icon.findViewById(R.id.icon).setVisibility(View.GONE);
        }
        JSONArray item = (JSONArray) items.get(position);
        if (item != null) {
            String value;
            String color;
            try {
                // A JSONException leaves the row's text and swatch as they were before this bind.
                value = CompoundColorScale.formatValue(activity, settings, item.get(0).toString());
                color = item.get(1).toString();
                input.setText(value);
                holder.extraView.setBackgroundColor(Color.parseColor(color));
            } catch (JSONException ignored) {
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        LocationItemHolder holder = new LocationItemHolder(v);
        holder.container = v;
        holder.extraView = v.findViewById(R.id.area);
        holder.input = v.findViewById(R.id.value);
        // The watcher is attached once per created holder, not on each bind, so recycled rows
        // never collect duplicate watchers.
        FieldTextWatcher textWatcher = new FieldTextWatcher(this, holder);
        holder.input.addTextChangedListener(textWatcher);
        holder.title = v.findViewById(R.id.title);
        holder.icon = v.findViewById(R.id.icon);
        return holder;
    }
}
