/*
 * Applies a JSON settings result to the configure screen and announces success. The activity is
 * held through a WeakReference, so a pending result does not keep it alive. The String constructor
 * stores a plain string instead, and onValue treats that as having no activity and ignores the
 * result.
 */
package com.evvaro.meteogram;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import com.google.android.material.snackbar.Snackbar;

public final class LocationResultCallback implements ResultCallback {
    /**
     * Holds either a WeakReference to the activity or a String, depending on which constructor
     * ran, hence the Object type.
     */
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
        final ConfigureActivity configureActivity = this.activityRef instanceof WeakReference ? (ConfigureActivity) ((WeakReference) this.activityRef).get() : null;
        // A null result is dropped without effect, and so is a result arriving after the activity
        // has been collected or destroyed.
        if (configureActivity == null || json == null || configureActivity.isDestroyed()) {
            return;
        }
        json.toString();
        configureActivity.applySettingsJson(json, this.refreshOnSuccess, this.showFeedback);
        // The success snackbar is shown on the main container whenever the JSON was applied,
        // whatever showFeedback says; that flag only goes to applySettingsJson.
        final Snackbar makeFromResource = Snackbar.make(configureActivity.findViewById(R.id.main_container), R.string.setReverseLocation_success, Snackbar.LENGTH_SHORT);
        makeFromResource.show();
        configureActivity.refreshItem("location");
    }

    public LocationResultCallback(String activityRef, boolean refreshOnSuccess, boolean showFeedback) {
        this.refreshOnSuccess = refreshOnSuccess;
        this.activityRef = activityRef;
        this.showFeedback = showFeedback;
    }
}
