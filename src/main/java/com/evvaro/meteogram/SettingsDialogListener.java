/*
 * Dialog listener for two prompts on the Meteogram screen. Type 0 stores foregroundWidget as true.
 * Any other type stores locationMethod as choose and then opens configuration at its location
 * section.
 */
package com.evvaro.meteogram;

import android.content.DialogInterface;

import state.Holder;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Holder owner;

    public SettingsDialogListener(Holder holder, int i) {
        this.type = i;
        this.owner = holder;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                SettingsHelper.setWidgetString(((Meteogram) this.owner.value).activity, "foregroundWidget", "true");
                break;
            default:
                Meteogram meteogram = (Meteogram) this.owner.value;
                SettingsHelper.setWidgetString(meteogram.activity, "locationMethod", "choose");
                meteogram.startConfigure("location");
                break;
        }
    }
}
