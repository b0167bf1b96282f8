/*
 * CompoundRow variant built from a Context alone, whose option binding leaves the holder and the
 * option list untouched.
 */
package com.evvaro.meteogram;

import android.content.Context;

import java.util.List;

public final class ConfigureCompoundRow extends CompoundRow {
    public ConfigureCompoundRow(Context context) {
        super(context);
    }

    @Override // com.evvaro.meteogram.CompoundRow
    public final void bindOptions(ItemViewHolder holder, List options) {
    }

    @Override // com.evvaro.meteogram.CompoundRow
    public final void onPopulated() {
        Object data = this.attributes.tag;
        ConfigureActivity configureActivity = this.host.activity;
    }
}
