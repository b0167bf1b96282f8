package callbacks;

import com.evvaro.meteogram.ChoiceEntry;
import com.evvaro.meteogram.Meteogram;
import com.evvaro.meteogram.R;
import com.evvaro.meteogram.ResultCallback;
import com.google.android.material.snackbar.Snackbar;

/**
 * The main screen's location-permission outcome (a ChoiceEntry from
 * SettingsHelper.runOnMainDelayed or the permission launcher). Kind 21: index 2 or 3 asks for
 * the missing permissions; otherwise the page is loaded again, after a note when the permission
 * stays denied (index 1), so it shows the detected place or the last one known.
 */
public final class ActivityCallback implements ResultCallback {
    public final Meteogram activity;
    public final int kind;

    public ActivityCallback(Meteogram activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onValue(Object value) {
        ChoiceEntry entry = (ChoiceEntry) value;
        Meteogram meteogram = this.activity;
        if ((entry.index == 2 || entry.index == 3) && entry.items != null) {
            meteogram.requestAllPermissions(entry.items);
            return;
        }
        if (entry.index == 1) {
            Snackbar.make(meteogram.findViewById(R.id.coordinator_layout),
                    R.string.location_permission_permanently_denied, Snackbar.LENGTH_LONG).show();
        }
        if (meteogram.webView != null) meteogram.webView.fetchImage();
    }
}
