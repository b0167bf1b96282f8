/*
 * Returns the app's external media directories by delegating directly to the Context method.
 */
package com.evvaro.meteogram;

import android.content.Context;

import java.io.File;

public abstract class ExternalStorageUtils {
    public static File[] getExternalMediaDirs(Context context) {
        return context.getExternalMediaDirs();
    }
}
