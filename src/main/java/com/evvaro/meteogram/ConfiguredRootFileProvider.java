package com.evvaro.meteogram;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * The path strategy of AppWidgetFileProvider for widget bitmaps: maps a content URI to its file
 * under a configured root, and records the orientation that the requested file was drawn for.
 */
public final class ConfiguredRootFileProvider {
    public final Context context;
    public final String authority;
    public final HashMap roots = new HashMap();

    public ConfiguredRootFileProvider(Context context, String str) {
        this.authority = str;
        this.context = context.getApplicationContext();
    }

    /**
     * True when the path equals the root or lies below it. The added "/" stops root "/a/b" from
     * matching "/a/bc".
     */
    public static boolean isPathWithin(String str, String str2) {
        String normalized = AppWidgetFileProvider.normalizePath(str);
        String normalizedRoot = AppWidgetFileProvider.normalizePath(str2);
        return normalized.equals(normalizedRoot) || normalized.startsWith(normalizedRoot + "/");
    }

    public final File resolveFile(Uri uri) {
        File file;
        String encodedPath = uri.getEncodedPath();
        // 47 is '/'. Searching from index 1 skips the leading slash. With no second slash the
        // result is -1, and substring throws.
        int indexOf = encodedPath.indexOf(47, 1);
        String decode = Uri.decode(encodedPath.substring(1, indexOf));
        String decode2 = Uri.decode(encodedPath.substring(indexOf + 1));
        // The file name carries the widget id and, optionally, the orientation
        int parseInt = Integer.parseInt(decode2.split("[_.]")[1]);
        String[] split = decode2.split("[_.]");
        // For example, "m_42_t_1.png" gives widget 42 and orientation 1, while "m_42.png" gives
        // orientation 0.
        int parseInt2 = split.length > 3 ? Integer.parseInt(split[3]) : 0;
        Pattern pattern = MeteogramUtils.numberPattern;
        uri.toString();
        Context context = this.context;
        String stringPreference = SettingsHelper.getStringPreference(context, parseInt, "orientation", R.string.default_orientation);
        boolean equals = stringPreference.equals(context.getString(R.string.default_orientation));
        // Throws NumberFormatException if the stored orientation is not numeric.
        boolean z = Integer.parseInt(stringPreference) != parseInt2;
        String valueOf = String.valueOf(parseInt2);
        // The orientation is written both under Integer.MAX_VALUE and under the widget id on every
        // resolve.
        SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context, "orientation", valueOf);
        SettingsHelper.putPreferenceString(parseInt, context, "orientation", valueOf);
        // A refresh is queued on the main looper only when the widget had a non-default
        // orientation that now differs.
        if (!equals && z) {
            SettingsHelper.logDebugMessage(this.context, parseInt, "orientation", null, Integer.valueOf(parseInt2), "change", true);
            PendingResultHolder holder = new PendingResultHolder(parseInt, "file_provider", null, null);
            new Handler(Looper.getMainLooper()).post(() -> MeteogramWidget.enqueueUpdate(context, holder));
        }
        File file2 = (File) this.roots.get(decode);
        if (file2 != null) {
            File file3 = new File(file2, decode2);
            String path = file3.getPath();
            try {
                // Canonicalising resolves ".." and symlinks before the containment check, so a
                // name such as "../x" cannot leave the root.
                file = file3.getCanonicalFile();
            } catch (IOException unused) {
                file = null;
            }
            if (file != null) {
                if (isPathWithin(file.getPath(), file2.getPath())) {
                    return file;
                }
                throw new SecurityException("Resolved path jumped beyond configured root");
            }
            throw new IllegalArgumentException("Failed to resolve canonical path for " + path);
        }
        throw new IllegalArgumentException("Unable to find configured root for " + uri);
    }
}
