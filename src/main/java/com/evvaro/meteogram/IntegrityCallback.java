/*
 * A completion callback for an integrity check. It refreshes every widget with the status "off"
 * when checking is disabled, or with "instance error" when no result arrived. When a result is
 * present and checking is enabled, it does nothing.
 */
package com.evvaro.meteogram;

import android.content.Context;

import java.util.function.BiConsumer;

public final class IntegrityCallback implements BiConsumer {
    public final boolean disabled;
    public final Context context;

    public IntegrityCallback(Context context, boolean disabled) {
        this.disabled = disabled;
        this.context = context;
    }

    @Override
    public final void accept(Object integrityResult, Object throwable) {
        IntegrityResult result = (IntegrityResult) integrityResult;
        Throwable error = (Throwable) throwable;
        boolean disabled = this.disabled;
        Context context = this.context;
        // The disabled flag is tested first, so in that case the result is never examined.
        if (disabled) {
            MeteogramWidget.refreshAllWidgets(context, "integrity check", "off");
        } else if (result == null) {
            MeteogramWidget.refreshAllWidgets(context, "integrity check", "instance error");
        }
    }
}
