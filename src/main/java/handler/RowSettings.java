package handler;

import android.graphics.Bitmap;

import com.evvaro.meteogram.CustomImageView;
import com.evvaro.meteogram.ResultCallback;
import com.google.android.material.snackbar.Snackbar;

/**
 * Receives the live preview's image from WidgetPreviewLoader: the preview shows it at full
 * opacity, and a hint, when given, is shown beside it once an image has come.
 */
public final class RowSettings implements ResultCallback {
    public final CustomImageView view;
    public final String hint;
    public final int widgetId;

    public RowSettings(CustomImageView view, String hint, int widgetId) {
        this.view = view;
        this.hint = hint;
        this.widgetId = widgetId;
    }

    @Override
    public final void onValue(Object value) {
        view.loading = false;
        view.setAlpha(1f);
        if (value instanceof Bitmap) {
            view.setImageBitmap((Bitmap) value);
            if (hint != null) {
                Snackbar.make(view, hint, Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
