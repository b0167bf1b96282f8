package com.evvaro.meteogram;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.google.android.material.snackbar.Snackbar;

// Moves the child view upward so that a Snackbar does not cover it
@Keep
class MoveUpwardBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * Returns {@code true} if the dependency {@link View} is a Snackbar layout.
     */
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child,
                                   View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    /**
     * Updates the child view's translationY so that it is above the snackbar, but clamped to its
     * initial position.
     */
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent,
                                          View child,
                                          View dependency) {
        // For example, a snackbar 120 px tall at translation 0 gives -120. As it slides down to
        // translation 120 the child returns to 0, and it never goes below 0.
        float translationY = Math.min(0.0f, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

    /**
     * Animates the child view translationY back to 0 when the dependency view is removed.
     */
    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child,
                                       View dependency) {
        ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(child);
        viewPropertyAnimatorCompat.translationY(0.0f);
        // The animator holds its view weakly, so the view may already be gone; start() then does
        // nothing.
        viewPropertyAnimatorCompat.start();
    }

    /**
     * A no-argument constructor is kept alongside the one taking attributes.
     */
    public MoveUpwardBehavior() {
    }

    // Used when the behavior is inflated from a layout
    public MoveUpwardBehavior(Context context, AttributeSet attrs) {
    }
}
