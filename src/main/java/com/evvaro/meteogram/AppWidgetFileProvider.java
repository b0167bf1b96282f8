package com.evvaro.meteogram;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The app's file provider (declared in the manifest with @xml/file_paths). Widget bitmaps, under
 * the "widget_bitmaps" root, are resolved by ConfiguredRootFileProvider, which also notes the
 * orientation that the launcher asks for; other files go through FileProvider itself.
 */
public class AppWidgetFileProvider extends FileProvider {
    public static final String BITMAP_ROOT = "widget_bitmaps";
    public ConfiguredRootFileProvider strategy;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        strategy = new ConfiguredRootFileProvider(context, info.authority);
        try {
            strategy.roots.put(BITMAP_ROOT, MeteogramUtils.getBitmapDir(context).getCanonicalFile());
        } catch (IOException e) {
            strategy.roots.put(BITMAP_ROOT, MeteogramUtils.getBitmapDir(context));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!uri.getEncodedPath().startsWith("/" + BITMAP_ROOT + "/")) {
            return super.openFile(uri, mode);
        }
        File file = strategy.resolveFile(uri);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** The path without a trailing slash, so a root and the paths below it compare alike. */
    public static String normalizePath(String path) {
        return path.length() > 0 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
