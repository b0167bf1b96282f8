/*
 * Forwards each popup menu click to the Meteogram it was built with and always returns true,
 * marking the click as consumed.
 */
package com.evvaro.meteogram;

import android.view.MenuItem;
import android.widget.PopupMenu;

import java.lang.ref.WeakReference;

public final class PopupMenuHandler implements PopupMenu.OnMenuItemClickListener {
    public final Meteogram meteogram;

    public PopupMenuHandler(Meteogram meteogram) {
        this.meteogram = meteogram;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        WeakReference reference = Meteogram.currentInstance;
        meteogram.handleMenuSelection(item);
        return true;
    }
}
