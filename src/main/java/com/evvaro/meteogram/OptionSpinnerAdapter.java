package com.evvaro.meteogram;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

/**
 * A settings spinner's adapter: its items are the option's values, which the spinner stores, and
 * it shows their labels.
 */
public final class OptionSpinnerAdapter extends ArrayAdapter<String> {
    public final String[] labels;

    public OptionSpinnerAdapter(Context context, String[] values, String[] labels) {
        super(context, android.R.layout.simple_spinner_item, values);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.labels = labels;
    }

    public static OptionSpinnerAdapter create(AppCompatActivity activity, OptionItem option) {
        String[][] options = buildOptions(activity, option);
        return new OptionSpinnerAdapter(activity, options[0], options[1]);
    }

    /**
     * The option's values and their labels: the string-array iconResId when it has one, the font
     * weights' names for chartFontStyle, else the values themselves.
     */
    public static String[][] buildOptions(Context context, OptionItem option) {
        String[] labels = option.iconResId != 0 ? context.getResources().getStringArray(option.iconResId)
                : option.key.equals("chartFontStyle") ? Settings2.dynamicOptionsFourth : option.values;
        return new String[][]{option.values, labels};
    }

    /** The providers that don't offer the air quality index; null when all do. */
    public static List getExcludedProviders(String index) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(labels[position]);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(labels[position]);
        return view;
    }

    /**
     * The values not in excluded (and in included, when that is given), with their labels:
     * [0] the values, [1] the labels.
     */
    public static String[][] filterOptions(String[] values, String[] labels, List excluded, List included) {
        java.util.ArrayList<String> keptValues = new java.util.ArrayList<>();
        java.util.ArrayList<String> keptLabels = new java.util.ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            if ((excluded != null && excluded.contains(values[i])) || (included != null && !included.contains(values[i]))) continue;
            keptValues.add(values[i]);
            keptLabels.add(i < labels.length ? labels[i] : values[i]);
        }
        return new String[][]{keptValues.toArray(new String[0]), keptLabels.toArray(new String[0])};
    }
}
