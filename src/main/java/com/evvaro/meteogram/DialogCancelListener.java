/*
 * Dialog button handler that cancels the dialog it is attached to. Every type value, the five
 * listed cases and any other, runs the same dialog.cancel() call, so the result never depends on
 * type.
 */
package com.evvaro.meteogram;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final int type;

    public DialogCancelListener(int type) {
        this.type = type;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int id) {
        switch (type) {
            case 0:
                dialog.cancel();
                return;
            case 1:
                dialog.cancel();
                return;
            case 2:
                dialog.cancel();
                return;
            case 3:
                dialog.cancel();
                return;
            case 4:
                dialog.cancel();
                return;
            default:
                dialog.cancel();
        }
    }
}
