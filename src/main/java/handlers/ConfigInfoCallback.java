/*
 * Takes a JSON info object through ResultCallback.onValue and applies it to the configure activity
 * in two independent steps. First, an optionSets array replaces activity.optionSetNames and that
 * item is rebound. Then, only when allowOverride was set at construction, every key of an
 * optionsOverride object is stored as a global string setting.
 */
package handlers;

import com.evvaro.meteogram.ConfigureActivity;
import com.evvaro.meteogram.ResultCallback;
import com.evvaro.meteogram.SettingsHelper;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's /getConfigInfo reply: its option-set names become the ones the option sets
 * section shows, and when overriding is allowed its optionsOverride values are written into
 * the working settings.
 */
public final class ConfigInfoCallback implements ResultCallback {
    public final ConfigureActivity activity;
    public final boolean allowOverride;

    public ConfigInfoCallback(ConfigureActivity activity, boolean allowOverride) {
        this.activity = activity;
        this.allowOverride = allowOverride;
    }

    @Override
    public final void onValue(Object value) {
        JSONObject info = (JSONObject) value;
        // A null value changes nothing, while a value that is not a JSONObject makes the cast
        // above throw.
        if (info == null) return;
        JSONArray names = info.optJSONArray("optionSets");
        if (names != null) {
            String[] optionSetNames = new String[names.length()];
            // optString turns non-string entries into text, so ["a", 3] becomes {"a", "3"}.
            for (int i = 0; i < names.length(); i++) optionSetNames[i] = names.optString(i);
            activity.optionSetNames = optionSetNames;
            // The names are assigned before the refresh so that the rebound row shows the new
            // list.
            activity.refreshItem("optionSets");
        }
        JSONObject overrides = info.optJSONObject("optionsOverride");
        if (allowOverride && overrides != null) {
            for (Iterator<String> keys = overrides.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Values are stored as text, so true is stored as "true". Keys the reply does not
                // name keep their current settings.
                SettingsHelper.putGlobalString(activity, key, overrides.optString(key));
            }
        }
    }
}
