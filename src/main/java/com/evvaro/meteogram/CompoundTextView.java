/*
 * A LinearLayout that shows a title and a value text, built from styled XML attributes read into a
 * TextSettings. applyConfig chooses the expanded or compact row layout and sets the title text and
 * tags. When padded is set it pads both the title and the value area. It then either shows
 * defaultText or, if a watcher is present, loads the stored value for config.key and attaches a
 * FieldTextWatcher. Calling applyConfig again clears and rebuilds the row.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A custom compound layout that displays a text string.
 */
public class CompoundTextView extends LinearLayout implements CompoundControl {

    public TextView label;
    public static final int DEFAULT_INT = 0;
    public TextSettings config;
    public CompoundAttributes watcher = null;

    public CompoundTextView(Context context) {
        super(context);
    }

    public CompoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, CompoundStyleables.CompoundTextViewAttrs, DEFAULT_INT, DEFAULT_INT);

        TextSettings data = readAttributes(a, true);
        // The XML id is dropped so that the inflater-assigned id stays; applyConfig calls setId
        // only for a non-null id.
        data.id = null;

        applyConfig(context, data);
    }


    /**
     * Indexes follow CompoundStyleables.CompoundTextViewAttrs. expanded defaults to true and
     * padded to false. A false recycle flag leaves the TypedArray for the caller to recycle.
     */
    public static TextSettings readAttributes(TypedArray a, boolean recycle) {
        try {
            TextSettings data = new TextSettings();

            data.id = a.getInt(0, DEFAULT_INT);
            data.key = a.getString(1);
            data.tag = a.getString(6);
            data.title = a.getString(7);
            data.valueTag = a.getString(3);
            data.defaultText = a.getString(4);
            data.padded = a.getBoolean(5, false);
            data.expanded = a.getBoolean(2, true);

            return data;

        } finally {
            if (recycle) {
                a.recycle();
            }
        }
    }

    public final void applyConfig(Context context, TextSettings config) {

        this.config = config;

        Integer id = (Integer) config.id;
        if (id != null) {
            setId(id);
        }

        removeAllViews();

        int layout;

        // expanded and padded must be non-null Booleans here because they are unboxed;
        // readAttributes always fills both.
        if (((Boolean) config.expanded).booleanValue()) {
            layout = R.layout.text_row_expanded;
        } else {
            layout = R.layout.text_row;
        }

        inflate(context, layout, this);

        TextView outerLabel = findViewById(R.id.text_row_title);
        this.label = findViewById(R.id.text_row_value);

        outerLabel.setTag((String) config.tag);
        outerLabel.setText((String) config.title);
        MeteogramUtils.setDpPadding(outerLabel, ((Boolean) config.padded).booleanValue() ? 20 : 0);

        LinearLayout profileLayout = findViewById(R.id.text_row_value_area);
        // A padded row gets 20 dp beside the title and 12 dp below the value area; the left, top
        // and right padding of that area are kept.
        int bottomPadding = MeteogramUtils.dpToPx(((Boolean) config.padded).booleanValue() ? 12 : 0);
        profileLayout.setPadding(profileLayout.getPaddingLeft(), profileLayout.getPaddingTop(), profileLayout.getPaddingRight(),
                bottomPadding);

        label.setTag((String) config.valueTag);

        // The XML constructor calls applyConfig while watcher is still null, so rows built from
        // XML show defaultText; the preference-backed path needs watcher set before applyConfig
        // runs again.
        if (watcher == null) {
            label.setText((String) config.defaultText);
        } else {
            String key = (String) this.config.key;
            // The watcher is added before setText, so loading the stored value also passes through
            // it.
            FieldTextWatcher textWatcher = new FieldTextWatcher(1, label.getContext(), key);
            label.addTextChangedListener(textWatcher);
            String setting = SettingsHelper.getDefaultString(label.getContext(), key);

            label.setText(setting);
        }

    }

    @Override
    public final void bindOptions(ItemViewHolder viewHolder, List options) {
    }


    public TextView getControl() {
        return label;
    }

    public String getText() {
        return label.getText().toString();
    }

    public void setText(String string) {
       label.setText(string);
    }

}
