/*
 * Slides the configure screen's two floating buttons into view or off the screen edge. Each
 * button's view tag records the state it was last moved to, so a repeated request does nothing.
 * The primary button moves only sideways; the live-preview toggle also moves down, and it is moved
 * only when its setting is true.
 */
package com.evvaro.meteogram;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The live-preview buttons of the configure screen: shown, or slid away while a list scrolls.
 * (The ads roles of the merged class are kept apart in AdController.ads.java, out of the build.)
 */
public final class AdController {
    /**
     * Held as Object but cast to FloatingActionButton in updateFabs, so both lookups must find
     * such buttons.
     */
    public Object primary;
    public Object secondary;
    /**
     * Read once here and used by updateFabs, so a later change of the setting is seen only by
     * updateLivePreviewButtons, which reads it again.
     */
    public boolean started;

    public AdController(ConfigureActivity activity) {
        this.primary = activity.findViewById(R.id.main_fab);
        this.secondary = activity.findViewById(R.id.livePreviewToggleButton);
        this.started = SettingsHelper.matchesSetting(activity, "livePreviewToggleButton", "true");
    }

    public static void setFabVisibility(FloatingActionButton fab, int visibility, boolean animateY) {
        Integer fabTag = (Integer) fab.getTag();

        // A null tag means no state is recorded yet, so the first call animates either way;
        // VISIBLE on a VISIBLE tag, or GONE on GONE, does nothing.
        if (visibility == View.VISIBLE && (fabTag == null || fabTag == View.GONE)) {
            fab.animate().translationX(0).setInterpolator(new LinearInterpolator()).start();
            if (animateY) {
                fab.animate().translationY(0).setInterpolator(new LinearInterpolator()).start();
            }

            fab.setTag(View.VISIBLE);
        } else if (visibility == View.GONE && (fabTag == null || fabTag == View.VISIBLE)) {
            // The cast needs the button's parent to be a LinearLayout; margin plus size moves it
            // fully past the edge, e.g. right margin 16 and width 56 give a shift of 72 pixels.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fab.getLayoutParams();
            int marginR = params.rightMargin;
            fab.animate().translationX(marginR + fab.getWidth()).setInterpolator(new LinearInterpolator()).start();
            if (animateY) {
                int marginB = params.bottomMargin;
                fab.animate().translationY(marginB + fab.getHeight()).setInterpolator(new LinearInterpolator()).start();
            }

            fab.setTag(View.GONE);
        }
    }

    public static void updateLivePreviewButtons(ConfigureActivity context) {
        FloatingActionButton fab = context.findViewById(R.id.main_fab);
        FloatingActionButton fab2 = context.findViewById(R.id.livePreviewToggleButton);

        boolean finalState = SettingsHelper.matchesSetting(context, "livePreviewToggleButton", "true");

        setFabVisibility(fab, View.VISIBLE, false);

        if (finalState) {
            setFabVisibility(fab2,View.VISIBLE, true);
        }
    }

    public void updateFabs(boolean show, boolean animate) {
        FloatingActionButton fab2 = (FloatingActionButton) secondary;
        boolean showFab2 = this.started;
        FloatingActionButton fab = (FloatingActionButton) primary;

        // A call without animation always shows, even with show false; only show false with
        // animate true hides.
        if (show || !animate) {
            setFabVisibility(fab, View.VISIBLE, false);
            if (showFab2) {
                setFabVisibility(fab2, View.VISIBLE, true);
            }
        } else {
            setFabVisibility(fab, View.GONE, false);
            if (showFab2) {
                setFabVisibility(fab2, View.GONE, true);
            }
        }
    }

}
