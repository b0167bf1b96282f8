/*
 * Holds one numbered choice with an optional label and item list, plus a visibility flag that
 * stays writable after construction.
 */
package com.evvaro.meteogram;

import java.util.ArrayList;

public final class ChoiceEntry {
    public final int index;
    public final ArrayList items;
    public final String label;
    public boolean visible;

    /**
     * Builds an entry with no label or items; the flag given here overrides the true set by the
     * delegated constructor.
     */
    public ChoiceEntry(int index, boolean visible) {
        this(index, null, null);
        this.visible = visible;
    }

    public ChoiceEntry(int index, String label, ArrayList items) {
        this.index = index;
        this.items = items;
        this.label = label;
        this.visible = true;
    }
}
