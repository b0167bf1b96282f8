/*
 * Wraps a labelled EditText whose text mirrors a stored preference. The attribute constructor
 * reads the styled attributes and calls populate. populate picks one of three layouts, fills the
 * two labels, sets the input type and a Done action, and adds a text watcher keyed by the
 * preference key. It then loads the stored value into the field.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import fields.EditSettings;

/**
 * An EditText with optional labels. Labels are configured from the layout
 * attributes, the value is read from and written to the preferences.
 */

public class CompoundEditText extends LinearLayout implements CompoundControl {

    /**
     * Fallback for the id attribute at index 0.
     */
    public static final int DEFAULT_ID = 0;

    public EditSettings attributes;
    /**
     * Null until populate has run; getText and setText need it.
     */
    public EditText editText;

    public CompoundEditText(Context context) {
        super(context);
    }

    public CompoundEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, CompoundStyleables.CompoundEditTextAttrs, 0, 0);

        EditSettings attributes = readAttributes(a, true);
        // Clearing the id stops populate from calling setId, so the id from the XML is kept.
        attributes.id = null;
        populate(context, attributes);
    }

    public final void populate(Context context, EditSettings attributes) {

        this.attributes = attributes;
        if (attributes.id != null) {
            setId((Integer) attributes.id);
        }

        // With empty text, the layout is custom_textview; with text but no hint,
        // custom_textview_single; with both, textview_layout.
        final int layoutResource = (attributes.text == null || ((String) attributes.text).isEmpty()) ? R.layout.custom_textview
            : (attributes.hint == null || ((String) attributes.hint).isEmpty()) ? R.layout.custom_textview_single
            : R.layout.textview_layout;
        removeAllViews();
        inflate(context, layoutResource, this);

        final TextView nameLabel = findViewById(R.id.textview_name);
        if (nameLabel != null) {
            // The name label shows attributes.text and is tagged with attributes.label, not the
            // other way round.
            nameLabel.setText((String) attributes.text);
            nameLabel.setTag((String) attributes.label);
            MeteogramUtils.setDpPadding(nameLabel, (Boolean) attributes.flag ? 20 : 0);
        }

        final TextView textLabel = findViewById(R.id.textview_text);
        if (textLabel != null) { textLabel.setText((String) attributes.hint); }

        editText = findViewById(R.id.textview_control);
        // extra holds the input-type int read from index 2, which defaults to 0.
        editText.setInputType((Integer) attributes.extra);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(new EditorActionListener(this));
        // The watcher is added before the stored value is loaded, so that setText also passes
        // through it.
        editText.addTextChangedListener(new FieldTextWatcher(0,
            editText.getContext(), (String) this.attributes.key));
        editText.setText(SettingsHelper.getDefaultString(editText.getContext(), (String) this.attributes.key));
    }

    public EditText getControl() {
        return editText;
    }


    /**
     * Returns the string value of this control.
     *
     * @return the current text
     */

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        // Like any edit, this goes through the text watcher added in populate.
        editText.setText(text);
    }

    // ── Attribute readers ─────────────────────────────────────────────────

    /** Reads the edit text attributes from the styled attribute array. */
    public static EditSettings readAttributes(TypedArray a, boolean recycle) {
        // Indices: 0 id, 1 key, 2 input type, 3 flag, 4 label, 5 text, 6 hint.
        try {
            final EditSettings attributes = new EditSettings();
            attributes.id = a.getInt(0, DEFAULT_ID);
            attributes.key = a.getString(1);
            attributes.extra = a.getInt(2, 0);
            attributes.label = a.getString(4);
            attributes.text = a.getString(5);
            attributes.hint = a.getString(6);
            attributes.flag = a.getBoolean(3, false);
            return attributes;
        } finally {
            if (recycle) { a.recycle(); }
        }
    }

    @Override
    public final void bindOptions (ItemViewHolder holder, List options) {
     /* no-op */
    }
}
