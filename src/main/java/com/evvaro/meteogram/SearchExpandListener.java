/*
 * Expands the activity's search view on menu item click by turning off its iconified state. It
 * then returns false, so the click is not consumed and normal menu handling continues.
 */
package com.evvaro.meteogram;

import android.view.MenuItem;

// For search menu item
public final class SearchExpandListener implements MenuItem.OnMenuItemClickListener{
    public final ConfigureActivity activity;

    public SearchExpandListener(ConfigureActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.searchView.setIconified(false);
        return false;
    }
}
