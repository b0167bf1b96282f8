/*
 * Exercises the actions of ConfigureActivity's sections by clicking their views under Robolectric,
 * against the HTTP server that WidgetTest starts once for the class. Tests open a section with
 * open, which launches the activity for APP on first use, and click with click or clickDialog,
 * both of which idle the main looper afterwards. Results are read from the settings returned by
 * work, from started intents, the clipboard, the latest snackbar, or the server's own replies
 * fetched with get. Background requests are polled with ConfigureTest.await. GeocoderShadow
 * answers every platform geocoder lookup with the static list a test assigns.
 */
package com.evvaro.meteogram;

import static com.evvaro.meteogram.ConfigureTest.await;
import static com.evvaro.meteogram.ConfigureTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.android.billingclient.api.BillingResult;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/** The configure screen's actions, each started from its button against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConfigureActionsTest.GeocoderShadow.class)
public class ConfigureActionsTest {
    /**
     * The widget id used by launch; tests that build the activity directly use widget id 7
     * instead.
     */
    static final int APP = Integer.MAX_VALUE;
    /**
     * Used to read a key straight from preferences with a null default, so that null proves the
     * key was never written.
     */
    static final int WORK = 2147483644;
    /**
     * Copied from WidgetTest once, in startServer, so setUp and the tests can build URLs.
     */
    static String serverUrl;
    final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Set by launch or by a test's direct build; open reuses it instead of launching again.
     */
    ConfigureActivity activity;

    /** The platform Geocoder, answering every lookup with the addresses a test gives it. */
    @Implements(Geocoder.class)
    public static class GeocoderShadow {
        /**
         * Static and never reset by setUp, so the list one test assigns stays in place for later
         * tests until another test replaces it; it starts empty.
         */
        static List<Address> answer = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return answer;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return answer;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is owned by WidgetTest; starting it once per class means every test here
        // talks to the same server instance.
        WidgetTest.startServer();
        serverUrl = WidgetTest.serverUrl;
    }

    @AfterClass
    public static void stopServer() {
        WidgetTest.stopServer();
    }

    @Before
    public void setUp() {
        // WorkManager is initialised for the test context before any screen is built.
        WidgetTest.initWorkManager(context);
        // Points every request at the class's server; "choose" is the manual location method that
        // the detect test switches away from and back to.
        SettingsHelper.setWidgetString(context, "serverUrl", serverUrl);
        SettingsHelper.setWidgetString(context, "locationMethod", "choose");
        // Runs before every test because the snackbar queue outlives each activity.
        clearSnackbars();
    }

    /**
     * Material keeps the snackbar on screen in a process-wide manager: one that an earlier test's
     * screen left showing would make this test's snackbar wait in line behind it.
     */
    static void clearSnackbars() {
        try {
            // The manager and its fields are reached through reflection because the test cannot
            // call them directly; if one is missing, the test fails through the AssertionError
            // below.
            Class<?> manager = Class.forName("com.google.android.material.snackbar.SnackbarManager");
            java.lang.reflect.Method getInstance = manager.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            Object instance = getInstance.invoke(null);
            // Clearing both the shown and the queued record lets this test's first snackbar appear
            // at once.
            for (String name : new String[] {"currentSnackbar", "nextSnackbar"}) {
                java.lang.reflect.Field field = manager.getDeclaredField(name);
                field.setAccessible(true);
                field.set(instance, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Paid, as the billing stand-in never reports it: only tests set it. */
    void setPaid() {
        SettingsHelper.setWidgetString(context, "premium", "true");
    }

    void signIn(String account) {
        SettingsHelper.setWidgetString(context, "accountName", account);
    }

    ConfigureActivity launch() {
        activity = Robolectric.buildActivity(ConfigureActivity.class, new Intent().putExtra("appWidgetId", APP)).setup().get();
        idle();
        return activity;
    }

    /** Opens a section as its row's title does and returns its view. */
    View open(String section) {
        // Launching lazily lets a test call setPaid or signIn before the screen first reads those
        // settings.
        if (activity == null) launch();
        activity.selectSection(section);
        idle();
        // The section's fragment sits in sectionSelectLayout, and its view is the root that later
        // findViewById calls search.
        return activity.getSupportFragmentManager().findFragmentById(R.id.sectionSelectLayout).getView();
    }

    String work(String key) {
        // Reads through SettingsHelper.getDefaultString; the tests compare these values after
        // imports, loads and location changes.
        return SettingsHelper.getDefaultString(context, key);
    }

    static String snackbar(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Returns null when no snackbar is showing, so comparing it with an expected message fails
        // the assertion instead of throwing.
        return text == null ? null : text.getText().toString();
    }

    static String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(WidgetTest.serverUrl + path).openConnection();
        // Codes of 400 and above are read from the error stream because getInputStream throws for
        // them; the \A delimiter makes next return the whole body in one piece, and an empty body
        // makes next throw.
        try (Scanner in = new Scanner(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    static void click(View root, int id) {
        // performClick returns true only when the view has a click listener, so the assertion also
        // proves that the button is wired up.
        assertTrue(root.findViewById(id).performClick());
        idle();
    }

    static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    // ---- files ----

    @Test
    public void exportWritesChangedSettingsToTheAppFolder() throws Exception {
        launch();
        // "true" sends the export straight into the app's external files folder; the next test
        // leaves it unset and gets the document picker instead.
        SettingsHelper.putGlobalString(context, "fileDefaultStorageLocation", "true");
        SettingsHelper.putGlobalString(context, "updateInterval", "2 hours");
        View root = open("fileSettings");
        ((EditText) root.findViewById(R.id.file_settings_name)).setText("mine");
        click(root, R.id.file_exports_dir);
        // The file name is the name field's text plus ".json".
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(context.getExternalFilesDir(null), "mine.json").toPath()), StandardCharsets.UTF_8));
        assertEquals("1913", saved.getString("appVersionCode"));
        assertEquals("true", saved.getString("hierarchical"));
        assertEquals("2 hours", saved.getString("updateInterval"));
        // Only changed values are exported: the interval appears, while timeRangeHours, left at
        // its default, does not.
        assertFalse("unchanged values stay out", saved.has("timeRangeHours"));
    }

    @Test
    public void exportThroughTheDocumentPickerWritesTheChosenDocument() throws Exception {
        View root = open("fileSettings");
        SettingsHelper.putGlobalString(context, "updateInterval", "2 hours");
        click(root, R.id.file_exports_dir);
        // Without the folder setting, the export asks for a document through
        // ACTION_CREATE_DOCUMENT, and the shadow resolver captures what is written to the returned
        // URI.
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        Uri target = Uri.parse("content://documents/picked.json");
        java.io.ByteArrayOutputStream written = new java.io.ByteArrayOutputStream();
        shadowOf(context.getContentResolver()).registerOutputStream(target, written);
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(target));
        idle();
        assertEquals("2 hours", new JSONObject(written.toString("UTF-8")).getString("updateInterval"));
    }

    @Test
    public void importThroughTheFilePickerAppliesTheFileWithItsMigrations() throws Exception {
        // Import is a paid feature, so the paid flag is set before the screen launches.
        setPaid();
        launch();
        SettingsHelper.putGlobalString(context, "fileDefaultStorageLocation", "true");
        File folder = context.getExternalFilesDir(null);
        try (FileWriter out = new FileWriter(new File(folder, "old.json"))) {
            // The older version code makes the import run its migrations: the test expects 30
            // minutes instead of 5, a waveHeightProvider added, headerInteger "true", the provider
            // replaced by met.no, and the file's accountName left out.
            out.write("{\"appVersionCode\":\"1565\",\"updateInterval\":\"5 minutes\",\"accountName\":\"x@y.z\",\"dataLabelsInteger\":\"true\",\"provider\":\"darksky.net\"}");
        }
        // A non-JSON file in the same folder checks that the picker lists only .json files.
        new File(folder, "notes.txt").createNewFile();
        View root = open("fileSettings");
        click(root, R.id.file_flush_folder);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The stand-in picker lists the .json file only and returns the tapped one.
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        // The parent folder comes first in the list, so position 1 is old.json.
        assertEquals(Arrays.asList(folder.getParentFile(), new File(folder, "old.json")), picker.files);
        picker.listView.performItemClick(null, 1, 1);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        assertEquals("30 minutes", work("updateInterval"));
        assertEquals("noaa.gov", work("waveHeightProvider"));
        assertEquals("true", work("headerInteger"));
        assertEquals("met.no", work("provider"));
        // An account name from a file is never applied.
        assertFalse("x@y.z".equals(SettingsHelper.getWidgetString(context, "accountName")));
        assertEquals(context.getString(R.string.info_settings_imported), snackbar(activity));
    }

    @Test
    public void importIsForPaidUsersAndACurrentFileRunsNoMigration() throws Exception {
        View root = open("fileSettings");
        click(root, R.id.file_flush_folder);
        // Unpaid, the import button starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        setPaid();
        click(root, R.id.file_flush_folder);
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        Uri picked = Uri.parse("content://documents/new.json");
        // This version code needs no migration: timeRangeHours arrives as written, and
        // waveHeightProvider, which a migration would add, stays unset.
        shadowOf(context.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(
                "{\"appVersionCode\":\"1913\",\"timeRangeHours\":[0,72]}".getBytes(StandardCharsets.UTF_8)));
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        assertEquals("[0,72]", work("timeRangeHours"));
        assertNull(SettingsHelper.getPreference(context, WORK, "waveHeightProvider", null));
    }

    @Test
    public void shareSendsTheSettingsAsText() throws Exception {
        View root = open("fileSettings");
        SettingsHelper.putGlobalString(context, "updateInterval", "2 hours");
        ((EditText) root.findViewById(R.id.file_settings_name)).setText("shared");
        // The view with id file_clear_name is the share button; the started intent is a chooser
        // that wraps the send intent in EXTRA_INTENT.
        click(root, R.id.file_clear_name);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("shared.json", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("2 hours", new JSONObject(send.getStringExtra(Intent.EXTRA_TEXT)).getString("updateInterval"));
    }

    @Test
    public void copyAndPasteThroughTheClipboardPasteBeingPaid() throws Exception {
        View root = open("fileSettings");
        SettingsHelper.putGlobalString(context, "updateInterval", "2 hours");
        // file_long_toast copies the settings to the clipboard; file_short_toast pastes from it.
        click(root, R.id.file_long_toast);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("2 hours", new JSONObject(clipboard.getPrimaryClip().getItemAt(0).getText().toString()).getString("updateInterval"));
        // Text copied from another app may come styled, not as a String.
        clipboard.setPrimaryClip(ClipData.newPlainText("x", new android.text.SpannableString("{\"updateInterval\":\"3 hours\"}")));
        // An unpaid paste is refused with the paid-feature message, and the interval keeps "2
        // hours".
        click(root, R.id.file_short_toast);
        assertEquals("2 hours", work("updateInterval"));
        assertEquals(context.getString(R.string.settings_profile_paid_feature_message), snackbar(activity));
        setPaid();
        click(root, R.id.file_short_toast);
        assertEquals("3 hours", work("updateInterval"));
    }

    @Test
    public void loadFromUrlImportsWhatTheServerSends() throws Exception {
        setPaid();
        View root = open("fileSettings");
        // The expected value is taken from the server's own copy of the option set rather than
        // written into the test.
        String json = get("/app/option-sets/a.json");
        ((EditText) root.findViewById(R.id.jsonURLEditText)).setText(serverUrl + "/app/option-sets/a.json");
        click(root, R.id.file_insert_token);
        String expected = new JSONObject(json).getString("timeRangeHours");
        // Loading runs in the background, so the value is polled.
        await(() -> expected.equals(work("timeRangeHours")));
        ((EditText) root.findViewById(R.id.jsonURLEditText)).setText(serverUrl + "/nothing-here");
        // A path with nothing on the server ends in the server-request error snackbar.
        click(root, R.id.file_insert_token);
        await(() -> context.getString(R.string.error_server_request).equals(snackbar(activity)));
    }

    // ---- server backup and account ----

    @Test
    public void backupSavesListsLoadsAndDeletesASlot() throws Exception {
        setPaid();
        signIn("me@example.org");
        // The account id derived from the signed-in name; the test pins its value and uses it in
        // server paths.
        String account = MeteogramUtils.getAccountId(context, 256);
        assertEquals("855c94f3498940b241d6b5e78bb6f9293b941953b2799f8b925bd25180571d77", account);
        View root = open("backupSettings");
        SettingsHelper.putGlobalString(context, "updateInterval", "2 hours");
        // The inner Spinner of the CompoundSpinner; selecting index 3 stores serverSlot "3".
        Spinner slots = ((CompoundSpinner) root.findViewById(R.id.tileSpinner)).spinner;
        slots.setSelection(3);
        idle();
        assertEquals("3", work("serverSlot"));
        // Signed in, the section shows the logout container rather than the login one.
        assertEquals(View.VISIBLE, root.findViewById(R.id.logoutContainer).getVisibility());
        ((CompoundEditText) root.findViewById(R.id.widget_number)).setText("Phone");
        click(root, R.id.filterNone);
        // Saving asks for consent in a dialog; confirming it records saveToServerConsent "true"
        // and sends the settings.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // get0 turns request failures into an empty string, so await keeps polling instead of
        // throwing.
        await(() -> get0("/getSlotInfo/" + account).contains("\"tag_3\":\"Phone\""));
        await(() -> context.getString(R.string.info_saved_to_server).equals(snackbar(activity)));
        assertEquals("true", SettingsHelper.getPreference(context, APP, "saveToServerConsent", null));

        SettingsHelper.putGlobalString(context, "updateInterval", "6 hours");
        // Loading the slot back replaces the local "6 hours" with the saved "2 hours".
        click(root, R.id.signInBackgroundButton);
        await(() -> "2 hours".equals(work("updateInterval")));

        // Choosing a slot shows the name saved in it.
        slots.setSelection(0);
        idle();
        slots.setSelection(3);
        idle();
        assertEquals("Phone", ((CompoundEditText) root.findViewById(R.id.widget_number)).getText());
        // filterAll deletes the slot after confirmation, leaving tag_3 null, so the next load ends
        // in the server-request error.
        click(root, R.id.filterAll);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> get0("/getSlotInfo/" + account).contains("\"tag_3\":null"));
        click(root, R.id.signInBackgroundButton);
        await(() -> context.getString(R.string.error_server_request).equals(snackbar(activity)));
    }

    /**
     * Exists for lambdas, which cannot throw checked exceptions; any failure reads as "".
     */
    static String get0(String path) {
        try {
            return get(path);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void backupNeedsAnAccountAndAPaidUser() throws Exception {
        View root = open("backupSettings");
        // Unpaid and signed out: the login container is visible, and loading answers with
        // notWhileDemo.
        assertEquals(View.VISIBLE, root.findViewById(R.id.loginContainer).getVisibility());
        click(root, R.id.signInBackgroundButton);
        assertEquals(context.getString(R.string.notWhileDemo), snackbar(activity));
        setPaid();
        click(root, R.id.filterNone);
        // No account: the account chooser is offered instead (no Play services here: a message).
        // That message waits in Material's queue until the snackbars before it are gone.
        await(() -> context.getString(R.string.google_play_services_unavailable).equals(snackbar(activity)));
    }

    @Test
    public void accountIsPickedAndCleared() {
        // A package with this name is installed so that, unlike in the previous test, the add
        // button starts an account chooser intent.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(gms);
        View root = open("backupSettings");
        click(root, R.id.addTileButton);
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The chooser's result carries the picked account name.
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "you@example.org"));
        idle();
        assertEquals("you@example.org", SettingsHelper.getWidgetString(context, "accountName"));
        assertTrue(MeteogramUtils.hasValidAccount(context));
        // Reopening the section rebuilds it for the signed-in state, where the remove button
        // clears the account and sets tokenSystem to "false".
        root = open("backupSettings");
        click(root, R.id.remove);
        assertFalse(MeteogramUtils.hasAccount(context));
        assertEquals("false", SettingsHelper.getWidgetString(context, "tokenSystem"));
    }

    @Test
    public void apiKeyIsFetchedShownCopiedAndRenewed() throws Exception {
        signIn("me@example.org");
        String account = MeteogramUtils.getAccountId(context, 256);
        // The key the server reports for this account; opening the apiKey section is expected to
        // fetch and store that same key.
        String served = new JSONObject(get("/getApiKey/" + account)).getString("apiKey");
        View root = open("apiKey");
        await(() -> served.equals(SettingsHelper.getWidgetString(context, "apiKey")));
        TextView shown = ConfigureActivity.asTextView(root.findViewById(R.id.apiKey));
        await(() -> served.equals(shown.getText().toString()));
        // Clicking the shown key copies it to the clipboard.
        assertTrue(shown.performClick());
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(served, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        androidx.recyclerview.widget.RecyclerView rows = root.findViewById(R.id.settings_list);
        // The clear button sits in the list's last row, so the list is scrolled there and idled to
        // bind that row before the click.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        idle();
        click(root, R.id.clear_button);
        await(() -> !served.equals(SettingsHelper.getWidgetString(context, "apiKey")));
        // After renewal, the stored key differs from the old one and matches what the server now
        // reports.
        assertEquals(SettingsHelper.getWidgetString(context, "apiKey"), new JSONObject(get("/getApiKey/" + account)).getString("apiKey"));
    }

    // ---- server info ----

    @Test
    public void configAndAppInfoComeFromTheServer() throws Exception {
        launch();
        // The activity fetches the option-set names at launch; the server's list is expected to
        // hold 8.
        await(() -> activity.optionSetNames != null && activity.optionSetNames.length == 8);
        View root = open("appInfo");
        assertEquals("5.3.10", ((TextView) root.findViewById(R.id.app_info_version)).getText().toString());
        await(() -> ((TextView) root.findViewById(R.id.app_info_whats_new)).getText().toString().startsWith("Version 5.3.10 (free)"));
        assertTrue(((TextView) root.findViewById(R.id.app_info_service_status)).getText().toString().contains("Stand-in server"));
    }

    @Test
    public void optionSetImagesShowAndATappedSetIsLoaded() throws Exception {
        launch();
        await(() -> activity.optionSetNames != null);
        View root = open("optionSets");
        // The third name matches option_set_container_2, since both count from 0.
        String name = activity.optionSetNames[2];
        String expected = new JSONObject(get("/app/option-sets/" + name + ".json")).getString("timeRangeHours");
        click(root, R.id.option_set_container_2);
        await(() -> expected.equals(work("timeRangeHours")));
        // openOptionSetCount counts the option sets that have been opened.
        assertEquals("1", SettingsHelper.getWidgetString(context, "openOptionSetCount"));
    }

    @Test
    public void dataCreditsAreQueriedFromTheServer() throws Exception {
        signIn("me@example.org");
        BillingManager billing = launch().livePreviewController;
        // The store's answer to consuming a bought credits pack starts the query.
        billing.pendingProducts.put("token", "5000_credits");
        // Response code 0 is OK; the token maps to the 5000_credits product in pendingProducts,
        // after which credits is expected to read "5000".
        new BillingResponseListener(billing).onConsumeResponse(BillingResult.newBuilder().setResponseCode(0).build(), "token");
        await(() -> "5000".equals(SettingsHelper.getWidgetString(context, "credits")));
    }

    // ---- location ----

    @Test
    public void aTypedPlaceIsGeocodedAndAddedToFavourites() throws Exception {
        Address address = new Address(Locale.UK);
        address.setLatitude(51.5074);
        address.setLongitude(-0.1278);
        address.setLocality("London");
        address.setCountryCode("GB");
        address.setAddressLine(0, "London, UK");
        // The answer is assigned before the search so that the lookup returns London.
        GeocoderShadow.answer = Collections.singletonList(address);
        View root = open("location");
        ((EditText) root.findViewById(R.id.place_name_edit_text)).setText(" London ");
        click(root, R.id.search);
        await(() -> "London".equals(work("placeName")));
        assertTrue(work("latitude").startsWith("51.50"));
        assertEquals("GB", work("countryCode"));

        setPaid();
        root = open("location");
        ((android.widget.CheckBox) root.findViewById(R.id.chargingOnly)).setChecked(true);
        idle();
        assertTrue(SettingsHelper.getWidgetString(context, "favouriteLocations").contains("London"));
        SettingsHelper.putGlobalString(context, "placeName", "elsewhere");
        // With the place changed, the reset button offers favourites in a list dialog, and
        // choosing item 0 restores London.
        click(root, R.id.reset);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("London", work("placeName"));
        root = open("location");
        ((android.widget.CheckBox) root.findViewById(R.id.chargingOnly)).setChecked(false);
        idle();
        assertFalse(SettingsHelper.getWidgetString(context, "favouriteLocations").contains("London"));
    }

    @Test
    public void detectAsksForPermissionThenUsesTheDevicePosition() throws Exception {
        View root = open("location");
        click(root, R.id.radio_button_detect);
        assertEquals("detect", work("locationMethod"));
        // The first switch to detect requests location permission after a delay, so the looper
        // runs for a second before the request is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(List.of(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        Application app = (Application) context;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Address address = new Address(Locale.UK);
        address.setLocality("Helsinki");
        address.setCountryCode("FI");
        address.setLatitude(60.17);
        address.setLongitude(24.94);
        GeocoderShadow.answer = Collections.singletonList(address);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(60.1699);
        here.setLongitude(24.9384);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // With permission granted and a GPS fix simulated, a second click detects the position.
        click(root, R.id.radio_button_detect);
        // Latitude is stored with five decimals: 60.1699 becomes "60.16990".
        await(() -> "60.16990".equals(work("latitude")));
        assertEquals("FI", work("countryCode"));
        // Back to manual: the place chosen before detecting comes back.
        click(root, R.id.radio_button_manual);
        assertEquals("choose", work("locationMethod"));
        // Switching back restores the manual place, here still the default latitude.
        assertEquals(context.getString(R.string.default_latitude), work("latitude"));
    }

    @Test
    public void aFreeUsersFavouriteTickShowsThePaidVersionMessage() {
        View root = open("location");
        ((android.widget.CheckBox) root.findViewById(R.id.chargingOnly)).setChecked(true);
        idle();
        // Unpaid, the favourite tick shows this message instead of saving.
        assertEquals(context.getString(R.string.msg_no_contributor_mode), snackbar(activity));
    }

    @Test
    public void aWidgetsFavouritesDialogListsThePlacesSavedFromTheApp() {
        setPaid();
        // Favourites are a JSON object keyed by "latitude,longitude"; the ones written here are
        // listed in widget 7's dialog.
        SettingsHelper.setWidgetString(context, "favouriteLocations", "{\"59.91,10.75\":{\"placeName\":\"Oslo\",\"latitude\":\"59.91\",\"longitude\":\"10.75\"}}");
        activity = Robolectric.buildActivity(ConfigureActivity.class, new Intent().putExtra("appWidgetId", 7)).setup().get();
        click(open("location"), R.id.reset);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Oslo", dialog.getListView().getAdapter().getItem(0).toString());
    }

    @Test
    public void anExportWithThePlaceHoldsItAndReimportsIt() throws Exception {
        setPaid();
        launch();
        SettingsHelper.putGlobalString(context, "fileDefaultStorageLocation", "true");
        SettingsHelper.putGlobalString(context, "placeName", "Oslo");
        SettingsHelper.putGlobalString(context, "latitude", "59.91");
        View root = open("fileSettings");
        ((EditText) root.findViewById(R.id.file_settings_name)).setText("placed");
        click(root, R.id.file_exports_dir);
        // The exported file holds placeName, and importing it later restores both the place and
        // its latitude.
        File file = new File(context.getExternalFilesDir(null), "placed.json");
        assertEquals("Oslo", new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getString("placeName"));
        SettingsHelper.putGlobalString(context, "placeName", "elsewhere");
        SettingsHelper.putGlobalString(context, "latitude", "1.0");
        activity.importFromReader(new java.io.FileReader(file));
        assertEquals("Oslo", work("placeName"));
        assertEquals("59.91", work("latitude"));
    }

    @Test
    public void aPermissionRefusedForGoodShowsOneMessage() {
        SettingsHelper.setWidgetString(context, "locationMethod", "detect");
        // The permission's first-time flag is set to "false"; with detect as the method, the
        // launch is expected to end in the permanently-denied message.
        SettingsHelper.setWidgetString(context, "firstTime_" + Manifest.permission.ACCESS_FINE_LOCATION, "false");
        activity = Robolectric.buildActivity(ConfigureActivity.class, new Intent().putExtra("appWidgetId", 7)).setup().get();
        String denied = context.getString(R.string.location_permission_permanently_denied);
        // An identity set counts distinct snackbar views; 30 polls of 200 ms cover six seconds,
        // and exactly one view may show the message, so a repeated snackbar fails the test.
        java.util.Set<View> shown = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            if (text != null && denied.equals(text.getText().toString())) shown.add(text);
        }
        assertEquals(1, shown.size());
    }

    // ---- support, links and maintenance ----

    @Test
    public void supportMailAttachesDiagnosticsThroughTheFileProvider() {
        View root = open("support");
        // The mail carries five attachments served by the widget file authority, and its mailto
        // selector makes the send resolve to mail apps.
        click(root, R.id.backupButton);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(5, files.size());
        assertEquals(SettingsHelper.getWidgetFileAuthority(context), files.get(0).getAuthority());
        assertEquals("mailto", mail.getSelector().getData().getScheme());
    }

    @Test
    public void helpAndCommunityLinksOpenTheBrowser() {
        View root = open("support");
        click(root, R.id.subredditLink);
        assertEquals("https://www.reddit.com/r/ExampleCommunity", shadowOf(activity).getNextStartedActivity().getDataString());
        root = open("defaultSettings");
        click(root, R.id.help);
        // Each section's help link ends in /help/ followed by the section's name.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/help/defaultSettings"));
    }

    @Test
    public void oemNoticeHidesAndDebugButtonsShowWorkAndDiagnostics() {
        // With this manufacturer, the screen shows the top info block; stop_refresh hides that
        // notice by writing showAutoStartSetting "false".
        ShadowBuild.setManufacturer("xiaomi");
        activity = Robolectric.buildActivity(ConfigureActivity.class, new Intent().putExtra("appWidgetId", 7)).setup().get();
        idle();
        View screen = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.top_info_block).getVisibility());
        click(screen, R.id.stop_refresh);
        assertEquals("false", SettingsHelper.getWidgetString(context, "showAutoStartSetting"));
        click(screen, R.id.load_file);
        // The load_file button shows the widget's scheduled work, which here is "no work";
        // save_file shows diagnostics that start with the widget id.
        assertEquals("no work", snackbar(activity).trim());
        click(screen, R.id.save_file);
        assertTrue(snackbar(activity).startsWith("widgetId: 7"));
    }

    @Test
    public void myDefaultsAreSavedAndRestoredByPaidUsers() {
        setPaid();
        View root = open("defaultSettings");
        SettingsHelper.putGlobalString(context, "updateInterval", "2 hours");
        // expand saves the current settings as the user's defaults, and collapse restores them,
        // bringing back "2 hours" over "6 hours".
        click(root, R.id.expand);
        SettingsHelper.putGlobalString(context, "updateInterval", "6 hours");
        click(root, R.id.collapse);
        assertEquals("2 hours", work("updateInterval"));
    }

    @Test
    public void appInfoButtonsClearCachesResetDataUsageAndOpenAppDetails() throws Exception {
        File cached = new File(context.getCacheDir(), "chart.png");
        cached.createNewFile();
        // A value the reset is expected to overwrite.
        SettingsHelper.setWidgetString(context, "referenceRxBytes", "-5");
        View root = open("appInfo");
        // Clearing removes files from the cache folder and confirms with a snackbar.
        click(root, R.id.clear_caches_button);
        assertFalse(cached.exists());
        assertEquals(context.getString(R.string.caches_cleared), snackbar(activity));
        click(root, R.id.reset_data_usage_button);
        assertFalse("-5".equals(SettingsHelper.getWidgetString(context, "referenceRxBytes")));
        // Opens the system details screen for this app's package.
        click(root, R.id.app_details_button);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + context.getPackageName(), details.getDataString());
    }
}
