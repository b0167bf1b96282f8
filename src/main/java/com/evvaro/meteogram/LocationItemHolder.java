/*
 * Keeps a location row's views in public fields assigned after construction; its confirm and
 * cancel callbacks change nothing.
 */
package com.evvaro.meteogram;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class LocationItemHolder extends RecyclerView.ViewHolder implements ResultCallback3 {

	public View container;
	public View extraView;
	public EditText input;
	public TextView title;
	public ImageView icon;

	public LocationItemHolder(final View itemView) {
		super(itemView);
	}

	@Override
	public void onConfirm() {
	}

	@Override
	public void onCancel() {
	}

}
