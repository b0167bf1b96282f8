/*
 * Cancel listener whose onCancel does nothing, so cancelling a dialog that uses it changes no
 * state.
 */
package com.evvaro.meteogram;

import android.content.DialogInterface;

public final class NoOpCancelListener implements DialogInterface.OnCancelListener {
    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
    }
}
