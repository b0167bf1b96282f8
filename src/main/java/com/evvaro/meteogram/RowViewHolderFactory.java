/*
 * Builds a ChartSettingBinder around a row layout, mapping mode to the binder's kind: modes 0 to 6
 * give 1, 0, 2, 4, 5, 6 and 7, and any other mode gives 3.
 */
package com.evvaro.meteogram;

import android.widget.LinearLayout;

public final class RowViewHolderFactory {
    public final int mode;

    public RowViewHolderFactory(int mode) {
        this.mode = mode;
    }

    /**
     * RowAdapter calls this once per new view holder, passing a freshly built compound widget of
     * the row's type.
     */
    public ItemViewHolder createViewHolder(LinearLayout configureCompoundRow) {
        switch (mode) {
            case 0:
                return new ChartSettingBinder(configureCompoundRow, 1);
            case 1:
                return new ChartSettingBinder(configureCompoundRow, 0);
            case 2:
                return new ChartSettingBinder(configureCompoundRow, 2);
            case 3:
                return new ChartSettingBinder(configureCompoundRow, 4);
            case 4:
                return new ChartSettingBinder(configureCompoundRow, 5);
            case 5:
                return new ChartSettingBinder(configureCompoundRow, 6);
            case 6:
                return new ChartSettingBinder(configureCompoundRow, 7);
            default:
                return new ChartSettingBinder(configureCompoundRow, 3);
        }
    }
}
