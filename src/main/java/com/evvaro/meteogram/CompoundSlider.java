/*
 * Builds a labelled Slider or RangeSlider and binds it to a preference option. populate picks one
 * of four layouts from the range flag and the label. It looks up the option by its key, finds the
 * slider and value text through view ids derived from that key, and creates a SliderBinding with
 * the option's formatter. It then adds a change listener that saves values, and shows the stored
 * value as text. bindOptions later attaches a view holder and an option list to that binding, so
 * it relies on populate having produced one.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.slider.RangeSlider;
import com.google.android.material.slider.Slider;

import java.util.List;

import binding.SliderBinding;
import app.chart.ChartSettingsProvider;

/**
 * A labelled Slider or RangeSlider bound to a preference value.
 */

public class CompoundSlider extends LinearLayout implements CompoundControl {

    /**
     * Fallback for the id attribute at index 0.
     */
    public static final int DEFAULT_ID = 0;

    /**
     * Holds the slider's settings under these field names: versionTag is the id, secondaryValue
     * the key, primaryValue the label, tertiaryValue the label tag, colorIds the indent flag and
     * fallbackIds the range flag.
     */
    public ChartSettingsProvider attributes;
    public TextView labelView;
    public TextView valueView;
    /**
     * Only one of slider and rangeSlider is set by populate, chosen by fallbackIds.
     */
    public Slider slider;
    public RangeSlider rangeSlider;
    /**
     * Null when the option's control type is neither "Slider" nor "RangeSlider".
     */
    public SliderBinding binding;

    /** Host that supplies the activity; null when not attached. */
    public CompoundAttributes host = null;

    /**
     * populate is not called here, so every view field stays null until a caller runs it.
     */
    public CompoundSlider(Context context) {
        super(context);
    }

    public CompoundSlider(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, CompoundStyleables.CompoundSliderAttrs, 0, 0);

        ChartSettingsProvider attributes = readAttributes(a, true);
        // Clearing the id stops populate from calling setId.
        attributes.versionTag = null;
        populate(context, attributes);
    }

    public final void populate(Context context, ChartSettingsProvider attributes) {

        this.attributes = attributes;
        if (attributes.versionTag != null) {
            setId((Integer) attributes.versionTag);
        }

        removeAllViews();

        final int layoutResource;
        // A true range flag selects the range-slider layouts; in both branches a non-empty label
        // selects the labelled variant.
        if ((Boolean) attributes.fallbackIds) {
            layoutResource = (attributes.primaryValue != null && !((String) attributes.primaryValue).isEmpty())
                ? R.layout.custom_range_slider_labeled
                : R.layout.custom_range_slider;
            inflate(context, layoutResource, this);
            rangeSlider = findViewById(R.id.slider_control);
        } else {
            layoutResource = (attributes.primaryValue != null && !((String) attributes.primaryValue).isEmpty())
                ? R.layout.custom_slider_labeled
                : R.layout.custom_slider;
            inflate(context, layoutResource, this);
            slider = findViewById(R.id.slider_control);
        }

        labelView = findViewById(R.id.slider_name);
        if (labelView != null) {
            labelView.setText((String) attributes.primaryValue);
            labelView.setTag((String) attributes.tertiaryValue);
            // A true colorIds indents the label by 20 dp, and the line below indents the border by
            // 28 dp.
            MeteogramUtils.setDpPadding(labelView, (Boolean) attributes.colorIds ? 20 : 0);
        }

        valueView = findViewById(R.id.slider_value);
        final LinearLayout managedBorder = findViewById(R.id.managed_border);
        MeteogramUtils.setDpPadding(managedBorder, (Boolean) attributes.colorIds ? 28 : 0);

        // Without a host, the context must be a ConfigureActivity, or the cast throws.
        final ConfigureActivity activity = host != null ? host.activity : (ConfigureActivity) getContext();
        final String sliderKey = (String) this.attributes.secondaryValue;
        final String sliderDefault = SettingsHelper.getDefaultString(activity, sliderKey);

        // The holder's divider is this view, so every id lookup below searches only inside this
        // control.
        final HighlightViewHolder highlightHolder = new HighlightViewHolder(this);
        highlightHolder.divider = this;

        // Bind the slider to its option: value formatter, change listener and value text.
        final OptionItem option = SettingsHelper.findOption(sliderKey);
        final Context holderContext = highlightHolder.divider.getContext();
        final String optionKey = option.key;
        final SliderRange format = option.valueFormat;
        // Links the formatter back to its option before the binding uses it.
        format.option = option;
        final View root = highlightHolder.divider;
        final View keyView = root.findViewById(MeteogramUtils.getViewId(root.getContext(), optionKey));
        // If the view named after the key is a TextView, it shows the value; otherwise it is taken
        // to be a CompoundSlider, and that control's value view is used.
        final TextView valueText = keyView instanceof TextView
                ? (TextView) keyView
                : ((CompoundSlider) keyView).getValueTextView();
        final String controlType = option.control;
        SliderBinding result = null;
        SliderBinding created;
        Float[] values;
        if (controlType.equals("Slider")) {
            final View sliderRoot = highlightHolder.divider;
            final Context sliderContext = sliderRoot.getContext();
            final View sliderView = sliderRoot.findViewById(MeteogramUtils.getViewId(sliderContext, optionKey));
            Slider baseSlider;
            if (sliderView instanceof TextView) {
                // When the key's view is a plain TextView, the slider is found by the id "slider_"
                // plus the key; for example, key "windSpeed" gives "slider_windSpeed".
                baseSlider = (Slider) sliderRoot.findViewById(
                        MeteogramUtils.getViewId(sliderContext, "slider_".concat(optionKey)));
            } else {
                baseSlider = ((CompoundSlider) sliderView).getControl();
            }
            created = new SliderBinding();
            created.isRange = false;
            created.slider = baseSlider;
            created.format = format;
            // A single slider shows one value, parsed from the stored string.
            values = new Float[]{MeteogramUtils.toFloat(sliderDefault)};
            TextViewEntry listener = new TextViewEntry(created, valueText, holderContext, optionKey, 0);
            baseSlider.addOnChangeListener(listener);
        } else if (controlType.equals("RangeSlider")) {
            final View sliderRoot = highlightHolder.divider;
            final Context sliderContext = sliderRoot.getContext();
            final View sliderView = sliderRoot.findViewById(MeteogramUtils.getViewId(sliderContext, optionKey));
            RangeSlider baseSlider;
            if (sliderView instanceof TextView) {
                baseSlider = (RangeSlider) sliderRoot.findViewById(
                        MeteogramUtils.getViewId(sliderContext, "slider_".concat(optionKey)));
            } else {
                baseSlider = ((CompoundSlider) sliderView).getRangeControl();
            }
            created = new SliderBinding();
            created.isRange = true;
            created.rangeSlider = baseSlider;
            created.format = format;
            // A range slider's stored string is turned into one float per thumb.
            values = MeteogramUtils.toFloatArray(sliderDefault);
            TextViewEntry listener = new TextViewEntry(created, valueText, holderContext, optionKey, 1);
            // Any change to either thumb saves the full array of thumb values.
            baseSlider.addOnChangeListener((rangeSlider, value, fromUser) -> listener.save(rangeSlider.getValues()));
        } else {
            values = null;
            created = null;
        }
        // Only a recognised control type yields a binding.
        if (created != null && values != null) {
            try {
                // A NumberFormatException from formatting leaves the text unchanged, but the
                // binding is still kept.
                valueText.setText(created.formatValues(values));
            } catch (NumberFormatException ignored) {
            }
            result = created;
        }
        binding = result;
    }

    // ── CompoundControl ───────────────────────────────────────────────────

    public Slider getControl() {
        return slider;
    }


    public TextView getLabelTextView() {
        return labelView;
    }

    public RangeSlider getRangeControl() {
        return rangeSlider;
    }

    @Override
    public final void bindOptions(ItemViewHolder holder, List options) {
        // Throws if populate left binding null, which happens when the option's control type is
        // not recognised.
        binding.holder = holder;
        binding.options = options;
    }

    public TextView getValueTextView() {
        return valueView;
    }

    // ── Attribute readers ─────────────────────────────────────────────────

    /** Reads the slider attributes from the styled attribute array. */
    public static ChartSettingsProvider readAttributes(TypedArray a, boolean recycle) {
        // Indices: 0 id, 1 key, 2 indent flag, 3 label tag, 4 label, 5 range flag.
        try {
            final ChartSettingsProvider attributes = new ChartSettingsProvider(1);
            attributes.versionTag = a.getInt(0, DEFAULT_ID);
            attributes.secondaryValue = a.getString(1);
            attributes.tertiaryValue = a.getString(3);
            attributes.primaryValue = a.getString(4);
            attributes.colorIds = a.getBoolean(2, false);
            attributes.fallbackIds = a.getBoolean(5, false);
            return attributes;
        } finally {
            if (recycle) { a.recycle(); }
        }
    }
}
