/*
 * Runnable that sets a target image view to a fixed width and height, then asks the source view to
 * load the meteogram into it at exactly those dimensions for the given widget, tag, location and
 * layout.
 */
package com.evvaro.meteogram;

public final class FixedSizeImageTask implements Runnable {
    public final CustomImageView view;
    public final int width;
    public final int height;
    public final CustomImageView targetView;
    public final ConfigureActivity activity;
    public final int appWidgetId;
    public final String tag;
    public final LocationInfo location;
    public final WidgetLayout holder;

    public FixedSizeImageTask(CustomImageView customImageView, int width, int height, CustomImageView customImageView2, ConfigureActivity configureActivity, int appWidgetId, String tag, LocationInfo locationInfo, WidgetLayout widgetSettings) {
        this.view = customImageView;
        this.width = width;
        this.height = height;
        this.targetView = customImageView2;
        this.activity = configureActivity;
        this.appWidgetId = appWidgetId;
        this.tag = tag;
        this.location = locationInfo;
        this.holder = widgetSettings;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // getClass is used only for its null check: a null view throws here, before the target
        // view is resized.
        this.view.getClass();
        CustomImageView customImageView = this.targetView;
        customImageView.getLayoutParams().width = this.width;
        customImageView.getLayoutParams().height = this.height;
        // requestLayout applies the new layout parameters, and the load call below receives the
        // same width and height, so the drawn image matches the view's size.
        customImageView.requestLayout();
        this.view.loadMeteogram(this.activity, customImageView, this.appWidgetId, this.width, this.height, this.tag, this.location, this.holder);
    }
}
