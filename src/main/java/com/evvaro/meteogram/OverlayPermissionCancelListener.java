/*
 * On dialog cancel, records a denial through MyOverlayPermissionActivity.recordDenial with the
 * second activity, then finishes the first activity. The two fields may hold the same activity.
 */
package com.evvaro.meteogram;

import android.content.DialogInterface;

public final class OverlayPermissionCancelListener implements DialogInterface.OnCancelListener {
    public final MyOverlayPermissionActivity activity;
    public final MyOverlayPermissionActivity permissionActivity;

    public OverlayPermissionCancelListener(MyOverlayPermissionActivity myOverlayPermissionActivity, MyOverlayPermissionActivity myOverlayPermissionActivity2) {
        this.activity = myOverlayPermissionActivity;
        this.permissionActivity = myOverlayPermissionActivity2;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        int i = MyOverlayPermissionActivity.DEFAULT_ID;
        MyOverlayPermissionActivity myOverlayPermissionActivity = this.activity;
        myOverlayPermissionActivity.getClass();
        // The denial is recorded before finish, so it is stored even though the activity then
        // closes.
        MyOverlayPermissionActivity.recordDenial(this.permissionActivity);
        myOverlayPermissionActivity.finish();
    }
}
