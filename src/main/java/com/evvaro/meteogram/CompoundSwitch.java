/*
 * A LinearLayout that inflates a switch row and keeps its checked state as a global "true" or
 * "false" string preference keyed by config.label. The XML constructor reads styled attributes
 * into a ColorValues through readAttributes. applyConfig then builds the row, restores the stored
 * state, and installs a SwitchChangeListener that writes each change back. bindOptions may later
 * swap in a CheckedChangeHandler, and such handlers persist the state through saveChecked.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class CompoundSwitch extends LinearLayout implements CompoundControl {

    public CompoundButton control;
    public static final int DEFAULT_INT = 0;
    public ColorValues config;

    public CompoundSwitch(Context context) {
        super(context);
    }

    public CompoundSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, CompoundStyleables.CompoundSwitchAttrs, DEFAULT_INT, DEFAULT_INT);

        ColorValues data = readAttributes(a, true);
        // The id read from XML is dropped so that the id assigned by layout inflation is kept;
        // applyConfig calls setId only for a non-null count.
        data.count = null;

        applyConfig(context, data);
    }

    /**
     * Indexes follow CompoundStyleables.CompoundSwitchAttrs. With recycle false the TypedArray
     * stays open and the caller must recycle it; with true it is recycled even if a read throws.
     */
    public static ColorValues readAttributes(TypedArray a, boolean recycle) {
        try {
            ColorValues data = new ColorValues();

            data.count = a.getInt(0, DEFAULT_INT);
            data.label = a.getString(1);
            data.unit = a.getString(3);
            data.format = a.getString(4);
            data.visible = a.getBoolean(2, false);

            return data;

        } finally {
            if (recycle) {
                a.recycle();
            }
        }
    }

    public final void applyConfig(Context context, ColorValues config) {

        this.config = config;

        if (config.count != null) {
            setId(config.count);
        }

        // Clearing the children first lets applyConfig run again on the same view without stacking
        // a second row.
        removeAllViews();

        // A null or empty format (the label text) selects the plain layout; the label lookup below
        // is null-checked, so a layout without switch_name is tolerated.
        if (config.format == null || config.format.isEmpty()) {
            inflate(context, R.layout.switch_row, this);
        } else {
            inflate(context, R.layout.switch_row_labeled, this);
        }

        TextView label = findViewById(R.id.switch_name);
        if (label != null) {
            label.setText(config.format);
            label.setTag(config.unit);
            // A visible flag adds 20 dp of padding to the label; otherwise the padding is 0.
            MeteogramUtils.setDpPadding(label, config.visible ? 20 : 0);
        }

        control = findViewById(R.id.switch_control);

        String lookup = this.config.label;
        Context check_context = control.getContext();

        // The listener is attached before setChecked, so restoring a stored true state fires it
        // and writes the same value back.
        SwitchChangeListener listener = new SwitchChangeListener(0, check_context, lookup);
        control.setOnCheckedChangeListener(listener);

        String setting = SettingsHelper.getDefaultString(check_context, lookup);
        // Any stored value other than exactly "true", such as "false" or "TRUE", leaves the switch
        // off.
        boolean state = setting.equals("true");

        control.setChecked(state);
    }

    public final void saveChecked(boolean isChecked) {
        String value = isChecked ? "true" : "false";
        SettingsHelper.putGlobalString(getContext(), config.label, value);
    }

    @Override
    public final void bindOptions(ItemViewHolder viewHolder, List options) {

        String location = this.config.label;
        if (options != null) {
            // With null options the preference-writing listener from applyConfig stays in place.
            control.setOnCheckedChangeListener(new CheckedChangeHandler(this, options, viewHolder, 0));
        }
    }


    public CompoundButton getControl() {
        return control;
    }

    public void setChecked(boolean state) {
        control.setChecked(state);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        control.setOnCheckedChangeListener(listener);
    }
}
