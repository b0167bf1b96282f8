package com.evvaro.meteogram;

import android.content.Context;
import android.widget.TextView;

/**
 * Ties one TextView to its slider binding, label and index. All fields are fixed at construction.
 */
public final class TextViewEntry {

    public final bindings.SliderBinding owner;
    public final TextView view;
    public final int index;
    public final Context context;
    public final String label;

    public TextViewEntry(bindings.SliderBinding owner, TextView view, Context context, String label, int index) {
        this.index = index;
        this.owner = owner;
        this.view = view;
        this.context = context;
        this.label = label;
    }
}
