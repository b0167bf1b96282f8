package com.evvaro.meteogram;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import colorpicker.ColorPickerDialog;

/**
 * A colour chosen in the picker for a swatch: the swatch shows it and its row stores it.
 */
public final class ColorPickListener implements ColorPickerDialog.OnColorChangedListener {
    public final View view;
    public final ItemActionListener owner;
    public final RecyclerView.ViewHolder holder;
    public final ConfigureActivity activity;

    public ColorPickListener(View view, ItemActionListener owner, RecyclerView.ViewHolder holder, ConfigureActivity activity) {
        this.view = view;
        this.owner = owner;
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final void colorChanged(int color) {
        view.setBackgroundColor(color);
        owner.onItemMenu(view, color, holder);
    }
}
