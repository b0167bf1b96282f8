/*
 * Dialog button listener that asks the Meteogram activity held in a Kotlin ObjectRef to request
 * every permission listed in the chosen entry. Both type branches make the same call, so the type
 * value does not change what happens.
 */
package com.evvaro.meteogram;

import android.content.DialogInterface;

import kotlin.jvm.internal.Ref;

public final class MeteogramDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    /**
     * The activity is read from the ref when the button is clicked, so the ref's element must hold
     * a Meteogram by then or the cast fails.
     */
    public final Ref.ObjectRef owner;
    public final ChoiceEntry item;

    public MeteogramDialogClickListener(Ref.ObjectRef holder, ChoiceEntry choiceEntry, int i) {
        this.type = i;
        this.owner = holder;
        this.item = choiceEntry;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                ((Meteogram) this.owner.element).requestAllPermissions(this.item.items);
                break;
            default:
                ((Meteogram) this.owner.element).requestAllPermissions(this.item.items);
                break;
        }
    }
}
