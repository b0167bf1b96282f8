/*
 * A Callable that loads a live widget preview as a Bitmap and returns null on any failure. When
 * context is set, it first builds request parameters from the location, pixel size and scale
 * fields, so those fields must be assigned before call. Small requests append the query to the URL
 * and send the extras in a header. Large ones are POSTed as a text body to the bare URL. The
 * response stream is decoded without density scaling.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;

public final class WidgetPreviewLoader implements Callable {
    public Context context;
    public LocationInfo location;
    public float scaleFactor;
    public int pixelHeight;
    public final String url;
    public String[] response;
    public int pixelWidth;

    public WidgetPreviewLoader(String url) {
        this.response = null;
        this.url = url;
    }

    @Override
    public final Object call() {
        Context context = this.context;
        // Without a context, any response set earlier is used. If that is null, the bare URL is
        // requested with no extras.
        if (context != null) {
            this.response = MeteogramUtils.buildRequestParams(context, 0x7FFFFFFC, this.location, this.pixelWidth, this.pixelHeight, this.scaleFactor, "0", "serverWidget", "live_preview", null, false, true);
        }
        String[] params = this.response;
        boolean hasParams = params != null;
        Bitmap bitmap = null;
        String extras = null;
        String body = null;
        String output = null;
        boolean usePost = false;
        URLConnection urlConnection = null;
        String code = this.url;
        if (hasParams) {
            // The three parameter slots are the query string, the extras header value and the
            // body.
            String query = params[0];
            extras = params[1];
            body = params[2];
            // Once the body is too large for the URL, the query is left off and the body is posted
            // instead.
            boolean tooLarge = MeteogramUtils.exceedsSizeLimit(body);
            usePost = tooLarge;
            if (!tooLarge) {
                code = code + query;
            }
        }
        try {
            InputStream conn;
            urlConnection = new URL(code).openConnection();
            ((HttpURLConnection)urlConnection).setDoInput(true);
            String data = "X-Meteogram-Extras";
            // The extras header is sent only on the GET path, never with a POST.
            if(!usePost && hasParams) ((HttpURLConnection)urlConnection).setRequestProperty(data, extras);
            // Large payloads are sent as a POST body instead of being appended to the URL
            if (usePost) {
                ((HttpURLConnection)urlConnection).setDoOutput(true);
                data = "Content-Type";
                output = "text/plain";
                ((HttpURLConnection)urlConnection).setRequestProperty(data, output);
                data = "Accept";
                ((HttpURLConnection)urlConnection).setRequestProperty(data, output);
                ((HttpURLConnection)urlConnection).setRequestMethod("POST");
                // The body is written and the writer closed before the input stream is requested.
                OutputStreamWriter streamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                streamWriter.write(body);
                streamWriter.flush();
                streamWriter.close();
            }
            try {
                conn = urlConnection.getInputStream();

                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inScaled false keeps the bitmap at the pixel size the server sent.
                    options.inScaled = false;
                    bitmap = BitmapFactory.decodeStream(conn, null, options);
                } catch (Exception decodeError) {
                    bitmap = null;
                } finally {
                    try {
                        // The stream is closed even when decoding fails, and a close error is
                        // ignored.
                        conn.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (Exception ignored) {

            }
            // A decoding or response error leaves bitmap null, so callers must handle a null
            // result.
            return bitmap;
        } catch (Exception connectionError) {
            // A failure while opening, configuring or writing the connection also returns null.
            return bitmap;
        }

    }
}
