/*
 * An image view that shows the live widget preview on the configuration screen. It can be dragged
 * and pinched, and it reloads its content when tapped. loadMeteogram builds request parameters and
 * starts a WidgetPreviewLoader through ServiceHolder only when the request key changed or the
 * activity asks for a reload, and it dims the old image meanwhile. Touch events go first to a
 * long-press GestureDetector and a ScaleGestureDetector and then to the view's own drag logic. The
 * end of a touch calls performClick, which starts refreshPreview on a new thread unless a gesture
 * or refresh is under way. The owning ConfigureActivity is supplied with setContext and held
 * weakly.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import app.core.ServiceHolder;
import app.work.task.TaskRunnable;

import java.lang.ref.WeakReference;

public class CustomImageView extends AppCompatImageView {

    /**
     * Held weakly so the view does not keep a finished ConfigureActivity alive; get() then returns
     * null.
     */
    public WeakReference activityRef;
    /**
     * Request key of the last preview load, compared in loadMeteogram so that identical requests
     * are skipped.
     */
    public String lastKey = "";
    public boolean pressed = false;
    public boolean dragging = false;
    /**
     * Offset from the finger to the view's position, captured on ACTION_DOWN, so that a drag moves
     * the view without it jumping under the finger.
     */
    public float dragOffsetX, dragOffsetY;
    public long touchDownTime;
    public float touchStartX, touchStartY;
    public boolean refreshing = false;
    public boolean loading = false;
    public boolean pendingClick = false;
    /** Set once the user has resized the preview by pinching; its size is then measured and kept. */
    public boolean measured = false;
    public static final int DEFAULT_INT = 0;
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;

    // Static access to the activity held by the given view
    public static ConfigureActivity activityContextOf(CustomImageView view) {
        return view.getActivityContext();
    }

    private ConfigureActivity getActivityContext() {
        return (ConfigureActivity) activityRef.get();
    }

    public CustomImageView(Context context, AttributeSet set) {
        super(context, set, DEFAULT_INT);
        scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener(this));
        gestureDetector = new GestureDetector(context, new LongPressListener(this));
    }

    /**
     * context must be the ConfigureActivity and the method returns at once when it is null. The
     * image is loaded into imageView, but the key and loading state are kept on this view.
     */
    public final void loadMeteogram(Context context, CustomImageView imageView, int widgetType, int maxImageSize, int meteogramHeight, String placeholderResId, LocationInfo locationInfo, WidgetLayout widgetSettings) {
        if (context == null) return;
        ConfigureActivity activity = (ConfigureActivity) context;
        loading = true;
        String[] params = MeteogramUtils.buildRequestParams(context, 2147483644, locationInfo, maxImageSize, meteogramHeight, widgetSettings.density, "0", "serverWidget", "live_preview", null, false, true);
        String url = params[0];
        String newKey = params[2];
        // Example: if params[2] equals lastKey and isLoading is false, nothing is requested.
        // Clearing isLoading makes a forced reload happen once only.
        if (activity.isLoading || !newKey.equals(lastKey)) {
            activity.isLoading = false;
            lastKey = newKey;
            String urlBase = MeteogramUtils.getNodeServerUrl(context, widgetType) + "/getMeteogram/";
            // The old image is dimmed until the new one arrives.
            imageView.post(() -> imageView.setAlpha(0.5f));
            WidgetPreviewLoader loader = new WidgetPreviewLoader(urlBase);
            loader.context = context;
            loader.location = locationInfo;
            loader.pixelWidth = maxImageSize;
            loader.pixelHeight = meteogramHeight;
            loader.scaleFactor = widgetSettings.density;
            handler.RowSettings handlerInput = new handler.RowSettings(imageView, placeholderResId, 2147483644);
            ServiceHolder.getInstance().executeTask(loader, handlerInput);
        }
    }

    public final void refreshPreview(ConfigureActivity activity) {
        // The refresh is skipped while a finger is down, a pinch or drag is active, or a refresh
        // is already running.
        if (!refreshing && !pressed && !scaleDetector.isInProgress() && !dragging) {
            new Thread(new TaskRunnable(this, activity, this, 8)).start();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragOffsetX = getX() - event.getRawX();
                dragOffsetY = getY() - event.getRawY();
                pressed = true;
                dragging = false;
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move becomes a drag only beyond 25 px on either axis, with no pinch and at
                // least 200 ms after touch-down. Example: moving 30 px after 150 ms does nothing,
                // and the same move after 250 ms moves the view.
                if ((Math.abs(event.getRawX() - touchStartX) > 25f || Math.abs(event.getRawY() - touchStartY) > 25f) && !scaleDetector.isInProgress()) {
                    long holdDuration = System.currentTimeMillis() - touchDownTime;
                    if (holdDuration >= 200) {
                        dragging = true;
                        setX(event.getRawX() + dragOffsetX);
                        setY(event.getRawY() + dragOffsetY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                pressed = false;
                dragging = false;
                // Every touch that ends in ACTION_UP reaches performClick, drags included, so each
                // release may refresh the preview.
                performClick();
                break;
        }
        // Returning true keeps the view receiving the rest of the gesture.
        return true;
    }

    @Override
    public final boolean performClick() {
        super.performClick();
        ConfigureActivity activity = getActivityContext();
        // If the weakly held activity has been collected, only the default click handling runs.
        if (activity != null) {
            this.refreshPreview(activity);
        }
        return true;
    }

    public void setContext(ConfigureActivity activity) {
        this.activityRef = new WeakReference(activity);
    }
}
