/*
 * Holds a highlight list row's views in public fields that are set after construction. Confirm
 * clears the background view's color to transparent, and cancel paints it with the theme's
 * highlight border color.
 */
package com.evvaro.meteogram;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class HighlightViewHolder extends RecyclerView.ViewHolder implements ResultCallback3 {

	public View rootView;
	public String label;
	public TextView background;
	public View divider;
	public ViewGroup group;
	public ImageView image;

	public HighlightViewHolder(final View itemView) {
		super(itemView);
	}

	@Override
	public void onConfirm() {
		background.setBackgroundColor(0);
	}

	@Override
	public void onCancel() {
		// background and rootView must be assigned before either callback runs.
		int rowBackgroundColor = MeteogramUtils.getThemeColor(rootView.getContext(), R.attr.card_item_border_highlight);
		background.setBackgroundColor(rowBackgroundColor);
	}

}
