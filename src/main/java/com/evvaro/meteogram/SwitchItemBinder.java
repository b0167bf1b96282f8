/*
 * Binds rows whose ServiceHolder section is a SettingsSection. Mode 0 saves a switch state as the
 * global "tokenSystem" setting and refreshes the preview. Other modes fill a text view with HTML
 * taken from a string resource.
 */
package com.evvaro.meteogram;

import java.util.Collections;

import app.core.ServiceHolder;

public final class SwitchItemBinder implements ListProvider {
    public final int mode;
    public final ServiceHolder owner;

    public SwitchItemBinder(ServiceHolder serviceHolder, int i) {
        this.mode = i;
        this.owner = serviceHolder;
    }

    @Override // com.evvaro.meteogram.ListProvider
    public final void bindTo(ItemViewHolder itemViewHolder) {
        switch (this.mode) {
            case 0:
                boolean isChecked = ((CompoundSwitch) itemViewHolder.itemView).control.isChecked();
                ServiceHolder holder = this.owner;
                SettingsHelper.putGlobalString(((SettingsSection) holder.section).context, "tokenSystem", isChecked ? "true" : "false");
                // The preview refreshes only when the switch is on and ensureNetworkAvailable
                // returns true. Turning the switch off just saves "false".
                if (isChecked && ((SettingsSection) holder.section).activity.ensureNetworkAvailable()) {
                    ((SettingsSection) holder.section).activity.refreshPreview(true);
                }
                ((CompoundControl) itemViewHolder.itemView).bindOptions(itemViewHolder, Collections.singletonList("dummy_affects"));
                return;
            default:
                // Newlines become <br> because setLinkedText receives HTML, as its other callers
                // show, so the line breaks stay visible.
                String replace = ((SettingsSection) this.owner.section).activity.getString(2131891721).replace("\n", "<br>");
                ConfigureActivity.setLinkedText(itemViewHolder.itemView, 2131298835, replace);
                return;
        }
    }
}
