/*
 * This ItemTouchHelper callback turns drags into listener.onRangeChanged and swipes into
 * listener.onItemSelected. It also sets which directions each row may move in. During a swipe the
 * row fades as it slides. During a drag the row is lifted above its siblings by raising its
 * elevation, and the old elevation is kept in a view tag. clearView restores the elevation,
 * translation and alpha and then notifies holders that are ResultCallback3.
 */
package com.evvaro.meteogram;

import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public final class SwipeDragCallback extends ItemTouchHelper.Callback {
    public final ValueListener listener;

    public SwipeDragCallback(ValueListener listener) {
        this.listener = listener;
    }

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        View view = viewHolder.itemView;
        // onChildDraw stores the elevation before the lift under this tag. It is restored and the
        // tag is cleared, so the next drag records a fresh value.
        Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
        if(tag instanceof Float) {
            float elevation = ((Float)tag).floatValue();
            ViewCompat.setElevation(view, elevation);
        }
        view.setTag(R.id.item_touch_helper_previous_elevation, null);
        view.setTranslationX(0);
        view.setTranslationY(0);
        viewHolder.itemView.setAlpha(1);
        // Holders that are ResultCallback3 get onConfirm once the interaction has ended and the
        // view has been reset.
        if(viewHolder instanceof ResultCallback3) {
            ((ResultCallback3)viewHolder).onConfirm();
        }
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        boolean isGrid = recyclerView.getLayoutManager() instanceof GridLayoutManager;
        int swipeFlags = 0;
        int dragFlags;
        if(isGrid) {
            // In a grid, 15 is UP|DOWN|LEFT|RIGHT and no swipe is allowed.
            dragFlags = 15;
        }
        else {
            RecyclerView.Adapter adapter = viewHolder.getBindingAdapter();
            int allowedSwipe;
            // A list with a single item allows neither drag nor swipe.
            if(adapter != null && adapter.getItemCount() == 1) {
                dragFlags = 0;
                allowedSwipe = 0;
            }
            else {
                // Lists drag with UP|DOWN (3) and swipe with START|END (48).
                dragFlags = 3;
                allowedSwipe = 48;
            }
            // When the dragHandles preference is "false", swiping is turned off while dragging
            // stays allowed.
            if(SettingsHelper.getDefaultString(recyclerView.getContext(), "dragHandles").equals("false")) {
                allowedSwipe = 0;
            }
            // The general settings section can never be swiped away
            if(!(viewHolder instanceof HighlightViewHolder) || !((HighlightViewHolder) viewHolder).label.equals("generalSettings")) {
                swipeFlags = allowedSwipe;
            }
        }
        // This packs the flags the way makeMovementFlags does: drag in the drag-state byte
        // (shifted 16), swipe in the swipe-state byte (shifted 8), and both in the idle byte. For
        // example, drag 3 and swipe 48 give 196608 + 51 + 12288 = 208947.
        return dragFlags << 16 | (swipeFlags | dragFlags | swipeFlags << 8);
    }

    @Override
    public final void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // State 1 is a swipe. Alpha falls linearly with distance, so a swipe of half the row's
        // width gives 0.5.
        if(actionState == 1) {
            float alpha = 1 - (Math.abs(dX)) / ((float) viewHolder.itemView.getWidth());
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        }
        else {
            View view = viewHolder.itemView;
            // The lift happens once per drag, because the tag stays set until clearView.
            if(isCurrentlyActive && view.getTag(R.id.item_touch_helper_previous_elevation) == null) {
                float originalElevation = ViewCompat.getElevation(view);
                int childCount = recyclerView.getChildCount();
                float maxElevation = 0;
                for(int index = 0; index < childCount; ++index) {
                    View child = recyclerView.getChildAt(index);
                    if(child != view) {
                        float childElevation = ViewCompat.getElevation(child);
                        if(childElevation > maxElevation) {
                            maxElevation = childElevation;
                        }
                    }
                }
                // The row is raised to one unit above the highest other child, so it draws on top
                // while dragged.
                ViewCompat.setElevation(view, maxElevation + 1.0f);
                view.setTag(R.id.item_touch_helper_previous_elevation, Float.valueOf(originalElevation));
            }
            view.setTranslationX(dX);
            view.setTranslationY(dY);
        }
    }

    /** A row dragged over another swaps places with it. */
    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        listener.onRangeChanged(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
        // Returning true reports the move as done, so the helper continues from the target's
        // position.
        return true;
    }

    /** A row swiped away is dismissed. */
    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSelected(viewHolder.getBindingAdapterPosition());
    }

}
