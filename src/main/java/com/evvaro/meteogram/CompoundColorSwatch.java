/*
 * Builds a labelled colour swatch from layout attributes and ties it to a stored colour
 * preference. The attribute constructor reads the styled attributes through readAttributes and
 * hands them to populate. populate picks a layout, fills the label and text views, tags the swatch
 * with its preference key and paints it with the stored colour. onItemClick pastes a colour from
 * the clipboard and onItemLongClick resets the swatch to its option's default. Both paths end in
 * onItemMenu, which saves the colour as a hex string under the swatch's tag; the static helpers
 * copy, paste and register the message strings the configuration screen uses.
 */
package com.evvaro.meteogram;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import fields.EditSettings;

public class CompoundColorSwatch extends LinearLayout
        implements CompoundControl, ItemActionListener {

    /**
     * Fallback for the id attribute at index 0 when the layout does not set it.
     */
    public static final int DEFAULT_ID = 0;

    /**
     * Settings last passed to populate; they stay null when only the one-argument constructor has
     * run.
     */
    public EditSettings attributes;
    /**
     * The swatch view, whose tag holds the preference key and whose background holds the current
     * colour.
     */
    public View control;
    /**
     * Null when the chosen layout has no entry_name view.
     */
    public TextView labelView;

    /** Host that supplies the activity; null when not attached. */
    public CompoundAttributes host = null;

    /**
     * This constructor does not call populate, so the control, label and attributes stay null
     * until a caller runs populate itself.
     */
    public CompoundColorSwatch(Context context) {
        super(context);
    }

    public CompoundColorSwatch(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The array is recycled inside readAttributes because true is passed for recycle.
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, CompoundStyleables.CompoundColorSwatchAttrs, 0, 0);

        EditSettings attributes = readAttributes(a, true);
        // Clearing the id stops populate from calling setId, so the id the view got from its XML
        // stays in place.
        attributes.id = null;
        populate(context, attributes);
    }

    /**
     * populate clears and re-inflates the children, so it can run again with new settings; the
     * swatch tag must be set before the key is read back from it.
     */
    public final void populate(Context context, EditSettings attributes) {

        this.attributes = attributes;
        if (attributes.id != null) {
            setId((Integer) attributes.id);
        }

        // With no label, the layout is custom_colour; with a label but no text,
        // custom_textview_colours; with both, custom_textview_colour. For example, label "Rain"
        // and text "" give custom_textview_colours.
        final int layoutResource = (attributes.label == null || ((String) attributes.label).isEmpty()) ? R.layout.custom_colour
            : (attributes.text == null || ((String) attributes.text).isEmpty()) ? R.layout.custom_textview_colours
            : R.layout.custom_textview_colour;
        // Without this, each repeated populate would stack another inflated layout inside this
        // view.
        removeAllViews();
        inflate(context, layoutResource, this);

        labelView = findViewById(R.id.entry_name);
        if (labelView != null) {
            labelView.setText((String) attributes.label);
            labelView.setTag((String) attributes.extra);
            // A true flag indents the label by 20 dp; readAttributes always fills flag, so the
            // unboxing has a value for attributes it built.
            MeteogramUtils.setDpPadding(labelView, (Boolean) attributes.flag ? 20 : 0);
        }

        final TextView textView = findViewById(R.id.entry_text);
        if (textView != null) { textView.setText((String) attributes.text); }

        control = findViewById(R.id.entry_control);
        // The hint, when set, replaces the key as the tag that the listeners and onItemMenu use as
        // the preference key. For example, with hint null and key "rainColour", the tag is
        // "rainColour".
        control.setTag(attributes.hint != null ? (String) attributes.hint : (String) attributes.key);

        // Swatch listeners and the stored colour.
        final ConfigureActivity activity = getActivity();
        final String key = (String) control.getTag();
        final Context controlContext = control.getContext();
        control.setOnClickListener(new DialogClickListener4(this, null, activity, 0));
        control.setOnLongClickListener(new ItemLongClickListener(this, activity, null));
        // Color.parseColor throws IllegalArgumentException if the stored string is not a colour it
        // accepts, so populate fails there.
        control.setBackgroundColor(
                Color.parseColor(SettingsHelper.getDefaultString(controlContext, key)));
    }

    // ── CompoundControl ───────────────────────────────────────────────────

    public View getControl() {
        return control;
    }


    public TextView getLabelTextView() {
        return labelView;
    }

    @Override
    public final void onItemBound(RecyclerView.ViewHolder holder) {
        /* no-op */ }

    @Override
    public final void onItemClick(final View itemView,
            RecyclerView.ViewHolder holder) {
        // Passes this swatch as the listener so that a parsed colour is saved through onItemMenu.
        pasteColour(this, getActivity(), itemView, holder);
    }

    @Override
    public final void onItemLongClick(final View itemView,
            RecyclerView.ViewHolder holder) {

        final Context appContext  = getContext();
        final ConfigureActivity activity = getActivity();
        final String              key = (String) itemView.getTag();
        // The loop does not stop at the first match. Every option whose key equals the tag resets
        // the swatch to the option's default colour, stores it and shows a snackbar.
        for (final OptionItem item : (ArrayList<OptionItem>) SettingsHelper.getAllOptions()) {
            if (item.key.equals(key)) {
                // The option's default colour comes from a string resource and is parsed the same
                // way as stored colours.
                final int colour = Color.parseColor(appContext.getString(item.defaultResId));
                itemView.setBackgroundColor(colour);
                // onItemMenu saves the colour under the item view's tag, so the reset outlives the
                // view.
                onItemMenu(itemView, colour, holder);
                Snackbar.make(activity.findViewById(R.id.main_container), R.string.colour_set_to_key, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void bindOptions(ItemViewHolder holder, List options) {
        /* no-op */ }

    @Override
    public final void onMenuShown(PopupMenu popup) {
        // The popup's items come from the context_key_colours menu resource.
        popup.getMenuInflater().inflate(R.menu.context_key_colours, popup.getMenu());
    }

    @Override
    public final void onItemMenu(View itemView, int which,
            RecyclerView.ViewHolder holder) {
        // Here which carries a colour int, not a menu position; it is saved as hex under the
        // view's tag, the same key populate reads the colour from.
        SettingsHelper.putGlobalString(getContext(), (String) itemView.getTag(),
                MeteogramUtils.toHexColor(which));
    }

    @Override
    public final void onItemSwiped(RecyclerView.ViewHolder holder) {
        /* no-op */ }

    // ── Misc ──────────────────────────────────────────────────────────────

    /** Returns the ConfigureActivity, using host if wired, else from context. */
    public ConfigureActivity getActivity() {
        // Without a host, the view's context must be a ConfigureActivity, or the cast throws
        // ClassCastException.
        return host != null ? host.activity : (ConfigureActivity) getContext();
    }

    // ── Attribute readers ─────────────────────────────────────────────────

    /** Reads the swatch attributes from the styled attribute array. */
    public static EditSettings readAttributes(TypedArray a, boolean recycle) {
        // The finally block recycles the array even when a getter throws.
        try {
            final EditSettings attributes = new EditSettings();
            // Indices follow the styleable order: 0 id, 1 key, 2 hint, 3 flag, 4 extra, 5 label, 6
            // text.
            attributes.id = a.getInt(0, DEFAULT_ID);
            attributes.key = a.getString(1);
            attributes.extra = a.getString(4);
            attributes.label = a.getString(5);
            attributes.text = a.getString(6);
            attributes.hint = a.getString(2);
            attributes.flag = a.getBoolean(3, false);
            return attributes;
        } finally {
            if (recycle) { a.recycle(); }
        }
    }

    /** Saves the localised colour-copy messages under their preference keys. */
    public static void registerMessages(Context context) {
        // Both strings are resolved in the locale active at call time and stored under fixed keys
        // for later lookup.
        SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context, "colourCopyActive",
                context.getString(R.string.colour_copy_active));
        SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context, "colourCopyMultiple",
                context.getString(R.string.colour_copy_multiple));
    }

    /**
     * The view's background must be a ColorDrawable, as setBackgroundColor leaves it; any other
     * background makes the cast throw.
     */
    public static void copyColour(ConfigureActivity activity, View from) {
        // Copies the swatch colour to the clipboard as a hex string.
        final ColorDrawable drawable = (ColorDrawable) from.getBackground();
        final ClipboardManager clipboard =
                (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        final ClipData clip = ClipData.newPlainText("meteogram colour",
                MeteogramUtils.toHexColor(drawable.getColor()));
        // getSystemService may return null, and in that case nothing is placed on the clipboard.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
        Snackbar.make(activity.findViewById(R.id.main_container), R.string.colour_copied_to_clipboard, Snackbar.LENGTH_SHORT).show();
    }

    public static void pasteColour(ItemActionListener listener, ConfigureActivity activity, View self,
            RecyclerView.ViewHolder holder) {
        // Applies a colour parsed from the clipboard text.
        Integer pastedColor = null;
        final ClipboardManager clipboard =
                (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && clipboard.getPrimaryClip() != null) {
            // Only the first clip item is read; String.valueOf turns null text into "null", which
            // parseColor then rejects.
            String text = String.valueOf(clipboard
                    .getPrimaryClip()
                    .getItemAt(0)
                    .getText());
            try {
                // Any parse failure is swallowed here and leaves pastedColor null, which selects
                // the failure snackbar below.
                pastedColor = Color.parseColor(text);
            } catch (Exception ignored) {
            }
        }
        if (pastedColor == null) {
            Snackbar.make(activity.findViewById(R.id.main_container), R.string.colour_not_copied, Snackbar.LENGTH_SHORT).show();
        }
        if (pastedColor != null) {
            self.setBackgroundColor(pastedColor);
            // The listener saves the pasted colour, which is onItemMenu on the swatch when called
            // from onItemClick.
            listener.onItemMenu(self, pastedColor, holder);
            Snackbar.make(activity.findViewById(R.id.main_container), R.string.colour_pasted_from_clipboard, Snackbar.LENGTH_SHORT).show();
        }
    }
}
