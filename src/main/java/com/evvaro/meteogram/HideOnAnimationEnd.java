/*
 * Animation listener that sets its view to GONE when the animation ends, so the view no longer
 * takes layout space; start and repeat events are ignored.
 */
package com.evvaro.meteogram;

import android.view.View;
import android.view.animation.Animation;

public final class HideOnAnimationEnd implements Animation.AnimationListener {
    public final View view;

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    public HideOnAnimationEnd(View view) {
        this.view = view;
    }
}
