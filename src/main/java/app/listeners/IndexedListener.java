package app.listeners;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.evvaro.meteogram.AdController;

/**
 * Scroll listener of the configure screen's lists and section pages: scrolling down hides the
 * live-preview buttons, scrolling up shows them again.
 */
public final class IndexedListener extends RecyclerView.OnScrollListener implements NestedScrollView.OnScrollChangeListener {
    public final AdController controller;
    public final int kind;

    public IndexedListener(AdController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        controller.updateFabs(dy <= 0, true);
    }

    @Override
    public final void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        controller.updateFabs(scrollY <= oldScrollY, true);
    }
}
