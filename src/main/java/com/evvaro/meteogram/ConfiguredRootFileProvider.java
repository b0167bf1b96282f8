/*
 * Resolves content URIs of the form /root/name to files, and checks that the canonical file stays
 * inside the directory registered under that root name. Each lookup also stores the orientation
 * encoded in the file name. When the stored orientation is not the default and differs from the
 * file's orientation, the change is logged and a widget update is posted to the main thread.
 * Resolution itself does not wait for that update.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * The path strategy of AppWidgetFileProvider for widget bitmaps: maps a content URI to its file
 * under a configured root, and records the orientation that the requested file was drawn for.
 */
public final class ConfiguredRootFileProvider {
    public final Context context;
    public final String authority;
    /**
     * Maps a root name, the first segment of the URI path, to its directory. An unknown name gives
     * null here, which ends in IllegalArgumentException.
     */
    public final HashMap roots = new HashMap();

    public ConfiguredRootFileProvider(Context context, String str) {
        this.authority = str;
        this.context = context.getApplicationContext();
    }

    /**
     * Compares the normalized paths so that a root of /a/b accepts /a/b and /a/b/c but rejects
     * /a/bc, which a bare prefix test would let through.
     */
    public static boolean isPathWithin(String path, String root) {
        String normalized = AppWidgetFileProvider.normalizePath(path);
        String normalizedRoot = AppWidgetFileProvider.normalizePath(root);
        return normalized.equals(normalizedRoot) || normalized.startsWith(normalizedRoot + "/");
    }

    public final File resolveFile(Uri uri) {
        File file;
        String encodedPath = uri.getEncodedPath();
        // Searching from index 1 skips the leading slash. With no second slash the result is -1,
        // and substring throws.
        int rootEnd = encodedPath.indexOf('/', 1);
        String rootName = Uri.decode(encodedPath.substring(1, rootEnd));
        String fileName = Uri.decode(encodedPath.substring(rootEnd + 1));
        // The file name carries the widget id and, optionally, the orientation
        int widgetId = Integer.parseInt(fileName.split("[_.]")[1]);
        // For example, a name w_42_x_1.png splits into w, 42, x, 1 and png: index 1 gives widget
        // id 42 and index 3 gives orientation 1, while a name with three or fewer parts gets
        // orientation 0.
        String[] split = fileName.split("[_.]");
        int orientation = split.length > 3 ? Integer.parseInt(split[3]) : 0;
        Context context = this.context;
        String stringPreference = SettingsHelper.getStringPreference(context, widgetId, "orientation", R.string.default_orientation);
        // Both flags are computed before the writes below, so they compare the file's orientation
        // against the previously stored value.
        boolean isDefaultOrientation = stringPreference.equals(context.getString(R.string.default_orientation));
        boolean orientationChanged = Integer.parseInt(stringPreference) != orientation;
        String valueOf = String.valueOf(orientation);
        // The file's orientation is written under Integer.MAX_VALUE and under the widget's own id
        // on every lookup, whether or not it changed.
        SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context, "orientation", valueOf);
        SettingsHelper.putPreferenceString(widgetId, context, "orientation", valueOf);
        // Both conditions must hold, so a widget still set to the default orientation is not
        // refreshed even when the file's orientation differs.
        if (!isDefaultOrientation && orientationChanged) {
            SettingsHelper.logDebugMessage(this.context, widgetId, "orientation", null, Integer.valueOf(orientation), "change", true);
            PendingResultHolder holder = new PendingResultHolder(widgetId, "file_provider", null, null);
            new Handler(Looper.getMainLooper()).post(() -> MeteogramWidget.enqueueUpdate(context, holder));
        }
        File root = (File) this.roots.get(rootName);
        if (root != null) {
            File requested = new File(root, fileName);
            String path = requested.getPath();
            try {
                // getCanonicalFile resolves ".." segments and symbolic links, so the containment
                // check below tests the real location rather than the literal name.
                file = requested.getCanonicalFile();
            } catch (IOException unused) {
                file = null;
            }
            if (file != null) {
                if (isPathWithin(file.getPath(), root.getPath())) {
                    return file;
                }
                throw new SecurityException("Resolved path jumped beyond configured root");
            }
            throw new IllegalArgumentException("Failed to resolve canonical path for " + path);
        }
        throw new IllegalArgumentException("Unable to find configured root for " + uri);
    }
}
