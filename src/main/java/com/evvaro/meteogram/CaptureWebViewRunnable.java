package com.evvaro.meteogram;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.text.SimpleDateFormat;
import java.util.Date;

// Take the rendered WebView's bitmap, rotate it per the widget's
// rotation setting and push it to the widget; on the final pass also
// record the update, show the notification, flash the hints, clear
// recent actions and finish the request.
final class CaptureWebViewRunnable implements Runnable {
    final MeteogramService.WebLoader loader;
    final boolean finalPass;

    CaptureWebViewRunnable(MeteogramService.WebLoader loader, boolean finalPass) {
        this.loader = loader;
        this.finalPass = finalPass;
    }

    @Override
    public final void run() {
        final MeteogramService.WebLoader loader = this.loader;
        final boolean finalPass = this.finalPass;
        new StringBuilder("doCaptureWebView ").append(loader.widgetId).append(" ").append(loader.extra).append(" ").append(finalPass);
        // Nothing happens until the loader has created its WebView.
        if ( loader.webView != null ) {
            try {
                int width = loader.webView.getWidth();
                int height = loader.webView.getHeight();
                // Before layout the size is zero, and createBitmap rejects zero dimensions.
                if ( width > 0 && height > 0 ) {
                    // Gets a software rendering of the webview in ARGB
                    // format (4 bytes per pixel).
                    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmp);
                    loader.webView.draw(canvas);
                    int averageColour = WidgetUtils.averageColor(bmp);
                    String averageColourHex = WidgetUtils.colorToHex(averageColour);
                    new StringBuilder("bmp average color ").append(loader.widgetId).append(" ").append(WidgetUtils.colorToHex(averageColour));

                    // Skip an all-black capture.
                    if ( !averageColourHex.equals("#ff000000") ) {
                        new StringBuilder("updateWidget ").append(loader.widgetId).append(" ").append(finalPass);
                        AppWidgetManager widgetManager = AppWidgetManager.getInstance(loader.context);
                        // A non-numeric rotation throws NumberFormatException, a subclass of
                        // IllegalArgumentException, so it is caught below and nothing is pushed.
                        float rotate = Float.parseFloat(loader.widgetState.rotation);
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotate);
                        // With a rotation of 90, a 400×200 capture comes back 200×400; filtering
                        // smooths the rotated pixels.
                        Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                        // The source is freed only once the rotated copy exists.
                        if ( bmp != null ) { bmp.recycle(); }

                        // Finally, update the AppWidget.
                        MeteogramService.saveBitmap(loader.context, loader.widgetId, rotated, loader.widgetState.info);
                        MeteogramService.updateIfConfigCurrent(loader.context, loader.widgetId, loader.widgetState, widgetManager, loader.configId);
                        // Clear the widget message.
                        MeteogramService.showMessageInWidget(loader.context, "", loader.widgetId, widgetManager, loader.widgetState);
                        // Freed only after saveBitmap has used it; moving this earlier breaks the
                        // save.
                        if ( rotated != null ) { rotated.recycle(); }

                        // Earlier passes only refresh the picture. Bookkeeping, the notification
                        // and ending the request happen once, on the final pass.
                        if ( finalPass ) {
                            MeteogramService.noteGotUpdate(loader.context, loader.widgetId, loader.widgetState.info);

                            // Get the update time and store it.
                            loader.widgetState.info.updateTime = new SimpleDateFormat("HH:mm", MeteogramService.getLocale(loader.context)).format(new Date());

                            // Show the user the update notification.
                            MeteogramService.showNotification(loader.context, loader.widgetId, loader.widgetState, loader.extra);

                            // Flash the hints at end of request cycle.
                            MeteogramService.flashWidgetHints(loader.context, "", loader.widgetId, widgetManager, loader.widgetState, 2500, false);

                            MeteogramService.clearRecentActions(loader.context, loader.widgetId);

                            // Done with this request.
                            loader.release();
                            MeteogramService.endRequest(loader.jobRequest);
                        }
                    } else {
                        bmp.recycle();
                        if ( finalPass ) {
                            loader.release();
                            MeteogramService.endRequest(loader.jobRequest);
                        }
                    }
                }
            } catch ( IllegalArgumentException e ) {
                e.printStackTrace();
            }
        }
    }
}
