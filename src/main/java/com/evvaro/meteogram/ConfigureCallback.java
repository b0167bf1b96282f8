/*
 * Handles every result that ConfigureActivity gets back from its launchers and permission
 * requests. Each instance belongs to one activity and one kind. onActivityResult switches on that
 * kind to decide what the result does: it can start the overlay permission check, store a picked
 * account and refresh sections, import or export settings JSON, or save a location from the
 * autocomplete or map picker. Kinds 0 to 5 cast the result to ActivityResult and every other kind
 * casts it to a permission map. A picked place without a country code goes to a GeocodeTask, and
 * onValue takes a LocationInfo and saves it or shows a warning.
 */
package com.evvaro.meteogram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.core.ServiceHolder;
import app.core.TaskHandler;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.BasicPlaceAutocomplete;
import com.google.android.material.snackbar.Snackbar;
import com.sucho.placepicker.AddressData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

// Handles the launcher and permission results of ConfigureActivity, selected by kind,
// and the result of geocoding a place.
public final class ConfigureCallback implements ActivityResultCallback, ResultCallback {
    /**
     * Set at construction and never changed. It picks the branch of onActivityResult and also how
     * the Object argument is cast, so it must match the launcher or permission request this
     * callback was registered for, or the cast throws ClassCastException.
     */
    public final int kind;
    public final ConfigureActivity activity;

    public ConfigureCallback(ConfigureActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            // 0 - returned from the overlay permission screen
            case 0: {
                ActivityResult activityResult = (ActivityResult) result;
                if (activityResult != null && activityResult.getResultCode() == Activity.RESULT_OK) {
                    Context applicationContext = activity.getApplicationContext();
                    // The application context is passed instead of the activity, so the posted
                    // DeferredStartup holds no reference to the activity. postDelayed with a 0 ms
                    // delay still puts the check on the main looper's queue, so it runs after this
                    // callback returns, not inline.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new DeferredStartup(applicationContext, 0), 0);
                }
                return;
            }

            // 1 - account picker
            case 1: {
                ActivityResult activityResult = (ActivityResult) result;
                if (activityResult != null && activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent data = activityResult.getData();
                    if (data != null) {
                        // getStringExtra returns null when "authAccount" is absent, and that null
                        // goes to both stores as is: the widget settings and the preference store
                        // under the Integer.MAX_VALUE - 3 id.
                        String accountName = data.getStringExtra("authAccount");
                        ConfigureActivity context = activity.activity;
                        SettingsHelper.setWidgetString(context, "accountName", accountName);
                        SettingsHelper.putPreferenceString(
                                Integer.MAX_VALUE - 3, context, "accountName", accountName);

                        // This call comes only after both stores have been written.
                        activity.fetchConfigInfo(true);

                        String[] updatedTokenList = {"accountName", "accountHash"};
                        // The token list is sent as a RecyclerView change payload, so the adapter
                        // can rebind only those entries of the generalSettings section. A negative
                        // index skips the notify.
                        int sectionPosition = SectionListAdapter.findSectionIndex(
                                activity.sectionAdapter.sections, "generalSettings");
                        if (sectionPosition >= 0) activity.sectionAdapter.notifyItemChanged(sectionPosition, updatedTokenList);

                        // Other sections depend on the account too
                        activity.refreshItem("backupSettings");
                        activity.refreshItem("credits");
                        activity.refreshItem("tokenSystem");
                    }
                }
                return;
            }

            // 2 - settings import
            case 2: {
                ActivityResult activityResult = (ActivityResult) result;
                if (activityResult != null && activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent data = activityResult.getData();
                    if (data != null) {

                        Uri uri = data.getData();
                        // See if there's a non-null URI and if it looks like a "content" scheme
                        if (uri != null && uri.toString().startsWith("content")) {
                            try {
                                // openInputStream may return null; in that case nothing is
                                // imported and no error is shown.
                                InputStream targetStream = activity.getContentResolver()
                                        .openInputStream(uri);
                                if (targetStream != null) {
                                    activity.importFromReader(new InputStreamReader(targetStream));
                                }
                            } catch (IOException e) {
                                // Unreadable file: nothing is imported
                            }
                        } else {
                            // Didn't get a "content://" URI, so try a file path
                            String importFilepath = data.getStringExtra("result_file_path");
                            // If that didn't work, try and get path from the URI
                            if (importFilepath == null && uri != null && uri.getPath() != null) {
                                String path = uri.getPath();
                                importFilepath = new File(path).getAbsolutePath();
                            }

                            // If we have a json file path, parse the file
                            if (importFilepath != null) {
                                // Only the text after the last dot is compared, ignoring case.
                                // "settings.backup.JSON" is imported. "backup" has no dot, so
                                // split returns just "backup" and the file is skipped.
                                String[] fileExt = importFilepath.split("\\.");
                                if (fileExt[fileExt.length - 1].equalsIgnoreCase("json")) {
                                    try {
                                        File file = new File(importFilepath);
                                        activity.importFromReader(new FileReader(file));
                                    } catch (FileNotFoundException e) {
                                        // Missing file: nothing is imported
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }

            // 3 - settings export
            case 3: {
                ActivityResult activityResult = (ActivityResult) result;
                if (activityResult != null && activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent data = activityResult.getData();
                    if (data != null) {
                        // The JSON must already be staged in the static
                        // ConfigureActivity.pendingExportJson when this result arrives, or nothing
                        // happens. After any OK result with data it is cleared, even when the URI
                        // is null or the write fails. It stays set when the picker is cancelled.
                        if (ConfigureActivity.pendingExportJson != null) {
                            Uri uri = data.getData();
                            String json = ConfigureActivity.pendingExportJson;
                            if (uri != null) {
                                // try-with-resources closes the stream even if write throws.
                                // getBytes() encodes with the platform default charset. The
                                // Snackbar, with duration -1 (Snackbar.LENGTH_SHORT), appears only
                                // after write and flush succeed, and a null stream writes and
                                // shows nothing.
                                try (OutputStream os = activity.getContentResolver()
                                            .openOutputStream(uri)) {
                                    if (os != null) {
                                        os.write(json.getBytes());
                                        os.flush();
                                        os.close();
                                        Snackbar.make(activity.findViewById(R.id.main_container),
                                                R.string.config_informationSaved, -1).show();
                                    }
                                } catch (FileNotFoundException e) {
                                    // Could not open the target: nothing is written
                                } catch (IOException e) {
                                    // Write failed: no confirmation is shown
                                }
                            }
                            // Whatever happened, we can clear the data now
                            ConfigureActivity.pendingExportJson = null;
                        }
                    }
                }
                return;
            }

            // 4 - Places autocomplete
            case 4: {
                ActivityResult activityResult = (ActivityResult) result;
                if (activityResult != null) {
                    Intent data = activityResult.getData();
                    if (data != null) {

                        // Unlike the other branches, the result code is read only after data is
                        // known to be non-null, so a result with no data is dropped whatever its
                        // code.
                        int resultCode = activityResult.getResultCode();
                        if (resultCode == Activity.RESULT_OK) {
                            // The screen hands back the place's id alone: its details are fetched.
                            MyPlacePickerActivity.fetchPlaceDetails(activity, BasicPlaceAutocomplete.getPlaceFromIntent(data), value -> {
                                Place place = (Place) value;
                                if (place == null) return;
                                place.getDisplayName();

                                // A place without a country code is geocoded instead of saved here.
                                LocationInfo location = MyPlacePickerActivity.buildPlaceInfo(place);
                                if (location.countryCode != null) {
                                    activity.saveLocation(location);
                                } else {
                                    // No coordinates in the place, so geocode it
                                    int appWidgetId = activity.appWidgetId;
                                    // The task is built with the activity.activity context, the
                                    // place and the activity's appWidgetId. It runs through the
                                    // shared ServiceHolder with a TaskHandler made from the
                                    // activity, the same place and the task.
                                    GeocodeTask remoteTask = new GeocodeTask(activity.activity, place, appWidgetId);
                                    TaskHandler handler = new TaskHandler(activity, place, remoteTask);
                                    ServiceHolder.getInstance().executeTask(remoteTask, handler);
                                }
                            });
                        } else if (resultCode == 2) {
                            String statusMessage = BasicPlaceAutocomplete.getResultStatusFromIntent(data).getStatusMessage();
                        }
                    }
                }
                return;
            }

            // 5 - map place picker
            case 5: {
                ActivityResult activityResult = (ActivityResult) result;
                if (activityResult != null && activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent data = activityResult.getData();
                    if (data != null) {
                        // The map picker returns an AddressData parcelable under "ADDRESS_INTENT".
                        // Only a non-null address list becomes a location through
                        // placeFromAddresses and is saved. A missing extra or list leaves the
                        // stored location as it was.
                        AddressData address = (AddressData) data.getParcelableExtra("ADDRESS_INTENT");
                        if (address != null) {
                            List addressList = address.addressList;
                            if (addressList != null) {
                                addressList.toString();
                                activity.saveLocation(MyPlacePickerActivity.placeFromAddresses(addressList, null, 0.0F, false));
                            }
                        }
                    }
                }
                return;
            }

            // Permission request
            default: {
                // Any kind other than 0 to 5 lands here, and the result is read as a map of
                // permission outcomes. For example, one granted and one refused entry gives
                // permissionDenied = 1; all entries granted gives 0.
                Map permissionResult = (Map) result;
                if (permissionResult != null) {
                    // 0 = all granted, 1 = some denied
                    int permissionDenied = !SettingsHelper.allValuesTrue(permissionResult) ? 1 : 0;
                    ChoiceEntry choiceEntry = new ChoiceEntry(permissionDenied, true);
                    // When the activity has no permissionCallback, the outcome is dropped.
                    if (activity.permissionCallback != null) {
                        activity.permissionCallback.onPermissionResult(choiceEntry);
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onValue(Object value) {
        // A null value means geocoding gave no location: only a short warning is shown and nothing
        // is saved.
        LocationInfo location = (LocationInfo) value;
        if (location == null) {
            Snackbar.make(activity.findViewById(R.id.main_container), R.string.config_warning_geocodingError, Snackbar.LENGTH_SHORT).show();
        } else {
            activity.saveLocation(location);
        }
    }
}
