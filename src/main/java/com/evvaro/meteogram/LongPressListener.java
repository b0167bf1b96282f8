package com.evvaro.meteogram;

import android.os.Build;
import android.os.VibrationEffect;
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
            ConfigureActivity activity = CustomImageView.activityContextOf(this.activityView);
            if (activity == null) return;
            WidgetLayout layout = new WidgetLayout(activity.activity, activity.appWidgetId);
            Object vibrator = activity.getSystemService("vibrator");
            if (vibrator != null) {
                // API 26 and later take a one-shot effect. Older releases take a plain duration in
                // milliseconds, here 4.
                if (Build.VERSION.SDK_INT >= 26) {
                    ((Vibrator) vibrator).vibrate(VibrationEffect.createOneShot(4, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    ((Vibrator) vibrator).vibrate(4);
                }
            }
            this.view.setBackgroundResource(R.drawable.preview_border);
            // The background changes at once; the layout work is posted to the view's queue and
            // runs after this callback returns: the preview goes back to the widget's own size.
            this.view.post(() -> {
                view.getLayoutParams().width = layout.width;
                view.getLayoutParams().height = layout.height;
                view.measured = false;
                SettingsHelper.removePreference(activity.appWidgetId, activity, "livePreviewWidth");
                SettingsHelper.removePreference(activity.appWidgetId, activity, "livePreviewHeight");
                view.requestLayout();
            });
        }
    }
}
