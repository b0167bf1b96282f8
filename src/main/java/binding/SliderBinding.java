package binding;

import com.evvaro.meteogram.ItemViewHolder;
import com.evvaro.meteogram.SliderRange;
import com.google.android.material.slider.RangeSlider;
import com.google.android.material.slider.Slider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ties a settings row's Slider or RangeSlider to its option's range and value format; holder and
 * options are the row's holder and the keys its value affects.
 */
public final class SliderBinding {
    public boolean isRange;
    public Slider slider;
    public RangeSlider rangeSlider;
    public SliderRange format;
    public ItemViewHolder holder;
    public List options;

    /**
     * Sets the control to the option's range and to values (kept inside the range, on its steps)
     * and returns the values as text, e.g. "2.5" or "0 – 24".
     */
    public String formatValues(Float[] values) {
        SliderRange range = format;
        List<Float> fitted = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        for (Float value : values) {
            float v = Math.max(range.valueFrom, Math.min(range.valueTo, value));
            if (range.stepSize != null && range.stepSize > 0) {
                v = range.valueFrom + Math.round((v - range.valueFrom) / range.stepSize) * range.stepSize;
            }
            fitted.add(v);
            text.append(text.length() == 0 ? "" : " – ").append(range.format(v));
        }
        if (isRange) {
            apply(rangeSlider);
            rangeSlider.setValues(fitted);
        } else {
            apply(slider);
            slider.setValue(fitted.get(0));
        }
        return text.toString();
    }

    private void apply(Slider target) {
        target.setValueFrom(format.valueFrom);
        target.setValueTo(format.valueTo);
        target.setStepSize(format.stepSize == null ? 0f : format.stepSize);
        target.setTickVisible(format.ticksVisible);
        target.setLabelFormatter(format::format);
    }

    private void apply(RangeSlider target) {
        target.setValueFrom(format.valueFrom);
        target.setValueTo(format.valueTo);
        target.setStepSize(format.stepSize == null ? 0f : format.stepSize);
        target.setTickVisible(format.ticksVisible);
        target.setLabelFormatter(format::format);
    }

    /** The values as they are stored: "2.5", or "[0,24]" for a range. */
    public String toSetting(List<Float> values) {
        if (!isRange) {
            return com.evvaro.meteogram.MeteogramUtils.createDecimalFormat("0.###").format(values.get(0));
        }
        List<String> parts = new ArrayList<>();
        for (Float value : values) {
            parts.add(com.evvaro.meteogram.MeteogramUtils.createDecimalFormat("0.###").format(value));
        }
        return "[" + String.join(",", parts) + "]";
    }

    /** Whether stored holds the same numbers as values. */
    public static boolean sameValues(Float[] stored, List<Float> values) {
        return stored != null && Arrays.asList(stored).equals(values);
    }
}
