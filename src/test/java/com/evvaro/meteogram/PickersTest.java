/*
 * Robolectric tests that start each picker activity with an intent shaped like the app's own,
 * click through its dialogs, then check what it left behind. The checks cover preferences saved
 * for widget ID, work queued in WorkManager, the result code, and whether the activity finished.
 * Queued work is found by the "widget:7" tag, and triggers() turns its "trigger:" tags into short
 * names. Payment is switched on per test through setPaid(), so tests that skip it see the
 * free-user path. Geocoding and the Places client are replaced by the nested shadow classes, whose
 * static fields each test sets.
 */
package com.evvaro.meteogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.BasicPlaceAutocompleteActivity;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.sucho.placepicker.PlacePickerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The place, provider, date and overlay-permission screens, each started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    /**
     * Widget id used for every per-widget setting, for the work tag read by triggers(), and for
     * the widget setUp registers.
     */
    private static final int ID = 7;
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        // WorkManager is set up before any activity starts, so the work the pickers enqueue and
        // the query in triggers() have an instance to use.
        WidgetTest.initWorkManager(context);
        WidgetTest.addWidget(context, ID, true);
        Robolectric.setupContentProvider(AppWidgetFileProvider.class);
        // Clears snackbars left over from earlier tests, so snackbar() reads only the message this
        // test caused.
        ConfigureActionsTest.clearSnackbars();
    }

    /** Paid, as the billing stand-in never reports it: only tests set it. */
    private void setPaid() {
        // Written under the id Integer.MAX_VALUE rather than ID; denials() reads the overlay deny
        // count under that same id.
        SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context, "premium", "true");
    }

    /** The intent of the main screen's menu (Meteogram.handleMenuSelection). */
    private Intent fromAppMenu(Class<?> screen, String action) {
        // The picker receives widget ID plus both flags as boolean true, so it takes the path for
        // a call from the app's menu.
        return new Intent(context, screen).setAction(action).putExtra("appWidgetId", ID)
                .putExtra("isAppFromWidget", true).putExtra("fromAppMenu", true);
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() drives the activity through create, start and resume. The idle that follows runs
        // anything the activity posted to the main looper, so a dialog shown that way already
        // exists when this returns.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String snackbar(Activity activity) {
        // Finds the Material snackbar's text view in the activity's hierarchy; with no snackbar
        // showing, the lookup returns null and getText throws.
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    private static AlertDialog dialog() {
        // Robolectric's most recently created dialog, cast to the appcompat AlertDialog; a dialog
        // of another type makes the cast throw.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(int button) {
        // Takes a DialogInterface.BUTTON_* constant; idling afterwards lets the click's handlers
        // and any dialog they open run before the test asserts.
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickItem(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // performItemClick needs a row view, so one is built from the adapter for that position;
        // the row id passed is the position itself.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> triggers() throws Exception {
        List<String> triggers = new ArrayList<>();
        // get() blocks on the query's future. Each "trigger:" tag loses its 8-character prefix, so
        // "trigger:place_picker" becomes "place_picker"; names that repeat across work items are
        // all kept.
        for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosByTag("widget:" + ID).get()) {
            for (String tag : info.getTags()) if (tag.startsWith("trigger:")) triggers.add(tag.substring(8));
        }
        return triggers;
    }

    @Test
    public void providerPickerListsTheEnabledProvidersAndSavesTheOneClicked() throws Exception {
        setPaid();
        // met.no is disabled through a JSON array, so the list must not show it and is expected to
        // begin with the second entry of Settings2.forecastProviders.
        SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context, "disableProviders", "[\"met.no\"]");
        Activity picker = start(MyProviderPickerActivity.class, fromAppMenu(MyProviderPickerActivity.class, "ProviderPicker"));
        AlertDialog dialog = dialog();
        String shown = dialog.getListView().getAdapter().getItem(0).toString();
        assertFalse(shown.contains("met.no"));
        clickItem(dialog, 0);
        // Clicking row 0 stores that provider's raw id, not its display text, as the widget's
        // "provider".
        assertEquals(Settings2.forecastProviders[1], SettingsHelper.getPreference(context, ID, "provider", null));
        // The rows show localized names, so row 0's text must equal the localized name of the
        // saved provider.
        assertEquals(shown, MeteogramUtils.getLocalizedName(context, Settings2.forecastProviders[1]));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        assertTrue(triggers().contains("provider_picker"));
    }

    @Test
    public void aFreeUserGetsTheCodesMessageAndNoPicker() {
        // Without setPaid the provider picker shows no dialog, only the unpaid snackbar, and stays
        // open.
        Activity provider = start(MyProviderPickerActivity.class, fromAppMenu(MyProviderPickerActivity.class, "ProviderPicker"));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(context.getString(R.string.unpaid_app_new_installs), snackbar(provider));
        assertFalse(provider.isFinishing());

        // The date picker opened from a widget click answers a free user differently: a toast, and
        // the activity finishes.
        Activity date = start(MyDatePickerActivity.class, new Intent(context, MyDatePickerActivity.class)
                .setAction("TimeMachine").putExtra("appWidgetId", ID).putExtra("fromWidgetClick", true));
        assertEquals(context.getString(R.string.app_restore_entitlements), ShadowToast.getTextOfLatestToast());
        assertTrue(date.isFinishing());

        // Favourites mode is chosen so the place picker would otherwise show its list; a free user
        // instead gets the buy snackbar and no dialog.
        SettingsHelper.putPreferenceString(ID, context, "locationButtonOpens", "favourites");
        Activity place = start(MyPlacePickerActivity.class, fromAppMenu(MyPlacePickerActivity.class, "PlacePicker"));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(context.getString(R.string.buy_nows), snackbar(place));
    }

    @Test
    public void aFavouritePlaceIsSavedWithItsRevertWork() throws Exception {
        setPaid();
        SettingsHelper.putPreferenceString(ID, context, "locationButtonOpens", "favourites");
        SettingsHelper.putPreferenceString(ID, context, "detectRevertInterval", "hour");
        // One favourite, keyed by its coordinate string; the list shows its "placeName", which is
        // why row 0 reads "Paris".
        SettingsHelper.putPreferenceString(ID, context, "favouriteLocations", new JSONObject().put("48.85,2.35",
                new JSONObject().put("longPlaceName", "Paris, France").put("placeName", "Paris")
                        .put("latitude", "48,85").put("longitude", "2.35").put("countryCode", "FR")).toString());
        Activity picker = start(MyPlacePickerActivity.class, fromAppMenu(MyPlacePickerActivity.class, "PlacePicker"));
        AlertDialog dialog = dialog();
        assertEquals("Paris", dialog.getListView().getAdapter().getItem(0).toString());
        clickItem(dialog, 0);

        LocationInfo place = SettingsHelper.getPlace(context, ID);
        assertEquals("Paris", place.placeName);
        assertEquals("48.85", place.latitude);
        assertEquals("FR", place.countryCode);
        // Choosing a favourite sets the method to "choose" and marks the place change active.
        // Because "detectRevertInterval" was set to "hour", a revert job is queued beside the
        // picker's own work.
        assertEquals("choose", SettingsHelper.getPreference(context, ID, "locationMethod", null));
        assertEquals("true", SettingsHelper.getPreference(context, ID, "placeChangeActive", null));
        assertTrue(triggers().containsAll(List.of("place_revert", "place_picker")));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
    }

    @Test
    @Config(shadows = LondonGeocoder.class)
    public void theFavouritesListDetectsOrTakesTypedCoordinates() throws Exception {
        setPaid();
        // Registers a package named com.google.android.gms, so the picker sees Play services as
        // installed.
        installPlayServices();
        SettingsHelper.putPreferenceString(ID, context, "locationButtonOpens", "favourites");
        Activity detect = start(MyPlacePickerActivity.class, fromAppMenu(MyPlacePickerActivity.class, "PlacePicker"));
        // With no favourites saved, row 0 is the detect option, which switches the widget to
        // "detect".
        clickItem(dialog(), 0);
        assertEquals("detect", SettingsHelper.getPreference(context, ID, "locationMethod", null));
        assertTrue(triggers().contains("place_picker"));
        assertEquals(Activity.RESULT_OK, shadowOf(detect).getResultCode());
        assertTrue(detect.isFinishing());

        // Switches back to "choose" so the second start opens the list directly; with "detect"
        // stored, the revert-interval question comes first, as the test further down shows.
        SettingsHelper.putPreferenceString(ID, context, "locationMethod", "choose");
        Activity typed = start(MyPlacePickerActivity.class, fromAppMenu(MyPlacePickerActivity.class, "PlacePicker"));
        // Row 2 opens a dialog whose custom frame holds an EditText as its first child.
        clickItem(dialog(), 2);
        ((EditText) ((ViewGroup) dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("51.5, -0.12");
        click(DialogInterface.BUTTON_POSITIVE);
        // Geocoding the typed coordinates finishes off the main thread, so the test polls for up
        // to 100 × 50 ms = 5 s, idling the looper each time so the posted result can run.
        for (int i = 0; i < 100 && !typed.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The typed path is expected to store latitude with five decimals ("51.50000"), while the
        // map and search paths store six.
        assertSaved(typed, "London", "London, UK", "51.50000", "GB");
    }

    @Test
    public void leavingDetectionAsksForTheRevertIntervalFirst() {
        setPaid();
        SettingsHelper.putPreferenceString(ID, context, "locationMethod", "detect");
        SettingsHelper.putPreferenceString(ID, context, "locationButtonOpens", "favourites");
        MyPlacePickerActivity picker = start(MyPlacePickerActivity.class, fromAppMenu(MyPlacePickerActivity.class, "PlacePicker"));
        AlertDialog ask = dialog();
        // Selects the position of "hour" within Settings2.refreshIntervals in the picker's
        // spinner.
        picker.spinner.setSelection(java.util.Arrays.asList(Settings2.refreshIntervals).indexOf("hour"));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("hour", SettingsHelper.getPreference(context, ID, "detectRevertInterval", null));
        // Confirming the interval saves it, then a new dialog (the favourites list) replaces the
        // question and is showing.
        assertTrue(dialog() != ask && dialog().isShowing());
    }

    /** A geocoder that knows one town: London, wherever it is asked. */
    @Implements(Geocoder.class)
    public static class LondonGeocoder {
        /** When set, an answer waits for it (at most a few seconds). */
        static java.util.concurrent.CountDownLatch hold;

        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder as present lets the picker take its geocoding path.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) throws InterruptedException {
            // Waits for the latch to be counted down or for 5 s, whichever comes first, and
            // answers either way, because the await's result is ignored.
            if (hold != null) hold.await(5, java.util.concurrent.TimeUnit.SECONDS);
            // The requested maximum is ignored: exactly one Address comes back, at the coordinates
            // asked, so the saved coordinates follow the input.
            Address address = new Address(Locale.UK);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setLocality("London");
            address.setCountryCode("GB");
            address.setAddressLine(0, "London, UK");
            return Collections.singletonList(address);
        }
    }

    private void installPlayServices() {
        // Only the package name is set; that is all the presence check in these tests needs.
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(services);
    }

    /** The picker chose the place for the widget, queued its update, told the menu and closed. */
    private void assertSaved(Activity picker, String placeName, String longPlaceName, String latitude, String countryCode) throws Exception {
        LocationInfo place = SettingsHelper.getPlace(context, ID);
        assertEquals(placeName, place.placeName);
        assertEquals(longPlaceName, place.longPlaceName);
        assertEquals(latitude, place.latitude);
        assertEquals(countryCode, place.countryCode);
        assertEquals("choose", SettingsHelper.getPreference(context, ID, "locationMethod", null));
        // "place_change" is the trigger these pickers queue once a place is saved.
        assertTrue(triggers().contains("place_change"));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
    }

    @Test
    @Config(shadows = LondonGeocoder.class)
    public void theMapPickerReturnsTheGeocodedPlaceAtItsPosition() throws Exception {
        // There is no setPaid here, so the map picker is expected to work for a free user.
        installPlayServices();
        SettingsHelper.putPreferenceString(ID, context, "locationButtonOpens", "map");
        // The widget's stored coordinates are the position the map picker is started with.
        SettingsHelper.putPreferenceString(ID, context, "latitude", "51.5");
        SettingsHelper.putPreferenceString(ID, context, "longitude", "-0.12");

        Activity picker = start(MyPlacePickerActivity.class, fromAppMenu(MyPlacePickerActivity.class, "PlacePicker"));
        // Robolectric records the started intent instead of launching anything, so the test runs
        // that activity itself next.
        ShadowActivity.IntentForResult map = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(PlacePickerActivity.class.getName(), map.intent.getComponent().getClassName());
        Activity stub = start(PlacePickerActivity.class, map.intent);
        // The result code and intent of the map activity that was actually run are delivered back
        // to the widget's picker, which geocodes the returned position.
        shadowOf(picker).receiveResult(map.intent, shadowOf(stub).getResultCode(), shadowOf(stub).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertSaved(picker, "London", "London, UK", "51.500000", "GB");
    }

    /** Google's place-details service: it answers any request with the place the test sets. */
    @Implements(Places.class)
    public static class PlaceDetailsService {
        /**
         * The place returned for every request; each test sets it before the picker asks.
         */
        static Place details;
        /**
         * The last request seen, so a test can check which place id was fetched.
         */
        static FetchPlaceRequest request;

        @Implementation
        protected static PlacesClient createClient(Context context) {
            // A dynamic proxy treats every PlacesClient call as fetchPlace. It stores args[0] as
            // the request and returns an already completed Task, so the listener runs on the next
            // looper idle; any call whose first argument is not a FetchPlaceRequest throws
            // ClassCastException.
            return (PlacesClient) Proxy.newProxyInstance(PlacesClient.class.getClassLoader(), new Class<?>[]{PlacesClient.class}, (client, method, args) -> {
                request = (FetchPlaceRequest) args[0];
                return Tasks.forResult(FetchPlaceResponse.newInstance(details));
            });
        }
    }

    @Test
    @Config(shadows = PlaceDetailsService.class, instrumentedPackages = "com.google.android.libraries.places.api")
    public void textSearchFetchesTheChosenPlacesDetailsAndSavesThem() throws Exception {
        installPlayServices();
        Places.initializeWithNewPlacesApiEnabled(context, "test-key"); // the app's own keys are withheld
        SettingsHelper.putPreferenceString(ID, context, "locationButtonOpens", "text");
        Activity picker = start(MyPlacePickerActivity.class, fromAppMenu(MyPlacePickerActivity.class, "PlacePicker"));
        ShadowActivity.IntentForResult search = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(BasicPlaceAutocompleteActivity.class.getName(), search.intent.getComponent().getClassName());

        // The country component's short name "NO" is where the expected country code comes from.
        PlaceDetailsService.details = Place.builder().setId("oslo").setDisplayName("Oslo").setFormattedAddress("Oslo, Norway")
                .setLocation(new LatLng(59.91, 10.75)).setAddressComponents(AddressComponents.newInstance(List.of(
                        AddressComponent.builder("Norway", List.of("country", "political")).setShortName("NO").build()))).build();
        // What the autocomplete screen hands back: the chosen place's id alone.
        Intent chosen = new Intent().putExtra("places/selected_place", Place.builder().setId("oslo").build());
        // Delivers the autocomplete result to the picker as RESULT_OK; the picker then fetches
        // full details for the id through the proxied client.
        shadowOf(picker).receiveResult(search.intent, Activity.RESULT_OK, chosen);
        shadowOf(Looper.getMainLooper()).idle();

        // Confirms the details request used the id the autocomplete result carried.
        assertEquals("oslo", PlaceDetailsService.request.getPlaceId());
        assertSaved(picker, "Oslo", "Oslo, Norway", "59.910000", "NO");
    }

    @Test
    @Config(shadows = {PlaceDetailsService.class, LondonGeocoder.class}, instrumentedPackages = "com.google.android.libraries.places.api")
    public void aSearchedPlaceWithoutACountryKeepsThePickerOpenUntilGeocoded() throws Exception {
        installPlayServices();
        Places.initializeWithNewPlacesApiEnabled(context, "test-key");
        SettingsHelper.putPreferenceString(ID, context, "locationButtonOpens", "text");
        Activity picker = start(MyPlacePickerActivity.class, fromAppMenu(MyPlacePickerActivity.class, "PlacePicker"));
        ShadowActivity.IntentForResult search = shadowOf(picker).getNextStartedActivityForResult();
        // This place has no address components, hence no country, so the picker has to geocode its
        // location to get one.
        PlaceDetailsService.details = Place.builder().setId("uk").setDisplayName("London").setFormattedAddress("London, UK").setLocation(new LatLng(51.5, -0.12)).build();
        // Holds the geocoder so the test can see the picker while the lookup is still pending.
        LondonGeocoder.hold = new java.util.concurrent.CountDownLatch(1);
        try {
            shadowOf(picker).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("places/selected_place", Place.builder().setId("uk").build()));
            shadowOf(Looper.getMainLooper()).idle();
            // While geocoding is blocked, the picker must still be open.
            assertFalse(picker.isFinishing());
        } finally {
            // Released in finally so a failed assert leaves no thread blocked for 5 s, and reset
            // so later tests are not held.
            LondonGeocoder.hold.countDown();
            LondonGeocoder.hold = null;
        }
        for (int i = 0; i < 100 && !picker.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSaved(picker, "London", "London, UK", "51.500000", "GB");
    }

    @Test
    public void theChosenDateIsSavedAndTheTimeMachineApplied() throws Exception {
        setPaid();
        AppCompatActivity picker = start(MyDatePickerActivity.class, new Intent(context, MyDatePickerActivity.class)
                .setAction("TimeMachine").putExtra("appWidgetId", ID).putExtra("fromWidgetClick", true));
        // The positive button of the first dialog leads on to the MaterialDatePicker fragment
        // tagged "datePicker".
        click(DialogInterface.BUTTON_POSITIVE);

        MaterialDatePicker<?> datePicker = (MaterialDatePicker<?>) picker.getSupportFragmentManager().findFragmentByTag("datePicker");
        Dialog shown = datePicker.requireDialog();
        // Confirms whatever date the picker selects by default.
        shown.findViewById(com.google.android.material.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The saved date is formatDate applied to the picker's selection, a Long.
        assertEquals(MyDatePickerActivity.formatDate((Long) datePicker.getSelection()), SettingsHelper.getPreference(context, ID, "timeMachineDate", null));
        // The test never sets "timeMachineRevertInterval", so "hour" is the value the flow stores
        // when only the positive buttons are clicked.
        assertEquals("hour", SettingsHelper.getPreference(context, ID, "timeMachineRevertInterval", null));
        assertEquals("true", SettingsHelper.getPreference(context, ID, "dateChangeActive", null));
        assertTrue(triggers().containsAll(List.of("date_picker", "date_revert")));
        assertTrue(picker.isFinishing());
    }

    private Activity overlayScreen() {
        // No action is set, only the widget id.
        return start(MyOverlayPermissionActivity.class, new Intent(context, MyOverlayPermissionActivity.class).putExtra("appWidgetId", ID));
    }

    private String denials() {
        // The deny count is kept under Integer.MAX_VALUE; the resource default applies when
        // nothing is stored.
        return SettingsHelper.getStringPreference(context, Integer.MAX_VALUE, "overlayPermissionDenyCount", R.string.default_overlayPermissionDenyCount);
    }

    @Test
    public void allowingTheOverlayOpensTheSystemScreenAndRechecksOnReturn() {
        Activity screen = overlayScreen();
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());

        // Permission is granted while the system screen is open. The picker ignores the
        // RESULT_CANCELED code and checks the permission again, so there is no denial and it
        // finishes.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", denials());
        assertTrue(screen.isFinishing());

        // The second round comes back without permission, so the count rises from "0" to "1".
        ShadowSettings.setCanDrawOverlays(false);
        Activity again = overlayScreen();
        click(DialogInterface.BUTTON_POSITIVE);
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", denials());
    }

    @Test
    public void denyingTheOverlayRecordsTheDenialAndCloses() {
        Activity screen = overlayScreen();
        // The negative button counts a denial at once, shows the declined toast and closes, with
        // no system screen.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1", denials());
        assertEquals("1", SettingsHelper.getPreference(context, 2147483644, "overlayPermissionDenyCount", null));
        assertEquals(context.getString(R.string.permission_declined), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
