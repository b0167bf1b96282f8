/*
 * Runs one visibility change on the thread it was posted to. When the view's parent is a
 * ViewGroup, that parent animates the change; the visibility is then set on the view and handed to
 * ConfigureActivity.setVisibilityLayout.
 */
package runnables;

import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;

import com.evvaro.meteogram.ConfigureActivity;

/**
 * Posted by ConfigureActivity.setViewVisibility to show or hide a view with a transition.
 */
public final class VisibilityRunnable implements Runnable {
    public final ConfigureActivity activity;
    public final View view;
    public final int visibility;
    public final int kind;

    public VisibilityRunnable(ConfigureActivity activity, View view, int visibility, int kind) {
        this.activity = activity;
        this.view = view;
        this.visibility = visibility;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (view.getParent() instanceof ViewGroup) {
            // This must come before setVisibility so the transition records the state before the
            // change and can animate it.
            TransitionManager.beginDelayedTransition((ViewGroup) view.getParent());
        }
        view.setVisibility(visibility);
        ConfigureActivity.setVisibilityLayout(view, visibility);
    }
}
