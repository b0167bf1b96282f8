package com.evvaro.meteogram;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Saves typed text (also called CompoundTextWatcher). Kinds 0 and 1 store an edit-text or text
 * row's value in the working copy under key. Kind 2 stores a colour-scale row's value: the number
 * is typed in the setting's unit and stored metric, as CompoundColorScale.formatValue shows it.
 */
public final class FieldTextWatcher implements TextWatcher {
    public final int kind;
    public final Object owner;
    public final Object target;

    public FieldTextWatcher(int kind, Context context, String key) {
        this.kind = kind;
        this.owner = context;
        this.target = key;
    }

    public FieldTextWatcher(SettingsAdapter adapter, LocationItemHolder holder) {
        this.kind = 2;
        this.owner = adapter;
        this.target = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (kind != 2) {
            SettingsHelper.putGlobalString((Context) owner, (String) target, s.toString());
            return;
        }
        SettingsAdapter adapter = (SettingsAdapter) owner;
        LocationItemHolder holder = (LocationItemHolder) target;
        int position = holder.getBindingAdapterPosition();
        // The bound text, and text that is no number, are not saved.
        if ("setting_up".equals(holder.input.getTag()) || position < 0
                || !MeteogramUtils.numberPattern.matcher(s.toString().trim()).matches()) {
            return;
        }
        String unit = SettingsHelper.getDefaultString(adapter.activity, adapter.settings.unit + "Unit");
        float metric = toMetric(unit, Float.parseFloat(s.toString().trim()));
        try {
            ((JSONArray) adapter.items.get(position)).put(0, MeteogramUtils.createDecimalFormat("0.###").format(metric));
        } catch (JSONException ignored) {
        }
        adapter.colorScale.saveToPrefs();
    }

    /** The inverse of CompoundColorScale.formatValue's conversions. */
    public static float toMetric(String unit, float value) {
        if (unit == null) return value;
        switch (unit) {
            case "1/64 inch": return value / 64f * 25.4f;
            case "fahrenheit": return (value - 32f) * 5f / 9f;
            case "ft": return value * 0.3048f;
            case "kPa": return value * 10f;
            case "mph": return value / 2.23694f;
            case "inch": return value * 25.4f;
            case "km/h": return value / 3.6f;
            case "in Hg": return value / 0.029529983f;
            case "knots": return value / 1.94384f;
            case "miles": return value / 0.6213712f;
            case "mm Hg": return value / 0.7500616f;
            case "1/100 inch": return value / 100f * 25.4f;
            case "beaufort": return (float) (0.836 * Math.pow(value, 1.5));
            default: return value;
        }
    }
}
