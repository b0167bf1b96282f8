package com.evvaro.meteogram;

import android.widget.TextView;

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

/**
 * The date picker's positive-button listener; tag chooses the job. Tag 0 (the time-machine
 * screen, first = second = the MyDatePickerActivity): the chosen date becomes the widget's
 * timeMachineDate, the time machine is applied and the screen closes. Tag 1 (the configure
 * screen, second = the date's TextView): the date goes to the working copy and is shown.
 */
public final class Triple implements MaterialPickerOnPositiveButtonClickListener<Long> {
    public final int tag;
    public final Object first;
    public final Object second;

    public Triple(int tag, Object first, Object second) {
        this.tag = tag;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onPositiveButtonClick(Long selection) {
        String date = MyDatePickerActivity.formatDate(selection);
        if (tag == 0) {
            MyDatePickerActivity activity = (MyDatePickerActivity) first;
            SettingsHelper.putPreferenceString(activity.widgetId, activity, "timeMachineDate", date);
            MyDatePickerActivity.applyTimeMachine(activity, activity.widgetId, true);
            ((MyDatePickerActivity) second).finish();
        } else {
            TextView view = (TextView) second;
            SettingsHelper.putGlobalString(view.getContext(), "timeMachineDate", date);
            view.setText(date);
        }
    }
}
