package com.evvaro.meteogram;

import android.os.Build;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class LongPressListener extends GestureDetector.SimpleOnGestureListener {
    public final CustomImageView activityView;
    public final CustomImageView view;

    public LongPressListener(CustomImageView activityView) {
        super();
        this.activityView = activityView;
        this.view = activityView;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        // Long presses are ignored while a drag is in progress.
        if (!this.activityView.dragging) {
            ConfigureActivity activity = CustomImageView.activityOf(this.activityView);
            if (activity == null) return;
            WidgetLayout layout = new WidgetLayout(activity.activity, activity.appWidgetId);
            Object vibrator = activity.getSystemService("vibrator");
            if (vibrator != null) {
                // API 26 and later use the overload taking the object from F0.d_2.e. Older
                // releases take a plain duration in milliseconds, here 4.
                if (Build.VERSION.SDK_INT >= 26) {
                    ((Vibrator) vibrator).vibrate(F0.d_2.e(4));
                } else {
                    ((Vibrator) vibrator).vibrate(4);
                }
            }
            this.view.setBackgroundResource(2131231353);
            // The background changes at once; the layout work is posted to the view's queue and
            // runs after this callback returns.
            this.view.post(new H.n_2(13, this, layout));
        }
    }
}
