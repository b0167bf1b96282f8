/*
 * Dialog button handler that asks the configure activity to request the permissions listed in a
 * ChoiceEntry. Kind 0 and every other kind make the same call, passing the ConfigureCallbacks
 * owner and the entry's items, so neither the kind nor the dialog button index changes what
 * happens.
 */
package com.evvaro.meteogram;

import android.content.DialogInterface;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ConfigureCallbacks owner;
    public final ChoiceEntry item;

    public DialogActionListener(ConfigureCallbacks configureCallbacks, ChoiceEntry choiceEntry, int i) {
        this.kind = i;
        this.owner = configureCallbacks;
        this.item = choiceEntry;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ChoiceEntry choiceEntry = this.item;
        ConfigureCallbacks configureCallbacks = this.owner;
        switch (this.kind) {
            case 0:
                configureCallbacks.activity.requestPermissions(configureCallbacks, choiceEntry.items);
                return;
            default:
                configureCallbacks.activity.requestPermissions(configureCallbacks, choiceEntry.items);
                return;
        }
    }
}
