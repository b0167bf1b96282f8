package callbacks;

import com.evvaro.meteogram.ConfigureActivity;
import com.evvaro.meteogram.R;
import com.evvaro.meteogram.ResultCallback;
import com.evvaro.meteogram.SettingsHelper;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

/**
 * The server's reply to /queryDataCredits/ ({"credits": balance, …}): the balance is stored
 * app-wide as "credits" and the credits section is refreshed.
 */
public final class CreditsCallback implements ResultCallback {
    public final ConfigureActivity activity;

    public CreditsCallback(ConfigureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValue(Object value) {
        JSONObject reply = (JSONObject) value;
        if (reply == null || !reply.has("credits")) {
            Snackbar.make(activity.findViewById(R.id.main_container), R.string.error_server_request, Snackbar.LENGTH_SHORT).show();
            return;
        }
        SettingsHelper.setWidgetString(activity, "credits", reply.optString("credits"));
        activity.refreshItem("credits");
    }
}
