/*
 * Holds one settings row parsed from XML: its tag name, the styled TypedArray, a position that
 * serves as a unique id, and the raw string attributes. The caller fills attributes, text,
 * provider and pinned after construction. The constructor picks a RowViewHolderFactory by tag
 * name, and getId turns the stored "id" attribute into a resource id.
 */
package com.evvaro.meteogram;

import android.content.res.TypedArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class CompoundAttributes {
    public final String name;
    public final long position;
    public String text;
    public final RowViewHolderFactory factory;
    public final HashMap<String, String> attributes;
    public final TypedArray typedArray;
    public final ConfigureActivity activity;
    public ListProvider provider;
    public boolean pinned;

    public CompoundAttributes(String name, TypedArray typedArray, long position, ConfigureActivity activity) {
        this.attributes = new HashMap<>();
        this.name = name;
        this.typedArray = typedArray;
        this.position = position;
        this.activity = activity;

        // Each known tag maps to its own factory index, CompoundRow and CompoundRowA share index
        // 7, and any other name leaves factory null.
        switch (name) {
            case "CompoundEditText":  this.factory = new RowViewHolderFactory(2); break;
            case "CompoundSwitch":    this.factory = new RowViewHolderFactory(5); break;
            case "CompoundSlider":    this.factory = new RowViewHolderFactory(3); break;
            case "CompoundSpinner":   this.factory = new RowViewHolderFactory(4); break;
            case "CompoundTextView":  this.factory = new RowViewHolderFactory(6); break;
            case "CompoundColorScale":this.factory = new RowViewHolderFactory(1); break;
            case "CompoundColorSwatch":this.factory = new RowViewHolderFactory(0);break;
            case "CompoundRow":
            case "CompoundRowA":      this.factory = new RowViewHolderFactory(7); break;
            default:                  this.factory = null; break;
        }
    }

    /**
     * Only tags in this list become rows when settings XML is parsed.
     */
    public static final List COMPONENT_TAGS = Arrays.asList(
            "CompoundColorSwatch", "CompoundColorScale", "CompoundEditText",
            "CompoundSlider", "CompoundSpinner", "CompoundSwitch", "CompoundTextView",
            "CompoundRow", "CompoundRowA"
    );

    // Resource id from the "id" attribute, or 0 if absent
    public int getId() {
        String idStr = this.attributes.get("id");
        // A stored value such as "@2131230800" becomes 2131230800; a value that is not numeric
        // once "@" is removed throws NumberFormatException.
        return (idStr != null) ? Integer.parseInt(idStr.replace("@", "")) : 0;
    }
}
