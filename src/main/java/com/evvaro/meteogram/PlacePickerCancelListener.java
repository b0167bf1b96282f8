/*
 * Cancelling the place-picker dialog finishes the activity. Mode 0 and every other mode run the
 * same steps, so the mode does not change the outcome.
 */
package com.evvaro.meteogram;

import android.content.DialogInterface;

public final class PlacePickerCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final MyPlacePickerActivity activity;

    public PlacePickerCancelListener(MyPlacePickerActivity myPlacePickerActivity, int i) {
        this.mode = i;
        this.activity = myPlacePickerActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                int i = MyPlacePickerActivity.DEFAULT_VALUE;
                this.activity.finish();
                break;
            default:
                int i2 = MyPlacePickerActivity.DEFAULT_VALUE;
                this.activity.finish();
                break;
        }
    }
}
