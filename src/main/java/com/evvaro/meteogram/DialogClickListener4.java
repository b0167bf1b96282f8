/*
 * One click listener serves five actions, chosen by mode, and the three Object fields are cast
 * differently for each. Mode 0 handles a colour swatch: it copies a colour or opens a colour
 * picker. Mode 1 stores a time picker's value as "HH:mm" and shows it in the matching view. Mode 2
 * saves a settings file name and triggers a save, and mode 3 shares the settings JSON through a
 * send chooser. Any other mode fetches settings JSON from a URL, or shows a snackbar when the app
 * is in demo or offline.
 */
package com.evvaro.meteogram;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import colorpicker.ColorPickerDialog;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.timepicker.MaterialTimePicker;

import java.util.List;
import java.util.Locale;

public final class DialogClickListener4 implements View.OnClickListener {
    public final Object source;
    public final Object extra;
    public final Object target;
    public final int mode;

    /**
     * This constructor fixes mode 1, so source must be the time picker and extra the preference
     * key.
     */
    public DialogClickListener4(ConfigureActivity activity, MaterialTimePicker picker, String prefKey) {
        this.mode = 1;
        this.target = activity;
        this.source = picker;
        this.extra = prefKey;
    }

    @Override
    public final void onClick(View view) {
        Object src = this.source;
        Object ex = this.extra;
        Object tgt = this.target;
        switch (this.mode) {
            case 0: {
                int j = CompoundColorSwatch.DEFAULT_ID;
                Context context = view.getContext();
                // Copy mode is on only when the stored string in the Integer.MAX_VALUE scope is
                // exactly "true".
                boolean copyActive = SettingsHelper.getStringPreference(context, Integer.MAX_VALUE, "colourCopyActive", SettingsHelper.getDefaultResId(context, "colourCopyActive")).equals("true");
                ItemActionListener rowTouchListener = (ItemActionListener)src;
                RecyclerView.ViewHolder itemViewHolder = (RecyclerView.ViewHolder)ex;
                if(copyActive) {
                    String multiple = SettingsHelper.getStringPreference(context, Integer.MAX_VALUE, "colourCopyMultiple", SettingsHelper.getDefaultResId(context, "colourCopyMultiple"));
                    rowTouchListener.onItemClick(view, itemViewHolder);
                    // registerMessages runs only when the multiple-copy setting is "false". With
                    // multiple copy on, the copy mode is left as it is.
                    if(multiple.equals("false")) {
                        CompoundColorSwatch.registerMessages(context);
                    }
                }
                else {
                    // The picker starts from the clicked view's current colour, so that view's
                    // background must be a ColorDrawable or the cast throws.
                    Dialog dialog = new ColorPickerDialog(context, new ColorPickListener(view, rowTouchListener, itemViewHolder, (ConfigureActivity)tgt), ((ColorDrawable)view.getBackground()).getColor());
                    // Feature 1 is Window.FEATURE_NO_TITLE, so the dialog shows without a title
                    // bar.
                    dialog.requestWindowFeature(1);
                    ((ColorPickerDialog)dialog).show();
                }
                break;
            }
            case 1: {
                List sectionNames = ConfigureActivity.sectionNames;
                ConfigureActivity activity = (ConfigureActivity)tgt;
                activity.getClass();
                Object[] args = new Object[1];
                Object[] args2 = new Object[1];
                MaterialTimePicker time = (MaterialTimePicker) src;
                // The hour is reduced modulo 24 and both parts are zero-padded with the root
                // locale. For example, 9 and 5 give "09:05".
                int hour = time.getHour() % 24;
                int minute = time.getMinute();
                StringBuilder sb = new StringBuilder();
                Locale root = Locale.ROOT;
                args2[0] = hour;
                sb.append(String.format(root, "%02d", args2));
                sb.append(":");
                args[0] = minute;
                String val = sb.append(String.format(root, "%02d", args)).toString();
                ConfigureActivity context = activity.activity;
                String key = (String) ex;
                SettingsHelper.putGlobalString(context, key, val);
                String pkg = activity.getPackageName();
                // The target view is looked up by a resource id whose name equals the preference
                // key. If no such id or view exists, the null check below leaves the screen
                // unchanged.
                int id = activity.getResources().getIdentifier(key, "id", pkg);
                CompoundTextView timeSetter = (CompoundTextView) activity.findViewById(id);
                if(timeSetter != null) {
                    timeSetter.setText(val);
                }
                break;
            }
            case 2: {
                ConfigureViewBinder binder = (ConfigureViewBinder)src;
                binder.getClass();
                String fileName = String.valueOf(((EditText)ex).getText());
                ConfigureActivity activity = binder.activity;
                ConfigureActivity host = activity.activity;
                // The file name is written both to this widget's scope and globally before
                // handleFileAction reads it for the save.
                SettingsHelper.putPreferenceString(activity.appWidgetId, host, "fileSettingsName", fileName);
                SettingsHelper.putGlobalString(host, "fileSettingsName", fileName);
                activity.handleFileAction((HighlightViewHolder)tgt, "save");
                break;
            }
            case 3: {
                ConfigureViewBinder binder = (ConfigureViewBinder)src;
                binder.getClass();
                boolean zone = ((CompoundSwitch)ex).control.isChecked();
                ConfigureActivity activity = binder.activity;
                // The second argument passed is the inverse of the switch state.
                String settings = activity.buildSettingsJson(false, !zone);
                // The share subject is the edit text's content with ".json" appended, for example
                // "mySettings" gives "mySettings.json".
                String fileName = ((EditText) tgt).getText() + ".json";

                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", settings);
                intent.putExtra("android.intent.extra.SUBJECT", fileName);
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.exportChooser)));
                break;
            }
            default: {
                ConfigureActivity activity = ((ConfigureViewBinder)src).activity;
                int msgRes = 0;
                // Entitlement is checked before connectivity, so a demo user sees notWhileDemo
                // even when offline.
                if (MeteogramUtils.isEntitled(activity.activity, true, true)) {
                    Context context = activity.activity;
                    if (SettingsHelper.isNetworkConnected(context)) {
                        EditText editText = ConfigureActivity.findEditText((HighlightViewHolder) ex, R.id.jsonURLEditText);
                        activity.fetchJson(String.valueOf(editText.getText()), false, !((CompoundSwitch) tgt).control.isChecked());
                        // Returning here skips the snackbar. The snackbar below only shows an
                        // error message.
                        return;
                    } else {
                        msgRes = R.string.noInternet;
                    }
                } else {
                    msgRes = R.string.notWhileDemo;
                }
                Snackbar.make(activity.findViewById(R.id.main_container), msgRes, Snackbar.LENGTH_SHORT).show();
                break;
            }
        }
    }

    /**
     * This general constructor lets callers choose any mode and must pass objects of the types
     * that mode casts to.
     */
    public DialogClickListener4(Object source, Object extra, Object target, int mode) {
        this.mode = mode;
        this.source = source;
        this.extra = extra;
        this.target = target;
    }
}
