package tasks;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.evvaro.meteogram.ResultCallback;

/**
 * Shows a fetched image in its view; a failed fetch (null) leaves the view as it was.
 */
public final class ImageTarget implements ResultCallback {
    public final ImageView view;
    public final Object placeholder;
    public final int kind;

    public ImageTarget(ImageView view, Object placeholder, int kind) {
        this.view = view;
        this.placeholder = placeholder;
        this.kind = kind;
    }

    @Override
    public final void onValue(Object value) {
        if (value instanceof Bitmap) {
            view.setImageBitmap((Bitmap) value);
        }
    }
}
