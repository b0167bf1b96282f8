package com.evvaro.meteogram;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The long-press menu of a colour swatch or a colour-scale row: copy the colour (the next swatch
 * tapped takes it), paste, reset to the default, and for a colour scale add (duplicate) or remove
 * the row.
 */
public final class MenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final ConfigureActivity activity;
    public final View view;
    public final Context context;
    public final ItemActionListener owner;
    public final RecyclerView.ViewHolder holder;

    public MenuItemListener(ConfigureActivity activity, View view, Context context, ItemActionListener owner, RecyclerView.ViewHolder holder) {
        this.activity = activity;
        this.view = view;
        this.context = context;
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.colour_copy) {
            CompoundColorSwatch.copyColour(activity, view);
            SettingsHelper.setWidgetString(context, "colourCopyActive", "true");
        } else if (id == R.id.colour_paste) {
            owner.onItemClick(view, holder);
        } else if (id == R.id.colour_reset) {
            owner.onItemLongClick(view, holder);
        } else if (id == R.id.colour_add) {
            owner.onItemBound(holder);
        } else if (id == R.id.colour_remove) {
            owner.onItemSwiped(holder);
        } else {
            return false;
        }
        return true;
    }
}
