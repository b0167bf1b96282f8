/*
 * Runnable that works like FixedSizeImageTask but takes the width and height from a WidgetLayout.
 * It copies that size into the target view's layout parameters, requests a layout pass, and then
 * loads the meteogram into the view at the same size.
 */
package com.evvaro.meteogram;

import android.view.ViewGroup;

public final class ImageResizeTask implements Runnable {
    public final CustomImageView view;
    public final CustomImageView targetView;
    public final WidgetLayout size;
    public final ConfigureActivity activity;
    public final int widgetId;
    public final String tag;
    public final LocationInfo location;
    public final WidgetLayout holder;

    public ImageResizeTask(CustomImageView customImageView, CustomImageView customImageView2, WidgetLayout widgetLayout, ConfigureActivity configureActivity, int i, String str, LocationInfo locationInfo, WidgetLayout widgetSettings) {
        this.view = customImageView;
        this.targetView = customImageView2;
        this.size = widgetLayout;
        this.activity = configureActivity;
        this.widgetId = i;
        this.tag = str;
        this.location = locationInfo;
        this.holder = widgetSettings;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = CustomImageView.DEFAULT_INT;
        CustomImageView view = this.view;
        // getClass serves only as a null check on the source view, before any layout change is
        // made.
        view.getClass();
        CustomImageView targetView = this.targetView;
        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        WidgetLayout widgetLayout = this.size;
        // Both the view's size and the load size come from the same WidgetLayout, so the image is
        // drawn at the size the view is given.
        layoutParams.width = widgetLayout.width;
        targetView.getLayoutParams().height = widgetLayout.height;
        targetView.requestLayout();
        view.loadMeteogram(this.activity, targetView, this.widgetId, widgetLayout.width, widgetLayout.height, this.tag, this.location, this.holder);
    }
}
