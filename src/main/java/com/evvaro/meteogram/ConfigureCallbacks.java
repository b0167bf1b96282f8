/*
 * Serves as the callback object for the configuration screen, with mode choosing its behaviour.
 * Through onSelected, modes 1, 2 and 3 wire the account and tile section, the expand, collapse and
 * help controls, and the location section; any other mode wires the about and backup section.
 * Through onValue, mode 0 receives a detected location, and every other mode passes a ChoiceEntry
 * to onPermissionResult. That method maps the entry's index to an action. Index 3 shows a
 * rationale dialog, index 2 asks for the permissions again, and index 1 reports a refusal. Mode 5
 * handles location permissions, and the other modes handle backup storage.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import listeners.ClickAction;
import app.snackbar.ActionClickListener;

import java.util.List;

public final class ConfigureCallbacks implements ResultCallback, SelectionListener {
    /**
     * Chooses the switch branch in onSelected, onValue and onPermissionResult; listeners created
     * here receive this object, so they share its mode.
     */
    public final int mode;
    public final ConfigureActivity activity;

    public ConfigureCallbacks(ConfigureActivity configureActivity, int mode) {
        this.mode = mode;
        activity = configureActivity;
    }

    /**
     * The flag is ignored, so objects built this way always get mode 0, the location-result
     * handler used by requestLocation.
     */
    public ConfigureCallbacks(ConfigureActivity configureActivity, boolean visible) {
        this(configureActivity, 0);
    }

    @Override
    public void onSelected(HighlightViewHolder holder, boolean visible) {
        ConfigureActivity activity = this.activity;
        switch (mode) {
            case 1: {
                View divider = holder.divider;
                ConfigureActivity configActivity = this.activity;
                ConfigureActivity context = configActivity.activity;

                // The two visibilities are always opposite: a valid account hides the login
                // container and shows the logout one, and no account does the reverse.
                int visibility0 = MeteogramUtils.hasValidAccount(context) ? View.GONE : View.VISIBLE;
                int visibility1 = MeteogramUtils.hasValidAccount(context) ? View.VISIBLE : View.GONE;
                View container = holder.divider;
                activity.setViewVisibilityById(R.id.loginContainer, container, visibility0, false);
                activity.setViewVisibilityById(R.id.logoutContainer, container, visibility1, false);
                divider.findViewById(R.id.addTileButton).setOnClickListener(ConfigureCallbacks.this.activity.onClickAction7);
                divider.findViewById(R.id.filterNone).setOnClickListener(new ConfigureItemClickListener(this, holder, 0));
                divider.findViewById(R.id.signInBackgroundButton).setOnClickListener(new ActionClickListener(4, this, divider));
                divider.findViewById(R.id.filterAll).setOnClickListener(new ConfigureItemClickListener(this, holder, 1));
                divider.findViewById(R.id.remove).setOnClickListener(new ClickAction(this, 3));
                CompoundSpinner spinner = divider.findViewById(R.id.tileSpinner);
                // Not every layout has the tile spinner, so the listener is only attached when it
                // is found.
                if (spinner != null) {
                    spinner.setOnItemSelectedListener(new SpinnerSelectionListener(ConfigureCallbacks.this, spinner, holder, 3));
                }
                // Runs after all listeners are in place, so the slot data fills a fully wired
                // section.
                ConfigureCallbacks.this.activity.fetchSlotInfo(holder);
                break;
            }
            case 2: {
                View divider = holder.divider;
                // Expand and collapse share one listener class, told apart by 0 and 1.
                divider.findViewById(R.id.expand).setOnClickListener(new OptionToggleClickListener(ConfigureCallbacks.this, holder, 0));
                divider.findViewById(R.id.collapse).setOnClickListener(new OptionToggleClickListener(ConfigureCallbacks.this, holder, 1));
                divider.findViewById(R.id.help).setOnClickListener(new ClickAction(this, 4));
                break;
            }
            case 3: {
                List sectionNames = ConfigureActivity.sectionNames;
                activity.getClass();

                // View.VISIBLE is 0, so the later "visibility == 0" arguments equal !visible. For
                // example, visible = true gives GONE and passes false.
                int visibility = !visible ? View.VISIBLE : View.GONE;
                View container = holder.divider;
                TextView name = container.findViewById(R.id.long_place_name_text);
                EditText query = ConfigureActivity.findEditText(holder, R.id.place_name_edit_text);
                TextView latitude = container.findViewById(R.id.latitude_text);
                TextView longitude = container.findViewById(R.id.longitude_text);
                TextView elevation = container.findViewById(R.id.country_text);
                TextView locationTitle = container.findViewById(R.id.locationTitle);
                RadioButton radioManual = container.findViewById(R.id.radio_button_manual);
                RadioButton radioDetect = container.findViewById(R.id.radio_button_detect);
                ConfigureActivity configActivity = activity.activity;
                // The value "detect" selects automatic location; any other stored value takes the
                // manual branch.
                String locationMethod = SettingsHelper.getDefaultString(configActivity, "locationMethod");

                LocationInfo place;
                if (locationMethod.equals("detect")) {
                    // The radio buttons are only set when visible, and jumpDrawablesToCurrentState
                    // skips the check animation so they snap straight to the new state.
                    if (visible) {
                        radioManual.setChecked(false);
                        radioManual.jumpDrawablesToCurrentState();
                        radioDetect.setChecked(true);
                        radioDetect.jumpDrawablesToCurrentState();
                    }
                    locationTitle.setText(activity.getString(R.string.auto_location));
                    // In detect mode the search, reset, why and configure controls are hidden,
                    // since no place is typed in.
                    activity.setViewVisibilityById(R.id.searchLocationContainer, container, View.GONE, visibility == 0);
                    activity.setViewVisibilityById(R.id.reset, container, View.GONE, visibility == 0);
                    activity.setViewVisibilityById(R.id.whyLocation, container, View.GONE, visibility == 0);
                    activity.setViewVisibilityById(R.id.configureLocation, container, View.GONE, visibility == 0);
                    // Detect mode shows the last detected place; manual mode reads the stored
                    // place under the same id used for placeName below.
                    place = SettingsHelper.lastLocation(configActivity);
                } else {
                    if (visible) {
                        radioManual.setChecked(true);
                        radioManual.jumpDrawablesToCurrentState();
                        radioDetect.setChecked(false);
                        radioDetect.jumpDrawablesToCurrentState();
                    }
                    locationTitle.setText(activity.getString(R.string.manual_location));
                    activity.setViewVisibilityById(R.id.searchLocationContainer, container, View.VISIBLE, visibility == 0);
                    activity.setViewVisibilityById(R.id.reset, container, View.VISIBLE, visibility == 0);
                    activity.setViewVisibilityById(R.id.whyLocation, container, View.VISIBLE, visibility == 0);
                    activity.setViewVisibilityById(R.id.configureLocation, container, View.VISIBLE, visibility == 0);
                    place = SettingsHelper.getPlace(configActivity, Integer.MAX_VALUE - 3);
                }

                name.setText(place.longPlaceName);
                query.setText(place.placeName);
                latitude.setText(place.latitude);
                longitude.setText(place.longitude);
                elevation.setText(place.countryCode);
                // Only an automatic location shown while visible triggers a delayed live-preview
                // refresh on the main thread.
                if (visible && locationMethod.equals("detect")) {
                    SettingsHelper.runOnMainDelayed(activity, activity.appWidgetId, activity.onLivePreviewClick);
                }
                // The default widget id gets a different label on the detect radio button.
                if (MeteogramUtils.isDefaultWidgetId(activity.appWidgetId)) {
                    radioDetect.setText(activity.getString(R.string.location_used_for_example));
                } else {
                    radioDetect.setText(activity.getString(R.string.use_device_location));
                }
                // When the Play Services check passes, the search block is shown; otherwise a
                // plain manual name field is shown, prefilled from the stored placeName.
                if (MeteogramUtils.checkPlayServices(activity)) {
                    activity.setViewVisibilityById(R.id.playServicesBlock, container, View.VISIBLE, visibility == 0);
                    activity.setViewVisibilityById(R.id.manualBlock, container, View.GONE, visibility == 0);
                } else {
                    String value = SettingsHelper.getStringPreference(configActivity, Integer.MAX_VALUE - 3, "placeName", R.string.default_placeName);
                    EditText manualName = container.findViewById(R.id.manualName);
                    manualName.setText(value);
                    activity.setViewVisibilityById(R.id.playServicesBlock, container, View.GONE, visibility == 0);
                    activity.setViewVisibilityById(R.id.manualBlock, container, View.VISIBLE, visibility == 0);
                }
                // Focus is cleared and the keyboard hidden, so the filled-in query is not left in
                // edit mode; the lookup of the input service may return null, which the next check
                // handles.
                query.clearFocus();

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
                }
                View divider = holder.divider;
                CheckBox chargingOnly = divider.findViewById(R.id.chargingOnly);
                // Uses mode 1, so a change is gated by the entitlement check and its runnable is
                // posted on this same divider.
                chargingOnly.setOnCheckedChangeListener(new CheckedChangeHandler(this.activity, divider, holder, 1));
                // Posted rather than run directly, so it executes after the current binding pass
                // has finished.
                divider.post(new tasks.Envelope(12, this, holder));
                // Both radio buttons share one handler, and the search and configure buttons share
                // another.
                divider.findViewById(R.id.radio_button_detect).setOnClickListener(activity.onClickAction14);
                divider.findViewById(R.id.radio_button_manual).setOnClickListener(activity.onClickAction14);
                divider.findViewById(R.id.lookupCode).setOnClickListener(activity.onClickAction22);
                divider.findViewById(R.id.search).setOnClickListener(activity.onClickAction15);
                divider.findViewById(R.id.reset).setOnClickListener(activity.onClickAction9);
                divider.findViewById(R.id.configureLocation).setOnClickListener(activity.onClickAction15);
                divider.findViewById(R.id.whyLocation).setOnClickListener(new ClickAction(this, 5));
                break;
            }
            default: {
                // The default mode binds the about section: the add button, linked about text,
                // backup, and three social links told apart by 0, 1 and 2.
                ConfigureActivity.setupAddButton(activity, visible);
                String about = activity.getString(R.string.about_html);
                ConfigureActivity.setLinkedText(holder.divider, R.id.about, about);
                View divider = holder.divider;
                divider.findViewById(R.id.backupButton).setOnClickListener(ConfigureCallbacks.this.activity.onBackupClick);
                divider.findViewById(R.id.faqLink).setOnClickListener(new SocialLinkClickListener(this, 0));
                divider.findViewById(R.id.subredditLink).setOnClickListener(new SocialLinkClickListener(this, 1));
                divider.findViewById(R.id.facebookLink).setOnClickListener(new SocialLinkClickListener(this, 2));
            }
        }
    }

    /**
     * Index 3 shows a dialog built from state.label, index 2 asks again for state.items, and index
     * 1 reports a refusal. In mode 5 any other index, for example 0, continues to the location
     * request check.
     */
    public void onPermissionResult(ChoiceEntry state) {
        switch (mode) {
            case 5: {
                int index = state.index;
                List<String> result = state.items;
                ConfigureActivity activity = this.activity;
                if (index != 3) {
                    if (index == 2) {
                        activity.requestPermissions(this, result);
                    } else {
                        activity.getClass();

                        if (index == 1) {
                            Snackbar.make(activity.findViewById(R.id.main_container), R.string.location_permission_permanently_denied, Snackbar.LENGTH_SHORT).show();
                        }
                        // Location is requested after a refusal for good, for the default widget,
                        // below API 29, or once background location is granted (0 is
                        // PERMISSION_GRANTED). Otherwise the permissions are checked again.
                        if (index == 1 || MeteogramUtils.isDefaultWidgetId(activity.appWidgetId) || Build.VERSION.SDK_INT < 29 ||
                                ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_BACKGROUND_LOCATION") == 0) {
                            // A mode 0 callback, so the resulting location arrives in onValue and
                            // is saved there.
                            ConfigureCallbacks callbacks = new ConfigureCallbacks(activity, state.visible);
                            SettingsHelper.requestLocation(activity.activity, callbacks, activity.appWidgetId, true);
                        } else {
                            SettingsHelper.runOnMainDelayed(activity, activity.appWidgetId, activity.onLivePreviewClick);
                        }
                    }
                } else {
                    // The flag is true when background location is among the requested
                    // permissions; it picks listener variant 0 or 1 and is also passed to the
                    // dialog.
                    boolean belowQ = result.contains("android.permission.ACCESS_BACKGROUND_LOCATION");
                    String whyLink = state.label;
                    if (belowQ) {
                        SettingsHelper.showDialogWithOptions(activity, whyLink, new DialogActionListener(this, state, 0), new DialogClickListener(this, 0), belowQ);
                    } else {
                        SettingsHelper.showDialogWithOptions(activity, whyLink, new DialogActionListener(this, state, 1), new DialogClickListener(this, 1), belowQ);
                    }
                }
                break;
            }
            // Backup storage permissions follow the same index scheme, but a refusal only shows a
            // message, and an index such as 0 does nothing.
            default: {
                int index = state.index;
                ConfigureActivity activity = this.activity;
                if (index != 3) {
                    if (index == 2) {
                        activity.requestPermissions(this, state.items);
                    } else if (index == 1) {
                        Snackbar.make(activity.findViewById(R.id.main_container), R.string.storage_permission_needed_backup, Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    String rationaleUrl = state.label;
                    // The confirm dialog's listener keeps the state, so it can act on the same
                    // request after the user answers.
                    DialogClickListener3 listener = new DialogClickListener3(4, this, state);
                    SettingsHelper.showConfirmDialog(activity, rationaleUrl, listener);
                }
            }
        }
    }

    @Override
    public void onValue(Object state) {
        // Only mode 0 expects a LocationInfo; every other mode expects a ChoiceEntry, and both
        // mode 5 and the default branch forward it to onPermissionResult.
        switch (mode) {
            default:
                onPermissionResult((ChoiceEntry) state);
                break;
            case 0:
                LocationInfo location = (LocationInfo) state;
                // A null result, meaning no location was delivered, is ignored and nothing is
                // saved.
                if (location != null) {
                    ConfigureActivity activity = this.activity;
                    activity.getClass();
                    ConfigureActivity context = activity.activity;
                    // The last place is always recorded. The activity's location is only replaced
                    // in detect mode, so a manually chosen place is not overwritten by a
                    // detection.
                    SettingsHelper.saveLastPlace(context, location);
                    String method = SettingsHelper.getStringPreference(context, Integer.MAX_VALUE - 3, "locationMethod", R.string.default_locationMethod);
                    if (method.equals("detect")) {
                        activity.saveLocation(location);
                    }
                }
                break;
            case 5:
                onPermissionResult((ChoiceEntry) state);
        }
    }
}
