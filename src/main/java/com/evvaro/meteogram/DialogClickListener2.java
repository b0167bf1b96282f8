/*
 * Handles a dialog button click, with the mode choosing one of three actions. Mode 0 runs a server
 * request from a URL payload. Mode 1 saves place-picker detection-revert settings, then continues
 * to a section. Other modes store the chosen provider for a widget and close the provider picker.
 * The untyped fields first, second and payload are cast differently per mode. Each constructor
 * call must therefore pass the types its mode expects, or onClick throws ClassCastException. The
 * place-picker constructor always fixes mode 1.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.content.DialogInterface;

import java.io.Serializable;

import app.core.ServiceHolder;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object first;
    public final Object second;
    /**
     * Holds a URL string in mode 0, a section string in mode 1, and a String array of provider
     * values in the remaining modes.
     */
    public final Serializable payload;

    /**
     * first supplies the spinner, checkbox and widget id. second is the context used for writing
     * preferences. The same activity may be passed twice.
     */
    public DialogClickListener2(MyPlacePickerActivity myPlacePickerActivity, MyPlacePickerActivity myPlacePickerActivity2, String str) {
        this.mode = 1;
        this.first = myPlacePickerActivity;
        this.second = myPlacePickerActivity2;
        this.payload = str;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.mode;
        Serializable serializable = this.payload;
        Object obj = this.second;
        Object obj2 = this.first;
        switch (i2) {
            case 0:
                ConfigureCallbacks configureCallbacks = (ConfigureCallbacks) obj2;
                configureCallbacks.getClass();
                // The payload is the request URL. Its result goes to ResultCallback2 mode 0 for
                // the item held in second.
                WeatherFetchTask weatherFetchTask = new WeatherFetchTask((String) serializable);
                ServiceHolder.getInstance().executeTask(weatherFetchTask, new ResultCallback2(configureCallbacks.activity, (HighlightViewHolder) obj, 0));
                break;
            case 1:
                MyPlacePickerActivity myPlacePickerActivity = (MyPlacePickerActivity) obj2;
                int selectedItemPosition = myPlacePickerActivity.spinner.getSelectedItemPosition();
                // The spinner position indexes Settings2.refreshIntervals directly, so the spinner
                // entries must match that array in order and length.
                String str = Settings2.refreshIntervals[selectedItemPosition];
                int widgetId = myPlacePickerActivity.widgetId;
                MyPlacePickerActivity myPlacePickerActivity2 = (MyPlacePickerActivity) obj;
                SettingsHelper.putPreferenceString(widgetId, myPlacePickerActivity2, "detectRevertInterval", str);
                // The checkbox state is stored as the string "true" or "false", matching how the
                // other preferences in this code are compared.
                String noShow = myPlacePickerActivity.detection_not.control.isChecked() ? "true" : "false";
                SettingsHelper.putPreferenceString(myPlacePickerActivity.widgetId, myPlacePickerActivity2, "detectRevertIntervalNoShow", noShow);
                myPlacePickerActivity.handleSection((String) serializable);
                break;
            default:
                int i3 = MyProviderPickerActivity.DEFAULT_ID;
                MyProviderPickerActivity myProviderPickerActivity = (MyProviderPickerActivity) obj2;
                myProviderPickerActivity.getClass();
                // The click index i selects the provider, so this mode suits list dialogs where i
                // is the tapped position. Tapping the third entry stores payload[2].
                String str2 = ((String[]) serializable)[i];
                Context context = (MyProviderPickerActivity) obj;
                SettingsHelper.putPreferenceString(myProviderPickerActivity.widgetId, context, "provider", str2);
                // The value -1 is Activity.RESULT_OK. It is set only when the picker was opened
                // from the app menu.
                if (myProviderPickerActivity.fromAppMenu) {
                    myProviderPickerActivity.setResult(-1, myProviderPickerActivity.resultIntent);
                }
                // For any widget id other than Integer.MAX_VALUE, a worker job tagged
                // "provider_picker" is queued so the widget is rebuilt with the new provider.
                if (myProviderPickerActivity.widgetId != Integer.MAX_VALUE) {
                    PendingResultHolder meteogramMessage = new PendingResultHolder(myProviderPickerActivity.widgetId, "provider_picker", null, null);
                    int i4 = MeteogramWidget.DEFAULT_ID;
                    MeteogramWorker.enqueueWithPolicy(context.getApplicationContext(), meteogramMessage, true, true, false);
                }
                myProviderPickerActivity.finish();
                break;
        }
    }

    /**
     * The argument order is first, payload, second, then mode. For example,
     * ConfigureItemClickListener passes callbacks, delete URL, item and 0.
     */
    public DialogClickListener2(Object obj, Serializable serializable, Object obj2, int i) {
        this.mode = i;
        this.first = obj;
        this.payload = serializable;
        this.second = obj2;
    }
}
