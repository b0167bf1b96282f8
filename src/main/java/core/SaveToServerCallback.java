package core;

import com.evvaro.meteogram.ConfigureActivity;
import com.evvaro.meteogram.HighlightViewHolder;
import com.evvaro.meteogram.R;
import com.evvaro.meteogram.ResultCallback;
import com.google.android.material.snackbar.Snackbar;

/**
 * The server's reply to /saveToServer/: on success the slot list is fetched again so the saved
 * name shows; a refused or failed save shows a message.
 */
public final class SaveToServerCallback implements ResultCallback {
    public final ConfigureActivity activity;
    public final HighlightViewHolder holder;

    public SaveToServerCallback(ConfigureActivity activity, HighlightViewHolder holder) {
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public final void onValue(Object value) {
        boolean saved = value != null;
        Snackbar.make(activity.findViewById(R.id.main_container), saved ? R.string.info_saved_to_server : R.string.error_server_request, Snackbar.LENGTH_SHORT).show();
        if (saved) activity.fetchSlotInfo(holder);
    }
}
