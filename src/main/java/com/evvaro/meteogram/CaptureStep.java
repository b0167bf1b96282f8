/*
 * Runs the steps of capturing a WebView-rendered meteogram for a widget. Each step is a Runnable
 * posted on the view. Step 0 lays the view out at the widget size and, after a configurable delay,
 * posts the capture step. Step 1 tears the view down and finishes the widget request. The default
 * step draws the view into a bitmap, retries a blank result and hands a good bitmap to the task.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import java.util.Objects;

import sizing.WidgetSize;

public final class CaptureStep implements Runnable {

    public final WidgetRenderTask task;
    /**
     * 0 sizes the view and schedules the capture, 1 cleans up, and any other value (2 is used)
     * captures.
     */
    public final int step;

    public CaptureStep(WidgetRenderTask task, int step) {
        this.step = step;
        this.task = task;
    }

    @Override
    public final void run() {

        final WidgetRenderTask task = this.task;

        switch (step) {
            case 0: {
                final int widgetId = task.widgetId;

                final WidgetUpdateSession session = (WidgetUpdateSession) task.request;

                View localView;
                localView = (WebView) task.webView;
                if (localView == null) {
                    task.showError("null webView in doInflateWebView");
                } else {
                    final WidgetSize param = session.widgetLoader;
                    // Gives the view an explicit size matching the widget, which the capture later
                    // reads back through getWidth and getHeight.
                    localView.layout(0, 0, param.width, param.height);
                }

                final Context context_int = LocaleContextWrapper.wrapContext(MyApplication.instance);
                // The delay comes from the "inflateToCaptureMs" preference and is parsed as
                // milliseconds, which gives the page time to render before capture.
                long inflateAndCaptureInterval = Long.parseLong(SettingsHelper.getStringPreference(context_int, Integer.MAX_VALUE, "inflateToCaptureMs", R.string.default_inflateToCaptureMs));
                // Read again because the view may have been cleared since the check above. Posting
                // needs a non-null view.
                localView = (WebView) task.webView;

                if (localView == null) {
                    task.showError("null webview in doInflateWebView");
                    return;
                }

                localView.postDelayed(new CaptureStep(task, 2), inflateAndCaptureInterval);
                return;
            }
            case 1:
                task.destroyWebView();
                SettingsHelper.finishRequest(LocaleContextWrapper.wrapContext(MyApplication.instance), (WidgetUpdateSession) task.request, true, false);
                return;
            default: {

                View localView = (WebView) task.webView;
                if (localView == null) {
                    task.showError("null webview in doneLoading");
                    return;
                }
                try {
                    final int captureWidth = localView.getWidth();
                    final int captureHeight = ((WebView) task.webView).getHeight();
                    // A view that was never laid out has zero width or height, and createBitmap
                    // would fail on it.
                    if (captureWidth <= 0 || captureHeight <= 0) {
                        task.showError("zero size meteogram");
                        return;
                    }
                    Bitmap meteogram = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(meteogram);

                    ((WebView) task.webView).draw(canvas);

                    Bitmap.Config config = meteogram.getConfig();
                    Objects.requireNonNull(config, "bmp.getConfig() cannot be null");

                    // A blank capture is retried a few times before giving up
                    if (meteogram.sameAs(Bitmap.createBitmap(meteogram.getWidth(), meteogram.getHeight(), config))) {
                        // timeoutMillis serves as a retry counter here. While it is below 5 it is
                        // increased and the capture is reposted after 1000 ms, and from 5 onward
                        // the capture is given up. Each discarded bitmap is recycled first.
                        if (task.timeoutMillis < 5) {
                            task.timeoutMillis = task.timeoutMillis + 1;
                            meteogram.recycle();
                            localView = (WebView) task.webView;
                            if (localView == null) {
                            task.showError("null WebView in doneLoading");
                            } else {
                                localView.postDelayed(new CaptureStep(task, 2), 1000);
                            }
                        } else {
                        meteogram.recycle();
                        task.showError("could not capture meteogram");
                        }
                        return;
                    }

                    // Ownership of the non-blank bitmap passes to the task.
                    task.onBitmapReady(meteogram);
                } catch (IllegalArgumentException e) {
                    // Bitmap.createBitmap throws IllegalArgumentException for invalid dimensions,
                    // and this is reported rather than propagated.
                    task.showError("exception in doneLoading");
                }
                return;
            }
        }
    }

}
