/*
 * A long press opens a popup menu anchored to the pressed view. The owner fills the menu through
 * onMenuShown before it is shown, and item clicks go to a MenuItemListener that gets the activity,
 * view, context, owner and view holder.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final ItemActionListener owner;
    public final ConfigureActivity activity;
    public final RecyclerView.ViewHolder holder;

    public ItemLongClickListener(ItemActionListener owner, ConfigureActivity activity, RecyclerView.ViewHolder holder) {
        this.owner = owner;
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View view) {
        int j = CompoundColorSwatch.DEFAULT_ID;
        Context context = view.getContext();
        PopupMenu popupMenu = new PopupMenu(context, view);
        ItemActionListener owner = this.owner;
        owner.onMenuShown(popupMenu);
        popupMenu.setOnMenuItemClickListener(new MenuItemListener(this.activity, view, context, owner, this.holder));
        popupMenu.show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
