package com.evvaro.meteogram;

import android.content.Context;
import android.widget.TextView;

import com.google.android.material.slider.Slider;

import java.util.Collections;
import java.util.List;

import binding.SliderBinding;

/**
 * A slider row's change listener (also called SliderChangeListener): stores the new value in the
 * working copy under label (index 0 a Slider's value, 1 a RangeSlider's values), shows it in view
 * and refilters the rows when the value affects others. All fields are fixed at construction.
 */
public final class TextViewEntry implements Slider.OnChangeListener {

    public final SliderBinding owner;
    public final TextView view;
    public final int index;
    public final Context context;
    public final String label;

    public TextViewEntry(SliderBinding owner, TextView view, Context context, String label, int index) {
        this.index = index;
        this.owner = owner;
        this.view = view;
        this.context = context;
        this.label = label;
    }

    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        save(Collections.singletonList(value));
    }

    public void save(List<Float> values) {
        // Setting the stored value itself (when the row binds) writes nothing.
        if (SliderBinding.sameValues(MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(context, label)), values)) {
            return;
        }
        SettingsHelper.putGlobalString(context, label, owner.toSetting(values));
        view.setText(owner.formatValues(values.toArray(new Float[0])));
        if (owner.options != null && owner.holder != null && owner.holder.getBindingAdapter() instanceof RowAdapter) {
            view.postDelayed(new FilterTask((RowAdapter) owner.holder.getBindingAdapter(), 1), 250);
        }
    }
}
