package core;

import com.evvaro.meteogram.ConfigureActivity;
import com.evvaro.meteogram.HighlightViewHolder;
import com.evvaro.meteogram.ResultCallback;
import com.evvaro.meteogram.SettingsHelper;

import org.json.JSONObject;

/**
 * The server's slot list for the account ({"tag_&lt;slot&gt;": name or null}). It is kept as the
 * activity's pendingJson, for the slot spinner, and the chosen slot's name fills the file name.
 */
public final class OptionCategory implements ResultCallback {
    public final ConfigureActivity activity;
    public final HighlightViewHolder holder;

    public OptionCategory(ConfigureActivity activity, HighlightViewHolder holder) {
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public final void onValue(Object value) {
        JSONObject slotInfo = (JSONObject) value;
        if (slotInfo == null) return;
        activity.pendingJson = slotInfo;
        String slot = SettingsHelper.getDefaultString(activity, "serverSlot");
        activity.fillServerFileName(holder, slotInfo, slot.matches("\\d+") ? Integer.parseInt(slot) : 0);
    }
}
