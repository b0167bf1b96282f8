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
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The place, provider, date and overlay-permission screens, each started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    private static final int ID = 7;
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        WidgetTest.initWorkManager(context);
        WidgetTest.addWidget(context, ID, true);
        Robolectric.setupContentProvider(AppWidgetFileProvider.class);
    }

    /** Paid, as the billing stand-in never reports it: only tests set it. */
    private void setPaid() {
        SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context, "premium", "true");
    }

    /** The intent of the main screen's menu (Meteogram.handleMenuSelection). */
    private Intent fromAppMenu(Class<?> screen, String action) {
        return new Intent(context, screen).setAction(action).putExtra("appWidgetId", ID)
                .putExtra("isAppFromWidget", true).putExtra("fromAppMenu", true);
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickItem(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> triggers() throws Exception {
        List<String> triggers = new ArrayList<>();
        for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosByTag("widget:" + ID).get()) {
            for (String tag : info.getTags()) if (tag.startsWith("trigger:")) triggers.add(tag.substring(8));
        }
        return triggers;
    }

    @Test
    public void providerPickerListsTheEnabledProvidersAndSavesTheOneClicked() throws Exception {
        setPaid();
        SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context, "disableProviders", "[\"met.no\"]");
        Activity picker = start(MyProviderPickerActivity.class, fromAppMenu(MyProviderPickerActivity.class, "ProviderPicker"));
        AlertDialog dialog = dialog();
        String shown = dialog.getListView().getAdapter().getItem(0).toString();
        assertFalse(shown.contains("met.no"));
        clickItem(dialog, 0);
        assertEquals(Settings2.forecastProviders[1], SettingsHelper.getPreference(context, ID, "provider", null));
        assertEquals(shown, MeteogramUtils.getLocalizedName(context, Settings2.forecastProviders[1]));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        assertTrue(triggers().contains("provider_picker"));
    }

    @Test
    public void aFreeUserGetsTheCodesMessageAndNoPicker() {
        Activity provider = start(MyProviderPickerActivity.class, fromAppMenu(MyProviderPickerActivity.class, "ProviderPicker"));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(provider.isFinishing());

        Activity date = start(MyDatePickerActivity.class, new Intent(context, MyDatePickerActivity.class)
                .setAction("TimeMachine").putExtra("appWidgetId", ID).putExtra("fromWidgetClick", true));
        assertEquals(context.getString(R.string.app_restore_entitlements), ShadowToast.getTextOfLatestToast());
        assertTrue(date.isFinishing());

        SettingsHelper.putPreferenceString(ID, context, "locationButtonOpens", "favourites");
        start(MyPlacePickerActivity.class, fromAppMenu(MyPlacePickerActivity.class, "PlacePicker"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFavouritePlaceIsSavedWithItsRevertWork() throws Exception {
        setPaid();
        SettingsHelper.putPreferenceString(ID, context, "locationButtonOpens", "favourites");
        SettingsHelper.putPreferenceString(ID, context, "detectRevertInterval", "hour");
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
        assertEquals("choose", SettingsHelper.getPreference(context, ID, "locationMethod", null));
        assertEquals("true", SettingsHelper.getPreference(context, ID, "placeChangeActive", null));
        assertTrue(triggers().containsAll(List.of("place_revert", "place_picker")));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void leavingDetectionAsksForTheRevertIntervalFirst() {
        setPaid();
        SettingsHelper.putPreferenceString(ID, context, "locationMethod", "detect");
        SettingsHelper.putPreferenceString(ID, context, "locationButtonOpens", "favourites");
        MyPlacePickerActivity picker = start(MyPlacePickerActivity.class, fromAppMenu(MyPlacePickerActivity.class, "PlacePicker"));
        AlertDialog ask = dialog();
        picker.spinner.setSelection(java.util.Arrays.asList(Settings2.refreshIntervals).indexOf("hour"));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("hour", SettingsHelper.getPreference(context, ID, "detectRevertInterval", null));
        assertTrue(dialog() != ask && dialog().isShowing());
    }

    /** A geocoder that knows one town: London, wherever it is asked. */
    @Implements(Geocoder.class)
    public static class LondonGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.UK);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setLocality("London");
            address.setCountryCode("GB");
            address.setAddressLine(0, "London, UK");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = LondonGeocoder.class)
    public void theMapPickerReturnsTheGeocodedPlaceAtItsPosition() throws Exception {
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(services);
        SettingsHelper.putPreferenceString(ID, context, "locationButtonOpens", "map");
        SettingsHelper.putPreferenceString(ID, context, "latitude", "51.5");
        SettingsHelper.putPreferenceString(ID, context, "longitude", "-0.12");

        Activity picker = start(MyPlacePickerActivity.class, fromAppMenu(MyPlacePickerActivity.class, "PlacePicker"));
        ShadowActivity.IntentForResult map = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(PlacePickerActivity.class.getName(), map.intent.getComponent().getClassName());
        Activity stub = start(PlacePickerActivity.class, map.intent);
        shadowOf(picker).receiveResult(map.intent, shadowOf(stub).getResultCode(), shadowOf(stub).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        LocationInfo place = SettingsHelper.getPlace(context, ID);
        assertEquals("London", place.placeName);
        assertEquals("London, UK", place.longPlaceName);
        assertEquals("51.500000", place.latitude);
        assertEquals("GB", place.countryCode);
        assertTrue(triggers().contains("place_change"));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void theChosenDateIsSavedAndTheTimeMachineApplied() throws Exception {
        setPaid();
        AppCompatActivity picker = start(MyDatePickerActivity.class, new Intent(context, MyDatePickerActivity.class)
                .setAction("TimeMachine").putExtra("appWidgetId", ID).putExtra("fromWidgetClick", true));
        click(DialogInterface.BUTTON_POSITIVE);

        MaterialDatePicker<?> datePicker = (MaterialDatePicker<?>) picker.getSupportFragmentManager().findFragmentByTag("datePicker");
        Dialog shown = datePicker.requireDialog();
        shown.findViewById(com.google.android.material.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MyDatePickerActivity.formatDate((Long) datePicker.getSelection()), SettingsHelper.getPreference(context, ID, "timeMachineDate", null));
        assertEquals("hour", SettingsHelper.getPreference(context, ID, "timeMachineRevertInterval", null));
        assertEquals("true", SettingsHelper.getPreference(context, ID, "dateChangeActive", null));
        assertTrue(triggers().containsAll(List.of("date_picker", "date_revert")));
        assertTrue(picker.isFinishing());
    }

    private Activity overlayScreen() {
        return start(MyOverlayPermissionActivity.class, new Intent(context, MyOverlayPermissionActivity.class).putExtra("appWidgetId", ID));
    }

    private String denials() {
        return SettingsHelper.getStringPreference(context, Integer.MAX_VALUE, "overlayPermissionDenyCount", R.string.default_overlayPermissionDenyCount);
    }

    @Test
    public void allowingTheOverlayOpensTheSystemScreenAndRechecksOnReturn() {
        Activity screen = overlayScreen();
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", denials());
        assertTrue(screen.isFinishing());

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
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1", denials());
        assertEquals("1", SettingsHelper.getPreference(context, 2147483644, "overlayPermissionDenyCount", null));
        assertEquals(context.getString(R.string.permission_declined), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
