/*
 * Builds the keyed row map for one settings section, with the layout chosen by kind. Kind 0 yields
 * three API key rows, each an ApiKeyRowBinder. Any other kind yields an indices bar info row plus
 * the section's placement entries for indicesBar.
 */
package com.evvaro.meteogram;

import java.util.HashMap;

public final class RowsBuilder implements HashMapProvider {
    public final int kind;
    public final SettingsSection owner;

    public RowsBuilder(SettingsSection settingsSection, int i) {
        this.kind = i;
        this.owner = settingsSection;
    }

    @Override // com.evvaro.meteogram.HashMapProvider
    public final HashMap getValues() {
        switch (this.kind) {
            case 0:
                {
                    HashMap rows = this.owner.createSectionMap();
                    // Binder kinds 0, 1 and 2 select the info text, the key display and the clear
                    // button in ApiKeyRowBinder.bindTo.
                    rows.put("apiKeyInfoSection", new ApiKeyRowBinder(this, 0));
                    rows.put("apiKey", new ApiKeyRowBinder(this, 1));
                    rows.put("apiKeyButtonRow", new ApiKeyRowBinder(this, 2));
                    return rows;
                }
            default:
                {
                    SettingsSection settingsSection = this.owner;
                    HashMap rows = settingsSection.createSectionMap();
                    rows.put("indicesBarInfo", new ViewBinder(this, 4));
                    settingsSection.putPlacementEntries("indicesBar", rows);
                    return rows;
                }
        }
    }
}
