/*
 * Builds a HashMap from settings row keys to the objects attached to them, with three layouts
 * chosen by kind. Kind 1 holds only the infoMetar row. Kind 0 holds the airAndPollenBarInfo row
 * plus airAndPollenBar placement entries. Any other kind pairs the windArrowsWindSpeedLabels row
 * with a font size row tied to that preference.
 */
package com.evvaro.meteogram;

import java.util.HashMap;

public final class MeteogramInfoProvider implements HashMapProvider {

    public final int kind;
    public final SettingsSection helper;

    public MeteogramInfoProvider(SettingsSection sectionHelper, int kind) {
        this.kind = kind;
        helper = sectionHelper;
    }

    @Override
    public final HashMap getValues() {
        switch (kind) {
        case 1: {
            HashMap map = helper.createSectionMap();
            map.put("infoMetar", new ViewBinder(this, 3));
            return map;
        }
        case 0: {
            HashMap map = helper.createSectionMap();
            ViewBinder listener = new ViewBinder(this, 2);
            map.put("airAndPollenBarInfo", listener);
            helper.putPlacementEntries("airAndPollenBar", map);
            return map;
        }
        default: {
            HashMap map = helper.createSectionMap();
            map.put("windArrowsWindSpeedLabels", helper.defaultListener);
            // The value string comes from excludeExact("none"), so it is not the literal "none".
            PreferenceMatcher conditionItem = new PreferenceMatcher(helper.context, "windArrowsWindSpeedLabels",
                    SettingsSection.excludeExact("none"));
            ItemListProvider fontSizeRow = new ItemListProvider(conditionItem);
            map.put("windArrowsFontSize", fontSizeRow);
            return map;
        }}
    }
}
