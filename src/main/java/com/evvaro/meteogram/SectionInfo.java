/*
 * Bundles a settings section's name, items, selection listener and count, and resolves its display
 * title from a string resource named after the section when constructed; id stays -1 until
 * assigned.
 */
package com.evvaro.meteogram;

import android.content.res.Resources;

import java.util.ArrayList;

public final class SectionInfo {
    public final String name;
    public final String title;
    public final ArrayList items;
    public final SelectionListener listener;
    public final int count;
    public long id = -1L;

    public SectionInfo(ConfigureActivity activity, String name, ArrayList items, SelectionListener listener, int count) {
        this.name = name;
        this.items = items;
        this.listener = listener;
        this.count = count;
        this.title = getSectionTitle(activity, name);
    }

    // Resolves the string resource "section_<name>"
    public static String getSectionTitle(ConfigureActivity activity, String name) {
        int resId;
        Resources res = activity.getResources();
        String pkgName = activity.getPackageName();
        // For name "wind" this looks up "section_wind"; getIdentifier returns 0 when no such
        // string exists, and getString(0) then throws.
        resId = res.getIdentifier("section_" + name, "string", pkgName);
        return activity.getString(resId);
    }
}
