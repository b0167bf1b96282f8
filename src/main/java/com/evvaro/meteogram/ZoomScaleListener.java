/*
 * Resizes the live preview with a pinch, changing width and height on their own from the
 * horizontal and vertical finger spans. onScaleBegin draws the border. onScale multiplies the
 * layout size by the span ratios within fixed bounds. onScaleEnd stamps the time and sets
 * measured, so the preview keeps the size the pinch gave it.
 */
package com.evvaro.meteogram;

import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.Objects;

public final class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final CustomImageView activityView;
    public final CustomImageView view;

    public ZoomScaleListener(CustomImageView view) {
        super();
        this.activityView = view;
        this.view = view;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        View container = (View) this.view.getParent();
        // In pixels, shrinking stops at 120 dp wide and 100 dp high. Growing stops at 480 dp and
        // 400 dp, or at the parent's size if smaller. A span of 20 dp or less never shrinks.
        float f = MeteogramUtils.dpToPx(20);
        float min = MeteogramUtils.dpToPx(120);
        float min1 = MeteogramUtils.dpToPx(100);
        float maxWidth = Math.min(MeteogramUtils.dpToPx(480), (float) container.getWidth());
        float maxHeight = Math.min(MeteogramUtils.dpToPx(400), (float) container.getHeight());
        detector.getCurrentSpan();
        detector.getPreviousSpan();
        float currentSpanX = detector.getCurrentSpanX();
        float currentSpanY = detector.getCurrentSpanY();
        float scaleX = currentSpanX / detector.getPreviousSpanX();
        float scaleY = currentSpanY / detector.getPreviousSpanY();
        float newWidth = ((float) this.view.getLayoutParams().width) * scaleX;
        float requested = ((float) this.view.getLayoutParams().height) * scaleY;
        CustomImageView view = this.activityView;
        Objects.requireNonNull(view);
        boolean redrawNeeded = false;
        // Shrinking needs a ratio between 0.95 and 1, a span over 20 dp, and a result above the
        // minimum; growing only needs a result below the maximum. Example: width 300 px and spans
        // going from 200 to 210 give a ratio of 1.05 and a width of 315 px.
        if ((scaleX < 1.05f && scaleX > 0.95f && currentSpanX > f && scaleX < 1.0f && newWidth > min) || scaleX > 1.0f && newWidth < maxWidth) {
            this.view.getLayoutParams().width = (int) newWidth;
            redrawNeeded = true;
        }
        if (scaleY < 1.05f && scaleY > 0.95f && currentSpanY > f && scaleY < 1.0f && requested > min1 || scaleY > 1.0f && requested < maxHeight) {
            this.view.getLayoutParams().height = (int) requested;
            redrawNeeded = true;
        }
        // Returning true lets the detector take the current span as the next previous span, so
        // ratios are per step. Returning false lets movement build up until a change is applied.
        if (redrawNeeded) {
            this.view.requestLayout();
            return true;
        }
        return false;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        this.view.setBackgroundResource(R.drawable.preview_border);
        // The detector sends onScale only after onScaleBegin returns true.
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        long now = System.currentTimeMillis();
        // Ending a pinch stamps touchDownTime with the current time, and the preview keeps the
        // size the pinch gave it.
        this.activityView.touchDownTime = now;
        this.activityView.measured = true;
    }
}
