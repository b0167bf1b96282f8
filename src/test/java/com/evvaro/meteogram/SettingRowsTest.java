/*
 * Opens ConfigureActivity on one section for widget 7, waits for its SettingsFragment, then works
 * each kind of setting row (switch, spinner, slider, colour swatch, colour scale, text field) and
 * checks what lands in the working copy read by SettingsHelper.getDefaultString. Values written
 * before open go to widget 7's own preferences, which the screen starts from; values written after
 * go straight to the working copy. After any change that rebinds the list, a test calls settle
 * before checking which rows exist, since row lookups only see rows that are bound and laid out.
 * The last tests check the option and section tables directly, with no screen.
 */
package com.evvaro.meteogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The configure screen's setting rows, each section opened as SettingsFragment inside ConfigureActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingRowsTest {
    /**
     * The same id goes into the launch intent and into setWorkingBeforeOpen's preference slot, so
     * values written before open reach the screen.
     */
    private static final int WIDGET = 7;
    /**
     * Both fields are reassigned on each open call, and row, working, settle and the snackbar
     * helper all read them, so they are only usable after open.
     */
    private ConfigureActivity activity;
    private SettingsFragment fragment;

    /** Starts the screen as a widget's "openSection" click does; the section opens a second later. */
    private void open(String section) {
        // A place chosen by hand: detecting it would poll the location permission all along.
        setWorkingBeforeOpen("locationMethod", "choose");
        ConfigureActionsTest.clearSnackbars();
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET).putExtra("openSection", section);
        activity = Robolectric.buildActivity(ConfigureActivity.class, intent).setup().get();
        // One second of delay before the section opens, plus 100 ms of slack, so topFragment below
        // already returns the SettingsFragment and the cast holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        fragment = (SettingsFragment) ConfigureActivity.topFragment(activity.getSupportFragmentManager());
        settle();
    }

    /** Lets the row filter (a worker thread) and the posted refilters finish, then lays the list out. */
    private void settle() {
        // Eight rounds of 400 ms main-looper time (3.2 s in all), each followed by a measure and
        // layout at 1080 by 20000 px, so RecyclerView binds even rows far down the list; the 10 ms
        // real sleep gives the filter thread time to post its result between rounds.
        RecyclerView list = fragment.requireView().findViewById(R.id.settings_list);
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Looks a row up by the view id derived from its key; gives null when the row is filtered out
     * or hidden, which many assertions rely on, and the generic return type casts unchecked to
     * whatever the caller assigns.
     */
    private <T extends View> T row(String key) {
        return fragment.requireView().findViewById(MeteogramUtils.getViewId(activity, key));
    }

    private String working(String key) {
        return SettingsHelper.getDefaultString(activity, key);
    }

    private void setWorking(String key, String value) {
        SettingsHelper.putGlobalString(activity, key, value);
    }

    /**
     * The long press opens a popup menu; performIdentifierAction runs the item as a tap would,
     * then settle lets the list rebind.
     */
    private void longPressAndPick(View view, int itemId) {
        view.performLongClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    private void clickSnackbarAction() {
        // The 200 ms wait lets the snackbar show before its action button is looked up in the
        // window's decor view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View action = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull(action);
        action.performClick();
        settle();
    }

    @Test
    public void switchWritesTheWorkingCopyAndTogglesDependentRows() {
        open("temperature");
        assertNotNull(row("temperatureColor"));
        assertNull(row("temperatureScaleColors"));
        CompoundSwitch scale = row("temperatureScale");
        scale.control.performClick();
        settle();
        // The click stores the string "true" in the working copy.
        assertEquals("true", working("temperatureScale"));
        // Slots other than the working copy keep their values.
        assertNull(SettingsHelper.getPreference(activity, WIDGET, "temperatureScale", null));
        // Turning the scale on swaps the single colour row for the scale-colours row.
        assertNull(row("temperatureColor"));
        assertNotNull(row("temperatureScaleColors"));
    }

    @Test
    public void spinnerStoresTheChosenValue() {
        open("temperature");
        CompoundSpinner unit = row("temperatureUnit");
        // The spinner's items are stored values, so position 1 writes "fahrenheit" as is.
        assertEquals("celsius", unit.spinner.getSelectedItem());
        unit.spinner.setSelection(1);
        settle();
        assertEquals("fahrenheit", working("temperatureUnit"));
    }

    @Test
    public void fontAndIntervalSpinnersListTheCurrentChoices() {
        open("chartStyle");
        CompoundSpinner group = row("chartFontGroup");
        // One spinner entry per entry of Settings2.fontFamilies.
        assertEquals(Settings2.fontFamilies.length, group.spinner.getAdapter().getCount());
        assertEquals("Roboto", group.spinner.getSelectedItem());
        // The stored style "normal" is no weight of Roboto, so it becomes "400".
        assertEquals("400", working("chartFontStyle"));
        OptionSpinnerAdapter styles = (OptionSpinnerAdapter) ((CompoundSpinner) row("chartFontStyle")).spinner.getAdapter();
        // Position 1 of the style spinner carries the fontStyle_100i label.
        assertEquals(activity.getString(R.string.fontStyle_100i), styles.labels[1]);

        // With tokenSystem set at widget level, the reopened interval spinner lists ten choices,
        // the first being "5 minutes".
        SettingsHelper.setWidgetString(activity, "tokenSystem", "true");
        open("generalSettings");
        OptionSpinnerAdapter intervals = (OptionSpinnerAdapter) ((CompoundSpinner) row("updateInterval")).spinner.getAdapter();
        assertEquals(10, intervals.getCount());
        assertEquals("5 minutes", intervals.getItem(0));
    }

    @Test
    public void sectionOrderResetPutsTheSectionsBackAfterConfirming() {
        // A non-default section order is saved first so the reset has something to clear.
        SettingsHelper.saveList(ApplicationProvider.getApplicationContext(), "sectionList", List.of("fog"));
        open("generalSettings");
        ((View) row("sectionOrderReset")).findViewById(R.id.button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's confirm handler finish before both copies are checked for an
        // empty JSON list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", SettingsHelper.getWidgetString(activity, "sectionList"));
        assertEquals("[]", working("sectionList"));
    }

    @Test
    public void sliderShowsOnlyWithItsBarAndStoresItsValue() {
        open("temperature");
        // The fill opacity row exists only while temperatureBar is on.
        assertNull(row("temperatureBarFillOpacity"));
        ((CompoundSwitch) row("temperatureBar")).control.performClick();
        settle();
        CompoundSlider opacity = row("temperatureBarFillOpacity");
        assertEquals("0.5", opacity.getValueTextView().getText().toString());
        opacity.getControl().setValue(0.8f);
        // No settle is needed: the value is already stored, and the label shows it, when setValue
        // returns.
        assertEquals("0.8", working("temperatureBarFillOpacity"));
        assertEquals("0.8", opacity.getValueTextView().getText().toString());
    }

    @Test
    public void rangeSliderStoresBothEndsAndFollowsTheDaysSwitch() {
        open("timeSettings");
        assertNull(row("timeRangeDays"));
        CompoundSlider hours = row("timeRangeHours");
        // The default range is 0 to 48 hours; both ends are stored together as a JSON array of
        // whole numbers, as "[6,24]" shows.
        assertEquals(List.of(0f, 48f), hours.getRangeControl().getValues());
        hours.getRangeControl().setValues(6f, 24f);
        assertEquals("[6,24]", working("timeRangeHours"));
        ((CompoundSwitch) row("daysFull")).control.performClick();
        settle();
        assertNull(row("timeRangeHours"));
        assertNotNull(row("timeRangeDays"));
    }

    @Test
    public void colourSwatchPicksPastesCopiesAndResets() {
        open("temperature");
        CompoundColorSwatch swatch = row("temperatureColor");
        swatch.control.performClick();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The dialog's content holds a grid of rows; the second cell of its first row is the
        // colour that stores "#ff0000".
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        firstRow.getChildAt(1).performClick();
        assertEquals("#ff0000", working("temperatureColor"));

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("colour", "#123456"));
        longPressAndPick(swatch.control, R.id.colour_paste);
        assertEquals("#123456", working("temperatureColor"));

        longPressAndPick(swatch.control, R.id.colour_reset);
        String colour = activity.getString(R.string.default_temperatureColor);
        assertEquals(colour, working("temperatureColor"));
        // The swatch's background ColorDrawable is repainted with the reset colour without a
        // rebind.
        assertEquals(Color.parseColor(colour), ((ColorDrawable) swatch.control.getBackground()).getColor());

        // Copy puts the colour on the clipboard; the next swatch tapped takes it.
        longPressAndPick(swatch.control, R.id.colour_copy);
        assertEquals(colour, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Black is written first so the next tap shows it took the copied colour rather than
        // leaving the old one.
        setWorking("temperatureColor", "#000000");
        swatch.control.performClick();
        assertEquals(colour, working("temperatureColor"));
        // After one tap has taken the colour, colourCopyActive is back to "false", so copy mode
        // lasts a single tap.
        assertEquals("false", SettingsHelper.getWidgetString(activity, "colourCopyActive"));
    }

    @Test
    public void colourScaleAddsDragsAndUndoesASwipe() throws Exception {
        open("temperature");
        ((CompoundSwitch) row("temperatureScale")).control.performClick();
        settle();
        CompoundColorScale scale = row("temperatureScaleColors");
        RecyclerView.ViewHolder first = scale.recyclerView.findViewHolderForAdapterPosition(0);
        longPressAndPick(((LocationItemHolder) first).extraView, R.id.colour_add);
        // The scale holds four entries after the add.
        assertEquals(4, new JSONArray(working("temperatureScaleColors")).length());

        // Drags the entry at position 1 to position 2 by its icon.
        ConfigureTest.drag(scale.recyclerView, ((LocationItemHolder) scale.recyclerView.findViewHolderForAdapterPosition(1)).icon, 1, 2);
        JSONArray rows = new JSONArray(working("temperatureScaleColors"));
        // Values stay in place while the colours move.
        assertEquals("0", rows.getJSONArray(1).get(0).toString());
        assertEquals("#30c030", rows.getJSONArray(1).getString(1));
        assertEquals("#3060ff", rows.getJSONArray(2).getString(1));

        // Swiping the entry at position 0 away leaves three entries; the snackbar's undo action
        // brings the fourth back.
        ConfigureTest.swipe(scale.recyclerView, 0);
        assertEquals(3, new JSONArray(working("temperatureScaleColors")).length());
        clickSnackbarAction();
        assertEquals(4, new JSONArray(working("temperatureScaleColors")).length());
    }

    @Test
    public void colourScaleValuesAreTypedInTheChosenUnit() throws Exception {
        setWorkingBeforeOpen("temperatureUnit", "fahrenheit");
        setWorkingBeforeOpen("temperatureScale", "true");
        open("temperature");
        CompoundColorScale scale = row("temperatureScaleColors");
        LocationItemHolder second = (LocationItemHolder) scale.recyclerView.findViewHolderForAdapterPosition(1);
        // Values are kept in Celsius and shown in the chosen unit, so the stored 10 shows as 50 in
        // Fahrenheit.
        assertEquals("50", second.input.getText().toString());
        second.input.setText("68");
        // Typing 68 stores 20, since (68 − 32) × 5 / 9 = 20.
        assertEquals("20", new JSONArray(working("temperatureScaleColors")).getJSONArray(1).getString(0));
    }

    /** The screen starts from the widget's settings, so a value set before it opens goes there. */
    private void setWorkingBeforeOpen(String key, String value) {
        // Writes to widget 7's slot, not the working copy, so it must run before open copies that
        // slot.
        SettingsHelper.putPreferenceString(WIDGET, ApplicationProvider.getApplicationContext(), key, value);
    }

    @Test
    public void editTextShowsForACustomFontAndStoresWhatIsTyped() {
        // The custom font field appears only when the font group is "Custom".
        setWorkingBeforeOpen("chartFontGroup", "Custom");
        open("chartStyle");
        CompoundEditText font = row("chartFontCustom");
        font.editText.setText("Inter");
        // The typed text is stored as it changes, with no settle.
        assertEquals("Inter", working("chartFontCustom"));
    }

    @Test
    public void textRowShowsTheApiKeyOrThatThereIsNone() {
        open("apiKey");
        CompoundTextView key = row("apiKey");
        // Without an account there is no key to show.
        assertEquals(activity.getString(R.string.info_noValue), key.getText());
    }

    @Test
    public void searchKeepsMatchingAndPinnedRows() {
        open("temperature");
        // The query "colour bar" keeps the matching temperatureBar row and the pinned section
        // heading but drops temperatureUnit; an empty query brings every row back.
        activity.searchView.setQuery("colour bar", false);
        settle();
        assertNotNull(row("temperatureBar"));
        assertNotNull(row("sectionHeading"));
        assertNull(row("temperatureUnit"));
        activity.searchView.setQuery("", false);
        settle();
        assertNotNull(row("temperatureUnit"));
    }

    @Test
    public void paidBarIsHighlightedForFreeUsers() {
        setWorkingBeforeOpen("temperatureBar", "true");
        open("temperature");
        // A free user's paid bar row gets a background; once platinum is set, notifyDataSetChanged
        // rebinds the rows so the new entitlement is read and the background is gone.
        assertNotNull(row("temperatureBar").getBackground());
        SettingsHelper.setWidgetString(activity, "platinum", "true");
        fragment.adapter.notifyDataSetChanged();
        settle();
        assertNull(row("temperatureBar").getBackground());
    }

    @Test
    public void conditionsMatchWholeValuesAndDefaults() {
        Context context = ApplicationProvider.getApplicationContext();
        // The default "false" matches only as a whole value: "fals" fails, so there is no prefix
        // matching.
        assertTrue(new PreferenceMatcher(context, "temperatureScale", "false").test());
        assertFalse(new PreferenceMatcher(context, "temperatureScale", "fals").test());
        // With no value given, an unknown key matches, but with ".*" it does not, so a missing
        // value fails even the widest pattern.
        assertTrue(new PreferenceMatcher(context, "noSuchKey").test());
        assertFalse(new PreferenceMatcher(context, "noSuchKey", ".*").test());
        // The pattern rejects exactly "none" and still accepts longer values such as "nonex".
        String notNone = SettingsSection.excludeExact("none");
        assertFalse("none".matches(notNone));
        assertTrue("nonex".matches(notNone));
    }

    @Test
    public void everyOptionHasADefaultAndEverySpinnerDefaultIsOneOfItsValues() {
        Context context = ApplicationProvider.getApplicationContext();
        List<String> keys = new ArrayList<>();
        for (OptionItem option : SettingsHelper.getAllOptions()) {
            // Each option needs a default resource, a unique key and, for spinners, a default
            // among its values; options whose key starts with "chartFont" are exempt from the last
            // check.
            assertTrue(option.key, option.defaultResId != 0);
            assertFalse(option.key, keys.contains(option.key));
            keys.add(option.key);
            if (option.values != null && !option.key.startsWith("chartFont")) {
                assertTrue(option.key, java.util.Arrays.asList(option.values).contains(context.getString(option.defaultResId)));
            }
        }
        // Looking the option up by key and building the temperature options must give equal
        // results.
        assertEquals(SettingsHelper.findOption("temperatureUnit"), SettingsHelper.findByField(SettingsHelper.buildTemperatureOptions(), "temperatureUnit"));
    }

    @Test
    public void everySectionHasItsRows() {
        Context context = ApplicationProvider.getApplicationContext();
        // Called with an empty query before optionSections is read below.
        SettingsHelper.sectionOptions("");
        for (String section : SettingsHelper.optionSections.keySet()) {
            if (!ConfigureActivity.sectionNames.contains(section)) {
                // Every section that is not one of ConfigureActivity.sectionNames must have an XML
                // layout resource; an id of 0 fails the test.
                assertTrue(section, SettingsFragment.getLayoutResId(context, section, "xml") != 0);
            }
        }
    }
}
