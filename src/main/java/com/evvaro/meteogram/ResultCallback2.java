/*
 * Handles the result of one of two server requests for the configure screen, chosen by mode. The
 * activity is held weakly, so a result that arrives after the activity has been collected is
 * dropped. Mode 0 refreshes the backup slot info and shows a "backup deleted" snackbar. Every
 * other mode fills the app-info holder with linked text for the what's-new, service-status and
 * privacy-policy entries from the JSON reply.
 */
package com.evvaro.meteogram;

import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResultCallback2 implements ResultCallback {
    public final int mode;
    public final WeakReference activityRef;
    public final HighlightViewHolder state;

    public ResultCallback2(ConfigureActivity activity, HighlightViewHolder state, int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                this.activityRef = new WeakReference(activity);
                this.state = state;
                break;

            default:
                this.activityRef = new WeakReference(activity);
                this.state = state;
                break;
        }
    }

    @Override
    public final void onValue(Object value) {
        switch (mode) {
            case 0:
                JSONObject obj = (JSONObject) value;
                ConfigureActivity activity = (ConfigureActivity) activityRef.get();
                if (activity != null) {
                    // Slot info is fetched again before the snackbar is shown.
                    activity.fetchSlotInfo(state);
                    Snackbar.make(activity.findViewById(R.id.main_container), R.string.backup_deleted, Snackbar.LENGTH_SHORT).show();
                }
                break;

            default:
                JSONObject obj2 = (JSONObject) value;
                HighlightViewHolder parent = state;
                ConfigureActivity activity1 = (ConfigureActivity) activityRef.get();
                // A null reply is skipped the same way as a collected activity.
                if (!(activity1 == null || obj2 == null)) {
                    obj2.toString();

                    // The keys are read in order. A missing key throws JSONException, so the
                    // entries before it are shown and the rest stay as they were; for example, a
                    // missing serviceStatus leaves the privacy policy unset.
                    try {
                        ConfigureActivity.setLinkedTextOnHolder(parent, R.id.app_info_whats_new, obj2.getString("whatsNew"));
                        ConfigureActivity.setLinkedText(parent.divider, R.id.app_info_service_status, obj2.getString("serviceStatus"));
                        ConfigureActivity.setLinkedText(parent.divider, R.id.app_info_privacy_policy, obj2.getString("privacyPolicy"));
                    } catch (JSONException ignored) {

                    }
                }
                break;
        }
    }
}
