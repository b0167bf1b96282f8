package tasks;

import android.view.View;

import com.evvaro.meteogram.AdController;
import com.evvaro.meteogram.ConfigureActivity;
import com.evvaro.meteogram.CustomImageView;
import com.evvaro.meteogram.Meteogram;
import com.evvaro.meteogram.MeteogramWebViewClient;
import com.evvaro.meteogram.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

/**
 * A runnable that carries a target and a payload; kind picks the work. Kind 14 shows the main
 * screen's page-load error (the payload text, or a general one when it is null). Kind 16 is the
 * page watchdog that a MeteogramWebViewClient starts on its own thread: when the page has not
 * reported within PAGE_TIMEOUT_MILLIS, the load counts as failed. On the configure screen, kind 8
 * refreshes the live preview, 9 shows or hides the live-preview button by its setting, 11
 * opens a section and 12 ticks the location section's favourite box.
 */
public final class Envelope implements Runnable {
    public static final long PAGE_TIMEOUT_MILLIS = 60000L;

    public final int kind;
    public final Object target;
    public final Object payload;

    public Envelope(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
            case 8:
                ((CustomImageView) payload).refreshPreview((ConfigureActivity) target);
                break;
            case 9:
                AdController.setFabVisibility((FloatingActionButton) target, "true".equals(payload) ? 0 : 8, false);
                break;
            case 11:
                ((ConfigureActivity) target).selectSection((String) payload);
                break;
            case 12: {
                // Ticks the location section's favourite box when the shown place is a favourite.
                com.evvaro.meteogram.HighlightViewHolder holder = (com.evvaro.meteogram.HighlightViewHolder) payload;
                com.evvaro.meteogram.LocationInfo place = ConfigureActivity.readFormValues(holder);
                String favourites = com.evvaro.meteogram.SettingsHelper.getDefaultString(holder.divider.getContext(), "favouriteLocations");
                ((android.widget.CompoundButton) holder.divider.findViewById(R.id.chargingOnly))
                        .setChecked(favourites != null && favourites.contains("\"" + place.latitude + "," + place.longitude + "\""));
                break;
            }
            case 14: {
                Meteogram meteogram = (Meteogram) target;
                View anchor = meteogram.findViewById(R.id.coordinator_layout);
                String message = payload != null ? (String) payload : meteogram.getString(R.string.checkLocationWebError);
                Snackbar.make(anchor, message, Snackbar.LENGTH_LONG).show();
                break;
            }
            case 16: {
                MeteogramWebViewClient client = (MeteogramWebViewClient) target;
                // On the platform's uptime clock, which a test host moves on.
                android.os.SystemClock.sleep(PAGE_TIMEOUT_MILLIS);
                // doneLoading, failedLoading and notifyResult each set hasError and so end the load:
                // only a page that has reported nothing is reported as timed out.
                if (!client.hasError) {
                    client.notifyResult(client.context.getString(R.string.message_reasonTimeout));
                }
                break;
            }
        }
    }
}
