/*
 * Receives list-row events, each with the row's ViewHolder: binding, swipe, click, long click and
 * a popup menu choice by menuId, plus the menu itself when it is shown.
 */
package com.evvaro.meteogram;

import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemActionListener {

	void onItemBound(RecyclerView.ViewHolder viewHolder);

	void onItemSwiped(RecyclerView.ViewHolder viewHolder);

	void onMenuShown(PopupMenu menu);

	void onItemClick(View view, RecyclerView.ViewHolder viewHolder);

	void onItemLongClick(View view, RecyclerView.ViewHolder viewHolder);

	void onItemMenu(View view, int menuId, RecyclerView.ViewHolder viewHolder);

}
