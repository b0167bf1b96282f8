package com.evvaro.meteogram;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import widgets.MessageBar;

/**
 * Applies a settings JSON result to the configure screen. The activity is held weakly, so a
 * pending request does not keep it alive.
 */
public final class LocationResultCallback implements ResultCallback {
    public final Object activityRef;
    public final boolean refreshOnSuccess;
    public final boolean showFeedback;

    public LocationResultCallback(ConfigureActivity configureActivity, boolean refreshOnSuccess, boolean showFeedback) {
        this.activityRef = new WeakReference(configureActivity);
        this.refreshOnSuccess = refreshOnSuccess;
        this.showFeedback = showFeedback;
    }

    @Override // com.evvaro.meteogram.ResultCallback
    public final void onValue(Object result) {
        JSONObject json = (JSONObject) result;
        final ConfigureActivity configureActivity = (ConfigureActivity) ((WeakReference) this.activityRef).get();
        // Does nothing if the activity was collected or destroyed, or if the result is null.
        if (configureActivity == null || json == null || configureActivity.isDestroyed()) {
            return;
        }
        json.toString();
        configureActivity.applySettingsJson(json, this.refreshOnSuccess, this.showFeedback);
        final MessageBar makeFromResource = MessageBar.makeFromResource(configureActivity.findViewById(R.id.config_root_layout), R.string.setReverseLocation_success, -1);
        makeFromResource.updateDuration();
        configureActivity.refreshItem("location");
    }

    public LocationResultCallback(String activityRef, boolean refreshOnSuccess, boolean showFeedback) {
        this.refreshOnSuccess = refreshOnSuccess;
        this.activityRef = activityRef;
        this.showFeedback = showFeedback;
    }
}
