package viewtasks;

import android.view.View;

import com.evvaro.meteogram.MeteogramWebView;
import com.evvaro.meteogram.R;

/**
 * A runnable posted to a view's thread; kind picks the change. Kind 1 brings the view (the
 * main screen's toolbar) above the page once it has loaded. Kind 12 shows the main screen's
 * floating menu button, for the WebView whose page asks for it while the toolbar is hidden.
 */
public final class ViewTask implements Runnable {
    public final View view;
    public final int kind;

    public ViewTask(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                view.bringToFront();
                break;
            case 12:
                ((MeteogramWebView) view).meteogram.findViewById(R.id.menu_button).setVisibility(View.VISIBLE);
                break;
        }
    }
}
