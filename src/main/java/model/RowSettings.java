package model;

import org.json.JSONObject;

/**
 * The favourite locations read for a list dialog: their display names (items) and the stored JSON
 * entries (values), in the same order, count of each.
 */
public final class RowSettings {
    public final int count;
    public final CharSequence[] items;
    public final JSONObject[] values;

    public RowSettings(CharSequence[] items, JSONObject[] values) {
        this.count = items.length;
        this.items = items;
        this.values = values;
    }
}
