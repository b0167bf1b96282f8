/*
 * Binds an item holder in one of two ways chosen by mode. Mode 0 adds the underline flag to the
 * title's paint flags and keeps its existing flags. Any other mode passes a fixed one-element
 * payload list to the compound control's bindOptions.
 */
package com.evvaro.meteogram;

import android.graphics.Paint;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public final class UnderlineBinder implements ListProvider {
    public final int mode;

    public UnderlineBinder(int mode) {
        this.mode = mode;
    }

    @Override
    public final void bindTo(ItemViewHolder holder) {
        switch (mode) {
            case 0: {
                TextView title = holder.itemView.findViewById(R.id.underlinedTitle);
                title.setPaintFlags(title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                break;
            }
            default: {
                ItemViewHolder holder2 = holder;
                CompoundControl spinner = holder2.itemView.findViewById(R.id.compoundControl);
                // The list is immutable, so bindOptions cannot change it.
                List<Object> payloads = Collections.singletonList("dummy_affects");
                spinner.bindOptions(holder, payloads);
            }
        }
    }
}
