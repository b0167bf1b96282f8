/*
 * View holder that makes every row fill the list's width while keeping the row as tall as its
 * content.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View itemView) {
        super(itemView);
        // Replaces any layout params the inflated view had, so the row width follows the
        // RecyclerView rather than the layout file.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        itemView.setLayoutParams(params);
    }

    public void bind(Context context, CompoundAttributes attrs) {
    }
}
