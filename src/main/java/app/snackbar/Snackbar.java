/*
 * Builds and configures a snackbar and its place in a shared display queue. make walks up from a
 * view to find a host layout, inflates one of two content layouts depending on whether the theme
 * defines both style attributes, and sets the text and duration. setAction shows or hides the
 * action button according to its text. updateDuration adjusts the duration for accessibility and
 * writes it into the TaskHandler's current or next record under the lock on its target, which
 * SnackbarMessageCallback also takes.
 */
package app.snackbar;

import app.core.TaskHandler;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.SnackbarContentLayout;

public final class Snackbar extends BaseTransientBar {
    /**
     * Theme attributes read in make: index 0 gives the button style and index 1 the text view
     * style.
     */
    public static final int[] THEME_ATTRS = {
            2130969672, 2130969674
    };
    /**
     * Set by setAction; in updateDuration it adds the controls flag, or forces -2 below API 29
     * while touch exploration is on.
     */
    public boolean hasAction;
    public final AccessibilityManager accessibilityManager;

    public Snackbar(Context context, ViewGroup parent, SnackbarContentLayout content,
                    SnackbarContentLayout snackbarView) {
        super(context, parent, content, snackbarView);
        this.accessibilityManager = (AccessibilityManager) parent.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public static Snackbar makeFromResource(final View view, int resId, int duration) {
        return make(view, view.getResources().getText(resId), duration);
    }

    public static Snackbar make(View anchorView, CharSequence text, int duration) {
        // Walk up to a CoordinatorLayout or the content frame, else keep the outermost FrameLayout
        ViewGroup parent = null;
        View view = anchorView;
        do {
            if (view instanceof CoordinatorLayout) {
                parent = (ViewGroup) view;
                break;
            }
            // The first CoordinatorLayout found stops the walk, even when a FrameLayout lower down
            // was already recorded.
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    parent = (ViewGroup) view;
                    break;
                }
                parent = (ViewGroup) view;
            }
            if (view != null) {
                ViewParent viewParent = view.getParent();
                if (viewParent instanceof View) {
                    view = (View) viewParent;
                } else {
                    view = null;
                }
            }
        } while (view != null);
        // Reached only when neither the anchor nor any ancestor is a FrameLayout or
        // CoordinatorLayout.
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        } else {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            TypedArray attributes = context.obtainStyledAttributes(THEME_ATTRS);
            int snackbarButtonStyleResId = attributes.getResourceId(0, -1);
            int snackbarTextViewStyleResId = attributes.getResourceId(1, -1);
            attributes.recycle();

            boolean z = false;
            // getResourceId returns -1 for a missing attribute, so the first layout is used only
            // when both styles are defined.
            int resId = snackbarButtonStyleResId != -1 && snackbarTextViewStyleResId != -1 ? 2131493077 : 2131493006;
            // false keeps the inflated view from being attached to parent at this point.
            SnackbarContentLayout content = (SnackbarContentLayout) inflater.inflate(resId, parent, z);

            Snackbar snackbar = new Snackbar(context, parent, content, content);
            ((SnackbarContentLayout) snackbar.contentView.getChildAt(0)).getMessageView().setText(text);
            snackbar.duration = duration;
            return snackbar;
        }
    }

    public final void setAction(int resId, View.OnClickListener listener) {
        CharSequence text = this.context.getText(resId);

        SnackbarContentLayout child = (SnackbarContentLayout) this.contentView.getChildAt(0);
        Button actionView = child.getActionView();

        // Empty or null text hides the button, clears its listener and sets hasAction to false.
        if (!TextUtils.isEmpty(text)) {
            this.hasAction = true;
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(text);
            actionView.setOnClickListener(new ActionClickListener(0, this, listener));
        } else {
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(null);
            this.hasAction = false;
        }
    }

    public final void updateDuration() {
        TaskHandler taskHandler = TaskHandler.getInstance();
        int countdownDuration = this.duration;
        // -2 passes through unchanged. On API 29 and later the system's recommended timeout is
        // requested with icon and text flags (3), plus the controls flag (4) when there is an
        // action. Below 29, a snackbar with an action becomes -2 while touch exploration is on;
        // otherwise the duration is kept.
        int durationToLog = countdownDuration != -2 ? (Build.VERSION.SDK_INT >= 29 ? this.accessibilityManager.getRecommendedTimeoutMillis(countdownDuration, (this.hasAction ? 4 : 0) | 3) : (!this.hasAction || !this.accessibilityManager.isTouchExplorationEnabled() ? countdownDuration : -2)) : -2;
        ManagerCallback callback = super.settings;
        // All queue state is read and written under this lock, the same one
        // SnackbarMessageCallback takes.
        synchronized (taskHandler.target) {
            // For the snackbar being shown, its record gets the new duration and any messages
            // queued for that record are removed before rescheduling, so an earlier one is not
            // delivered.
            if (taskHandler.isCurrentRequest(callback)) {
                SnackbarRecord currentRecord = (SnackbarRecord) taskHandler.params;
                currentRecord.duration = durationToLog;
                ((Handler) taskHandler.context).removeCallbacksAndMessages(currentRecord);
                taskHandler.scheduleMessage((SnackbarRecord) taskHandler.params);
            } else {
                SnackbarRecord nextRequest = (SnackbarRecord) taskHandler.body;
                // Otherwise this snackbar becomes the next record, updating its duration if it is
                // already next and replacing any other waiting record.
                boolean isNext = nextRequest != null && nextRequest.callback.get() == callback;
                if (isNext) {
                    ((SnackbarRecord) taskHandler.body).duration = durationToLog;
                } else {
                    taskHandler.body = new SnackbarRecord(durationToLog, callback);
                }
                // The current record, if any, is passed to deliverMessage with 4; when there is
                // none or that call returns false, the current slot is cleared and the pending
                // record is sent.
                if (taskHandler.params == null || !taskHandler.deliverMessage((SnackbarRecord) taskHandler.params, 4)) {
                    taskHandler.params = null;
                    taskHandler.sendPending();
                }
            }
        }
    }
}
