package com.evvaro.meteogram;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;

import rows.RowSettings;

/**
 * A compound control whose content is inflated from the layout given in its
 * attributes.
 */

public class CompoundRow extends LinearLayout implements CompoundControl {

    public static final int DEFAULT_ID = 0;

    public RowSettings attributes;

    /** Host that supplies the activity; null when not attached. */
    public CompoundAttributes host = null;

    public CompoundRow(Context context) {
        super(context);
    }

    public CompoundRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, CompoundStyleables.CompoundRowAttrs, 0, 0);

        RowSettings attributes = readAttributes(a, true);
        attributes.id = null;
        populate(context, attributes);
    }

    public final void populate(Context context, RowSettings attributes) {

        this.attributes = attributes;
        if (attributes.id != null) {
            setId((Integer) attributes.id);
        }

        // getResourceId returns -1 when the attribute is absent. In that case existing children
        // are left in place and nothing is inflated.
        if (attributes.layoutResId > 0) {
            removeAllViews();
            inflate(context, attributes.layoutResId, this);
        }

        // A row built from XML has no host yet, so onPopulated never runs from that constructor.
        if (host != null) {
            onPopulated();
        }
    }

    // ── CompoundControl ───────────────────────────────────────────────────

    /**
     * Hook for subclasses, called at the end of populate when a host is attached.
     */
    public void onPopulated() {}

    @Override
    public void bindOptions (ItemViewHolder holder, List options) {
     /* no-op */
    }

    // ── Attribute readers ─────────────────────────────────────────────────

    /** Reads the row attributes from the styled attribute array. */
    public static RowSettings readAttributes(TypedArray a, boolean recycle) {
        try {
            final RowSettings attributes = new RowSettings(4, (byte) 0);
            a.getBoolean(4, false);
            a.getString(3); // read but unused
            attributes.id = a.getInt(0, DEFAULT_ID);
            attributes.tag = a.getString(1);
            attributes.layoutResId = a.getResourceId(2, -1);
            return attributes;
        } finally {
            if (recycle) { a.recycle(); }
        }
    }
}
