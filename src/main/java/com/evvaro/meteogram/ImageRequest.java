package com.evvaro.meteogram;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Fetches an image (an option set's picture) from url; null when it can't be had.
 */
public final class ImageRequest implements Callable {
    public final String url;

    public ImageRequest(String url) {
        this.url = url;
    }

    @Override
    public final Object call() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream stream = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                return bitmap;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
