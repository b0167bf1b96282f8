/*
 * Lets the user set a widget's location by one of three routes, chosen by the
 * "locationButtonOpens" preference: autocomplete text search, a map picker, or a favourites list.
 * When the stored location method is "detect", a confirmation dialog with a revert-interval
 * spinner comes first, unless its no-show flag is "true". The two activity-result launchers are
 * registered at the start of onCreate and hand results to PlacePickerResultCallback. Results
 * become LocationInfo through fetchPlaceDetails, placeFromAddresses and buildPlaceInfo.
 * saveLocation stores the result, marks the method as "choose" and, for real widgets, queues
 * worker jobs. Typed addresses and coordinates go through GeocodeTask on ServiceHolder.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.widget.BasicPlaceAutocomplete;
import com.sucho.placepicker.MapType;
import com.sucho.placepicker.PlacePickerActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import app.core.ServiceHolder;
import app.core.TaskHandler;
import model.RowSettings;

public class MyPlacePickerActivity extends AppCompatActivity {

    /**
     * Set only in the "detect" branch of onCreate; stays null on every other path.
     */
    public Spinner spinner;
    public CompoundSwitch detection_not;
    /**
     * Integer.MAX_VALUE is treated as an app-level id: onCreate skips the detect dialog for it and
     * saveLocation queues no jobs for it.
     */
    public int widgetId = 0;
    public boolean fromAppMenu = false;
    /**
     * Created only when fromAppMenu is true, carrying the widget id; it starts as RESULT_CANCELED
     * and saveLocation switches it to RESULT_OK.
     */
    public Intent resultIntent;

    public static final int DEFAULT_VALUE = 0;
    /**
     * Launches autocomplete search; its callback is built with mode 0, while mapLauncher's uses
     * mode 1.
     */
    public ActivityResultLauncher<Intent> placeLauncher;
    public ActivityResultLauncher<Intent> mapLauncher;

    /**
     * Initialises the Places SDK at most once per process, with a key picked at random from two,
     * then returns the autocomplete screen intent.
     */
    public static Intent buildAutocompleteIntent(AppCompatActivity activity) {
        /*
         * Initialize GooglePlaces objects
         */
        if (!Places.isInitialized()){
            Context context = activity.getApplicationContext();
            Places.initializeWithNewPlacesApiEnabled(
                    context,
                    (new String[]{ApiKeys.decode(ApiKeys.encodedKeyA), ApiKeys.decode(ApiKeys.encodedKeyB)})[new Random().nextInt(2)]
            );
        }
        // The screen hands back the chosen place's id alone: fetchPlaceDetails gets the rest.
        return new BasicPlaceAutocomplete.IntentBuilder().build(activity);
    }

    /**
     * Fetches, for a place that holds its id alone, the fields that placeFromAddresses and
     * buildPlaceInfo read, and hands the full place to callback (null when the fetch fails).
     */
    public static void fetchPlaceDetails(Context context, Place place, ResultCallback callback) {
        List<Place.Field> fields = Arrays.asList(
                Place.Field.LOCATION,
                Place.Field.DISPLAY_NAME,
                Place.Field.FORMATTED_ADDRESS,
                Place.Field.ADDRESS_COMPONENTS
        );
        // The lookup is asynchronous, so callback runs after this method returns, on success with
        // the fetched place or on any failure with null.
        Places.createClient(context).fetchPlace(FetchPlaceRequest.newInstance(place.getId(), fields))
                .addOnSuccessListener(response -> callback.onValue(response.getPlace()))
                .addOnFailureListener(e -> callback.onValue(null));
    }

    public static String joinAddressLines(android.location.Address address) {
        StringBuilder sb = new StringBuilder();
        int max = address.getMaxAddressLineIndex();
        for (int i = 0; i <= max; i++) {
            sb.append(i == 0 ? "" : ", ").append(address.getAddressLine(i));
        }
        return sb.toString();
    }

    /**
     * Builds the intent for the map library's picker, themed by the app-level "appTheme" setting,
     * where "system" is resolved to the device's current mode. It opens at the given coordinates,
     * or at fixed fallback coordinates.
     */
    public static Intent buildMapIntent(AppCompatActivity activity, String latitude, String longitude) {
        /*
         * Initialize PlacePickerLibrary objects
         */
        String selectedTheme = SettingsHelper.getStringPreference(activity, Integer.MAX_VALUE, "appTheme", R.string.default_appTheme);
        String uiMode = selectedTheme.equals("system") ? MeteogramUtils.getSystemTheme(activity) : selectedTheme;
        boolean darkTheme = uiMode.equals("dark");

        int defHue = darkTheme ? R.color.blue_100dp : R.color.blue_500dp;
        int defSat = darkTheme ? R.color.neutral_darkest : R.color.neutral_lightest;
        int textCol = darkTheme ? R.color.text_primary_dark : R.color.text_primary_light;
        int mapStyle = darkTheme ? R.raw.night_mode : R.raw.automatic_mode;
        MapType mapType = MapType.NORMAL;

        // Non-numeric text throws NumberFormatException here; launchMapPicker swallows it, so the
        // map simply does not open.
        double lat = Double.parseDouble(latitude);
        double lon = Double.parseDouble(longitude);
        //Assume NY
        if (lat == -1.0 || lon == -1.0) {
            // Both values are replaced even when only one equals -1.0, so the map never opens at a
            // half-default point.
            lon = -73.985628;
            lat = 40.748672;
        }
        // Drawn independently of the key picked in buildAutocompleteIntent, so the two screens may
        // use different keys.
        String apiKey = (new String[]{ApiKeys.decode(ApiKeys.encodedKeyA), ApiKeys.decode(ApiKeys.encodedKeyB)})[new Random().nextInt(2)];

        Intent intent = new Intent(activity, PlacePickerActivity.class);

        // These extra names must match the keys PlacePickerActivity reads; a misspelt key is
        // silently ignored and its default used.
        intent.putExtra("ADDRESS_REQUIRED_INTENT", true);
        intent.putExtra("SHOW_LAT_LONG_INTENT", true);
        intent.putExtra("INITIAL_LATITUDE_INTENT", lat);
        intent.putExtra("INITIAL_LONGITUDE_INTENT", lon);
        intent.putExtra("INITIAL_ZOOM_INTENT", 10F);
        intent.putExtra("HIDE_MARKER_SHADOW_INTENT", false);
        intent.putExtra("MARKER_DRAWABLE_RES_INTENT", R.drawable.svg_marker);
        intent.putExtra("MARKER_COLOR_RES_INTENT", defHue);
        intent.putExtra("FAB_COLOR_RES_INTENT", defHue);
        intent.putExtra("PRIMARY_TEXT_COLOR_RES_INTENT", textCol);
        intent.putExtra("SECONDARY_TEXT_COLOR_RES_INTENT", textCol);
        intent.putExtra("BOTTOM_VIEW_COLOR_RES_INTENT", defSat);
        intent.putExtra("MAP_RAW_STYLE_RES_INTENT", mapStyle);
        intent.putExtra("MAP_TYPE_INTENT", mapType);
        intent.putExtra("ONLY_COORDINATES_INTENT", false);
        intent.putExtra("GOOGLE_API_KEY", apiKey);
        intent.putExtra("SEARCH_BAR_ENABLE", true);
        intent.putExtra("HIDE_LOCATION", false);
        intent.putExtra("DISABLE_MARKER_ANIMATION", false);

        return intent;
    }

    /**
     * Whitespace-only text counts as blank, unlike the isEmpty checks in the candidate scan of
     * placeFromAddresses.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Returns null for a null or empty list, even when place is given, because the country code
     * always comes from the first address. With a place, the name, address and coordinates come
     * from it, and a missing location throws NullPointerException. Without one, the name is chosen
     * from the addresses by the fallback chain below.
     */
    public static LocationInfo placeFromAddresses(List addresses, Place place, float accuracy, boolean useDms) {
        if (addresses == null) return null;
        int size = addresses.size();
        if (size == 0) return null;
        android.location.Address first = (Address) addresses.get(0);


        String city;
        double latitude;
        double longitude;
        String address;
        if (place != null) {
            String displayName = place.getDisplayName();
            String formattedAddress = place.getFormattedAddress();
            city = displayName != null ? displayName : "Unknown";
            address = formattedAddress != null ? formattedAddress : "Unknown";

            LatLng latLng = place.getLocation();
            Objects.requireNonNull(latLng, "location cannot be null");
            LatLng latLng1 = place.getLocation();
            Objects.requireNonNull(latLng1, "location cannot be null");

            latitude = latLng.latitude;
            longitude = latLng1.longitude;
        } else {
            String localityCandidate = null;
            String subLocalityCandidate = null;

            // Scan all candidates for the first non-empty locality and subLocality
            for (int i = 0; i < size; i++) {
                android.location.Address candidate = (Address) addresses.get(i);

                String loc = candidate.getLocality();
                String subLoc = candidate.getSubLocality();

                joinAddressLines(candidate);
                candidate.toString();

                // Only the first non-empty value of each kind is kept, so a later candidate never
                // overwrites an earlier one.
                if (loc != null && !loc.isEmpty() && localityCandidate == null) {
                    localityCandidate = loc;
                }
                if (subLoc != null && !subLoc.isEmpty() && subLocalityCandidate == null) {
                    subLocalityCandidate = subLoc;
                }
            }

            // The address text and all fallback fields come from the first address only, even when
            // the locality came from a later candidate.
            address = joinAddressLines(first);
            first.getSubLocality();
            first.getLocality();
            String adminArea = first.getAdminArea();            // State / province
            String subAdminArea = first.getSubAdminArea();      // County / region
            String thoroughfare = first.getThoroughfare();      // Street name
            String subThoroughfare = first.getSubThoroughfare();// Street number
            String premises = first.getPremises();              // Building name
            String postalCode = first.getPostalCode();
            String featureName = first.getFeatureName();
            String countryName = first.getCountryName();
            String countryCode = first.getCountryCode();
            String line1 = first.getAddressLine(1);
            String line0 = first.getAddressLine(0);

            // With accuracy below 100, a non-blank sublocality wins over the locality; otherwise
            // the sublocality is used only when no locality was found. Example: locality "X",
            // sublocality "Y": accuracy 50 yields "Y", accuracy 200 yields "X".
            if (accuracy < 100f ? !isBlank(subLocalityCandidate) : isBlank(localityCandidate)) {
                localityCandidate = subLocalityCandidate;
            }

            // County / region if locality missing
            if (isBlank(localityCandidate)) localityCandidate = subAdminArea;

            // State, then finer-grained fallbacks
            if (isBlank(localityCandidate)) localityCandidate = adminArea;
            // Each step applies only while the candidate is still blank, so the first non-blank
            // field in this order wins.
            if (isBlank(localityCandidate)) localityCandidate = thoroughfare;
            if (isBlank(localityCandidate)) localityCandidate = subThoroughfare;
            if (isBlank(localityCandidate)) localityCandidate = premises;
            if (isBlank(localityCandidate)) localityCandidate = postalCode;
            if (isBlank(localityCandidate)) localityCandidate = featureName;

            // Country as broad last resort (then addressLine(1), then addressLine(0))
            if (isBlank(localityCandidate)) localityCandidate = countryName;
            if (isBlank(localityCandidate)) localityCandidate = countryCode;
            if (isBlank(localityCandidate)) localityCandidate = line1;
            if (isBlank(localityCandidate)) localityCandidate = line0;

            city = !isBlank(localityCandidate) ? localityCandidate : "Unknown";
            latitude = first.getLatitude();
            longitude = first.getLongitude();
        }
        // Five decimals when useDms is set, six otherwise.
        String strLat = MeteogramUtils.formatDecimal(useDms ? 5 : 6, latitude);
        String strLon = MeteogramUtils.formatDecimal(useDms ? 5 : 6, longitude);
        // Parsing as HTML turns entities and tags into plain text, so "&amp;" becomes "&".
        address = HtmlCompat.fromHtml(address, 0).toString();
        city = HtmlCompat.fromHtml(city, 0).toString();

        LocationInfo info = new LocationInfo(address, city, strLat, strLon, first.getCountryCode());
        info.toString();

        return info;
    }

    /**
     * Converts a fully fetched place into LocationInfo; a missing location throws
     * NullPointerException with the given message. City and address may be null if the place lacks
     * those fields. The country is the short name of the first address component whose types
     * include "country", and the labelled break leaves both loops at that match. It stays null
     * when there are no components or none is typed "country".
     */
    public static LocationInfo buildPlaceInfo(Place place) {
        LatLng latLng = place.getLocation();
        Objects.requireNonNull(latLng, "location cannot be null");
        LatLng latLng1 = place.getLocation();
        Objects.requireNonNull(latLng1, "location cannot be null");

        String strLat = MeteogramUtils.formatDecimal(6, latLng.latitude);
        String strLong = MeteogramUtils.formatDecimal(6, latLng1.longitude);
        String city = place.getDisplayName();
        String address = place.getFormattedAddress();
        AddressComponents addressComponents = place.getAddressComponents();
        String country = null;
        List<AddressComponent> components = null;
        if (addressComponents != null) {
            components = addressComponents.asList();
            outer:
            for (int i = 0; i < components.size(); i++) {
                AddressComponent component = components.get(i);
                String shortName = component.getShortName();
                List<String> types = component.getTypes();
                for (int j = 0; j < types.size(); j++) {
                    if (types.get(j).equals("country")) {country = shortName; break outer;}
                }
            }
        }


        LocationInfo info = new LocationInfo(address, city, strLat, strLong, country);
        info.toString();

        return info;
    }

    /**
     * A null place is ignored. Otherwise the steps run in order: save the place, set the method to
     * "choose", and mark the app-menu result OK. For a widget id other than Integer.MAX_VALUE, a
     * Long.MAX_VALUE interval (never revert) queues a "place_change" job with no delay. Any other
     * interval queues a "place_revert" job with that delay, plus an immediate "place_picker" job,
     * and sets "placeChangeActive".
     */
    public final void saveLocation(Context context, LocationInfo place) {
        if (place == null) return;

        //Store new location
        SettingsHelper.savePlaceInfo(context, widgetId, place);

        //Store locationMethod
        SettingsHelper.putPreferenceString(widgetId, context, "locationMethod", "choose");

        //In case we used the App Menu to get here and fromAppMenu has been set to true
        if (fromAppMenu) {
            setResult(RESULT_OK, resultIntent);
        }

        if (widgetId != Integer.MAX_VALUE) {

            String interval = SettingsHelper.getStringPreference(context, widgetId, "detectRevertInterval", R.string.default_detectRevertInterval);
            long millis = SettingsHelper.toIntervalMillis(interval);
            boolean cancellable = millis != Long.MAX_VALUE;
            Long rojoMillis = cancellable ? Long.valueOf(millis) : null;
            String mode = cancellable ? "place_revert" : "place_change";
            MeteogramWorker.enqueueWork(
                    context,
                    new PendingResultHolder(widgetId, mode, rojoMillis, null)
            );
            if (cancellable) {
                PendingResultHolder request = new PendingResultHolder(widgetId, "place_picker", null, null);
                MeteogramWorker.enqueueWithPolicy(context.getApplicationContext(), request, true, true, false);
                SettingsHelper.putPreferenceString(widgetId, context, "placeChangeActive", "true");
            }
        }
    }

    /** Saves a place that was looked up in the background, then closes the picker. */
    public final void deliverLocation(Context context, LocationInfo place) {
        saveLocation(context, place);
        finish();
    }

    /** Asks for one line of text under title and hands it to onText; cancelling closes the picker. */
    public final void askForText(int title, int hint, ResultCallback onText) {
        final EditText input = new EditText(this);
        input.setHint(hint);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(R.string.tuples_ok, (dialog, which) -> onText.onValue(input.getText().toString()))
                .setNegativeButton(R.string.tuples_cancel, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(new PlacePickerCancelListener(this, 1))
                .show();
    }

    /** Asks for an address and saves the place that the geocoder finds for it. */
    public final void enterAddress() {
        askForText(R.string.app_new_favourite_location, R.string.app_enter_address, text -> {
            GeocodeTask task = new GeocodeTask(this, (String) text, widgetId);
            ServiceHolder.getInstance().executeTask(task, new TaskHandler(this, null, task));
        });
    }

    /** Asks for "latitude, longitude" and saves the place there, named by the geocoder. */
    public final void enterCoordinates() {
        askForText(R.string.app_edit_favourites, R.string.app_enter_coordinates, text -> {
            // Spaces are removed before splitting, so " 12.5, -3 " gives "12.5" and "-3". Text
            // with one or three parts, or a part that fails numberPattern, shows a toast and
            // closes the picker.
            String[] parts = ((String) text).replace(" ", "").split(",");
            if (parts.length != 2 || !MeteogramUtils.numberPattern.matcher(parts[0]).matches() || !MeteogramUtils.numberPattern.matcher(parts[1]).matches()) {
                Toast.makeText(this, R.string.app_enter_coordinates, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // Runs with the application instance as context and an accuracy of 0f.
            GeocodeTask task = new GeocodeTask(MyApplication.instance, Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), widgetId, 0f);
            ServiceHolder.getInstance().executeTask(task, new TaskHandler(this, null, task));
        });
    }

    public final void launchTextSearch() {
        // Without Play services a snackbar is shown instead. Any exception while building or
        // launching the intent is swallowed, so nothing opens.
        boolean available = MeteogramUtils.checkPlayServices(this);
        if (!available) {
            MeteogramUtils.showErrorSnackbar(this, R.id.coordinator, R.string.app_permissions_playServices, true);
            return;}
        try {
            Intent intent = buildAutocompleteIntent(this);
            placeLauncher.launch(intent);
        } catch (Exception ignored) {}
    }

    public final void launchMapPicker() {
        boolean available = MeteogramUtils.checkPlayServices(this);
        if (!available) {
            MeteogramUtils.showErrorSnackbar(this, R.id.coordinator, R.string.app_permissions_playServices, true);
            return;}
        try {
            String lat = SettingsHelper.getStringPreference(this, widgetId, "latitude", R.string.default_latitude);
            String lon = SettingsHelper.getStringPreference(this, widgetId, "longitude", R.string.default_longitude);
            Intent intent = buildMapIntent(this, lat, lon);
            mapLauncher.launch(intent);
        } catch (Exception ignored) {}
    }

    /**
     * Any section value other than "text", "favourites" or "map" does nothing.
     */
    public final void handleSection(String section) {
        switch (section) {
            case "text":
                launchTextSearch();
                break;

            case "favourites":

                RowSettings rowSettings = MeteogramUtils.loadFavouriteLocations(this, widgetId);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // Build final items array with special items appended if available
                boolean servicesAvailable = MeteogramUtils.checkPlayServices(this);
                // The three extra entries exist only when Play services are available, and they
                // are appended after the favourites. With 4 favourites, allItems has 7 entries and
                // the extras sit at indices 4 to 6; the listener gets specialItems to tell them
                // apart.
                String[] specialItems = servicesAvailable ? new String[3] : new String[0];
                int totalItems = rowSettings.count + specialItems.length;
                String[] allItems = new String[totalItems];
                System.arraycopy(rowSettings.items, 0, allItems, 0, rowSettings.count);
                if (servicesAvailable) {
                    specialItems[0] = "\u2770\u2770  " + getString(R.string.tuples_actions_empty) + "  \u2771\u2771";
                    specialItems[1] = "\u2770\u2770  " + getString(R.string.app_new_favourite_location) + "  \u2771\u2771";
                    specialItems[2] = "\u2770\u2770  " + getString(R.string.app_edit_favourites) + "  \u2771\u2771";
                }
                System.arraycopy(specialItems, 0, allItems, rowSettings.count, specialItems.length);

                String locationsName = getString(R.string.app_current_favouriteLocations);
                builder.setTitle(locationsName);
                builder.setIcon(MeteogramUtils.getTintedDrawable(this, R.drawable.svg_star));
                PlacePickerDialogListener listener = new PlacePickerDialogListener(
                        this,
                        rowSettings,
                        this,
                        specialItems
                );
                builder.setItems(allItems, listener);

                builder.setNegativeButton(getString(R.string.tuples_cancel), new DialogCancelListener(4));
                PlacePickerCancelListener dismlistener = new PlacePickerCancelListener(
                        this,
                        1
                );
                builder.setOnCancelListener(dismlistener);

                builder.create().show();

                break;
            case "map":
                launchMapPicker();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedState) {
        // Both launchers are registered as the activity is created, because the Activity Result
        // API requires registration before the activity reaches the started state.
        placeLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new PlacePickerResultCallback(
                        this,
                        0
                )
        );

        mapLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new PlacePickerResultCallback(
                        this,
                        1
                )
        );

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt("appWidgetId", 0);
            fromAppMenu = extras.getBoolean("fromAppMenu", false);
        }

        // Read button config
        String section = SettingsHelper.getStringPreference(this, widgetId, "locationButtonOpens", R.string.default_locationButtonOpens);

        // Runs before super.onCreate and setContentView, so the colours apply when the layout
        // inflates.
        if (MeteogramUtils.useSystemColors(this)) {ConfigureActivity.applyDynamicColors(this);}
        super.onCreate(savedState);
        setContentView(R.layout.activity_theme);

        // Check entitlement for favourites
        if (section.equals("favourites") && !MeteogramUtils.isEntitled(this, true, true)) {
            MeteogramUtils.showErrorSnackbar(this, R.id.coordinator, R.string.buy_nows, true);
            return;}

        // Check play services for text selection
        if (section.equals("text") && !MeteogramUtils.checkPlayServices(this)) {
            MeteogramUtils.showErrorSnackbar(this, R.id.coordinator, R.string.app_permissions_playServices, true);
            return;
        }

        // Check play services for map selection
        if (section.equals("map") && !MeteogramUtils.checkPlayServices(this)) {
            MeteogramUtils.showErrorSnackbar(this, R.id.coordinator, R.string.app_permissions_playServices, true);
            return;
        }

        // Defaults the caller's result to cancelled with the widget id, so leaving without a pick
        // reports RESULT_CANCELED.
        if (fromAppMenu) {
            resultIntent = new Intent();
            resultIntent.putExtra("appWidgetId", widgetId);
            setResult(RESULT_CANCELED, resultIntent);
        }

        // The app-level entry from the menu goes straight to the chosen section, skipping the
        // detect confirmation.
        if (fromAppMenu && widgetId == Integer.MAX_VALUE) {
            handleSection(section);
            return;
        }

        String locationMethod = SettingsHelper.getStringPreference(
                this,
                widgetId,
                "locationMethod",
                R.string.default_locationMethod
        );

        if (locationMethod.equals("detect")) {
            String interval = SettingsHelper.getStringPreference(this, widgetId, "detectRevertIntervalNoShow", R.string.default_detectRevertIntervalNoShow);
            // A stored "true" means the user chose not to see this confirmation again.
            if (interval.equals("true")) {
                handleSection(section);
                return;
            }

            String message = getString(R.string.app_activity_location_change2);

            DialogClickListener2 listener = new DialogClickListener2(
                    this,
                    this,
                    section);

            DialogCancelListener dismListener = new DialogCancelListener(3);

            PlacePickerCancelListener dismistener = new PlacePickerCancelListener(
                    this,
                    0
            );

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(getString(R.string.tuples_ok), listener);
            builder.setNegativeButton(getString(R.string.tuples_cancel), dismListener);
            builder.setOnCancelListener(dismistener);
            builder.setMessage(message);
            View v = getLayoutInflater().inflate(R.layout.settings_place, (ViewGroup) findViewById(R.id.coordinator), false);

            View v1 = v.findViewById(R.id.detect_revert_interval);

            // The interval view may be a plain Spinner or a CompoundSpinner wrapping one; either
            // way the inner Spinner is used.
            Spinner control = null;
            if (v1 != null) {
                if (v1 instanceof Spinner) {
                    control = (Spinner) v1;
                } else {
                    control = ((CompoundSpinner) v1).getControl();
                }
            }

            spinner = control;

            OptionSpinnerAdapter adapter = OptionSpinnerAdapter.create(
                    this,
                    SettingsHelper.findOption("detectRevertInterval")
            );

            spinner.setAdapter(adapter);
            String rojo = SettingsHelper.getStringPreference(this, widgetId, "detectRevertInterval", R.string.default_detectRevertInterval);
            // The index comes from Settings2.refreshIntervals, so it must follow the
            // adapter's order. A stored value that is not listed gives -1.
            int sel = Arrays.asList(Settings2.refreshIntervals).indexOf(rojo);
            spinner.setSelection(sel);
            // The switch shows the stored no-show flag, checked only for the exact value "true".
            detection_not = (CompoundSwitch) v.findViewById(R.id.revert_pattern);
            String rojo2 = SettingsHelper.getStringPreference(this, widgetId, "detectRevertIntervalNoShow", R.string.default_detectRevertIntervalNoShow);
            detection_not.setChecked(rojo2.equals("true"));
            builder.setView(v);
            builder.create().show();
        }  else {
            // Any method other than "detect" opens the section directly.
            handleSection(section);
        }
    }
}
