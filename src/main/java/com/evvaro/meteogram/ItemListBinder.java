/*
 * Supplies option lists and binds settings rows for three kinds of owner, with the mode choosing
 * which. Mode 0 makes a text row clickable. Mode 1 wires the time-range row's auto-scale switch
 * and button. Other modes set a chart slider's label from that chart's series settings. getOptions
 * returns one-element immutable lists: a VisibilityCondition with code 5 or 3, or the holder's
 * TimeRangeCheck. owner is cast to TimeRangeHolder in mode 1 and to ChartSettings in the default,
 * so the mode given to the constructor must fit the owner's real type.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import java.util.Collections;
import java.util.List;

import app.snackbar.ActionClickListener;
import listeners.ClickAction;

public final class ItemListBinder implements ListProvider {
    public final int mode;
    /**
     * The concrete type depends on mode: TimeRangeHolder for 1, ChartSettings for modes other than
     * 0 and 1.
     */
    public final HashMapProvider owner;

    public ItemListBinder(HashMapProvider hashMapProvider, int i) {
        this.mode = i;
        this.owner = hashMapProvider;
    }

    /**
     * Collections.singletonList gives an immutable list, so callers cannot add conditions to it.
     * Mode 1 returns the holder's existing check rather than a new object.
     */
    @Override // com.evvaro.meteogram.ListProvider
    public final List getOptions() {
        switch (this.mode) {
            case 0:
                return Collections.singletonList(new VisibilityCondition(this, 5));
            case 1:
                return Collections.singletonList((TimeRangeCheck) ((TimeRangeHolder) this.owner).timeRangeCheck);
            default:
                return Collections.singletonList(new VisibilityCondition(this, 3));
        }
    }

    @Override // com.evvaro.meteogram.ListProvider
    public final void bindTo(ItemViewHolder itemViewHolder) {
        switch (this.mode) {
            case 0: {
                // The row is treated as a TextView, and clicks go to ActionClickListener action 9
                // with this binder and that view.
                View clickableView = ConfigureActivity.asTextView(itemViewHolder.itemView);
                clickableView.setOnClickListener(new ActionClickListener(9, this, clickableView));
                return;
            }
            case 1: {
                TimeRangeHolder holder = (TimeRangeHolder) this.owner;
                // Each range setting is parsed to a Float array, and only its first element is
                // used. A null parse result counts as 0.
                Float[] f0 = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(((SettingsSection) holder.section).context, "timeRangeHours"));
                float floatValue = f0 == null ? 0.0f : f0[0].floatValue();
                SettingsSection settingsSection = (SettingsSection) holder.section;
                Float[] f02 = MeteogramUtils.parseFloatArray(SettingsHelper.getDefaultString(settingsSection.context, "timeRangeDays"));
                float f2 = f02 == null ? 0.0f : f02[0].floatValue();
                Context context = settingsSection.context;
                boolean daysFull = SettingsHelper.matchesSetting(context, "daysFull", "true");
                boolean autoScaleSupported = MeteogramWidget.isConfigured(context, settingsSection.mode);
                boolean autoScale = SettingsHelper.matchesSetting(context, "timeRangeAutoScale", "true");
                SettingsHelper.matchesSetting(context, "timeMachine", "true");
                SettingsHelper.matchesSetting(context, "timeRangeExtended", "true");
                if (!daysFull) {
                    int hoursSign = floatValue > 0.0f ? 1 : floatValue == 0.0f ? 0 : -1;
                }
                // The row 2131301021 is VISIBLE (0) only when timeRangeAutoScale is "true" and the
                // widget is configured for this section's mode. Otherwise it is GONE (8). For
                // example, auto-scale on but not configured gives 8.
                settingsSection.activity.setViewVisibilityById(2131301021, itemViewHolder.itemView, autoScale && autoScaleSupported ? 0 : 8, false);
                String U0 = SettingsHelper.getDefaultString(settingsSection.context, "timeRangeAutoScale");
                CompoundButton compoundButton = (CompoundButton) itemViewHolder.itemView.findViewById(2131302374);
                // The checked state is set before the listener is attached, so binding does not
                // fire SwitchChangeListener (action 7) with the initial value.
                compoundButton.setChecked(U0.equals("true"));
                compoundButton.setOnCheckedChangeListener(new SwitchChangeListener(7, this, itemViewHolder));
                itemViewHolder.itemView.findViewById(2131301022).setOnClickListener(new ClickAction(this, 10));
                return;
            }
            default: {
                ChartSettings chartSettings = (ChartSettings) this.owner;
                SettingsSection helper = chartSettings.helper;
                // Setting keys are the section key plus a suffix. For example, "precipitation"
                // gives "precipitationFillGradient", "precipitationScale" and
                // "precipitationSeriesType".
                String fillKey = chartSettings.helper.sectionKey + "FillGradient";
                boolean fillGradient = SettingsHelper.matchesSetting(helper.context, fillKey, "true");
                SettingsSection helper2 = chartSettings.helper;
                String scaleKey = chartSettings.helper.sectionKey + "Scale";
                boolean scale = SettingsHelper.matchesSetting(helper2.context, scaleKey, "true");
                boolean isPrecipitation = chartSettings.helper.sectionKey.equals("precipitation");
                int dayNight = 0;
                int column;
                // column is 1 only for precipitation and precipitationSnow whose series type is
                // "column". dayNight is 1 only for cloudiness and clearness whose DayNight setting
                // is "true".
                if (isPrecipitation || chartSettings.helper.sectionKey.equals("precipitationSnow")) {
                    SettingsSection helper3 = chartSettings.helper;
                    String seriesKey = chartSettings.helper.sectionKey + "SeriesType";
                    if (SettingsHelper.matchesSetting(helper3.context, seriesKey, "column")) {
                        column = 1;
                    } else {
                        column = 0;
                    }
                } else {
                    column = 0;
                }
                if (chartSettings.helper.sectionKey.equals("cloudiness") || chartSettings.helper.sectionKey.equals("clearness")) {
                    SettingsSection helper3 = chartSettings.helper;
                    String dayNightKey = chartSettings.helper.sectionKey + "DayNight";
                    if (SettingsHelper.matchesSetting(helper3.context, dayNightKey, "true")) {
                        dayNight = 1;
                    }
                }
                CompoundSlider slider = (CompoundSlider) itemViewHolder.itemView;
                Context context2;
                int labelId;
                // Label 2131891937 is chosen only for gradient fill without scale, column or
                // day/night. For example, precipitation with gradient on but series type "column"
                // gets 2131891936.
                if (fillGradient && !scale && column == 0 && dayNight == 0) {
                    context2 = chartSettings.helper.activity;
                    labelId = 2131891937;
                } else {
                    context2 = chartSettings.helper.activity;
                    labelId = 2131891936;
                }
                String label = context2.getString(labelId);
                slider.getLabelTextView().setText(label);
                return;
            }
        }
    }
}
