package listeners;

import android.view.View;

import com.evvaro.meteogram.ConfigureActivity;

/**
 * Focus listener of the configure screen's search field: losing focus with no query collapses
 * the search back to its icon.
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final ConfigureActivity activity;
    public final int kind;

    public FocusChangeListener(ConfigureActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus && activity.searchView.getQuery().length() == 0) {
            activity.searchView.setIconified(true);
        }
    }
}
