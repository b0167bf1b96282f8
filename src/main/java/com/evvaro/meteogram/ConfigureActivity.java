/*
 * Runs the settings screen for one widget, or for the app itself when the id is the default one,
 * as a scrolling list of sections. onCreate builds one SectionInfo per section key, orders them by
 * the saved "sectionList" preference, and shows them through SectionListAdapter with drag support.
 * Tapping a row opens a SettingsFragment inside that row. Edits are read from and written to the
 * preference store under id 2147483644, which a fresh start fills from the widget's own settings.
 * File, server and backup imports pass through buildSettingsJson and applySettingsJson, which
 * stage values under id 2147483645, migrate them by appVersionCode and copy them back. A Timer
 * refreshes the live preview between onResume and onPause.
 */
package com.evvaro.meteogram;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.loader.ResourcesLoader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.system.Os;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.net.ConnectivityManagerCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callbacks.CreditsCallback;
import core.OptionCategory;
import core.SaveToServerCallback;
import app.core.ServiceHolder;
import com.nbsp.materialfilepicker.filter.CompositeFileFilter;
import com.nbsp.materialfilepicker.filter.PatternFileFilter;
import fragments.ConfigureFragmentCallback;
import handlers.ConfigInfoCallback;
import listeners.FocusChangeListener;
import requests.PostRequest;
import runnables.VisibilityRunnable;
import app.listeners.IndexedListener;
import app.snackbar.ActionClickListener;
import http.HttpClient;
import tasks.Envelope;
import tasks.ImageTarget;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.color.HarmonizedColorAttributes;
import com.google.android.material.color.HarmonizedColors;
import com.google.android.material.color.HarmonizedColorsOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity-scoped state lives in instance fields; the static fields are shared by every instance
 * and outlive a recreated activity, so callbacks can read them after a configuration change.
 */
public class ConfigureActivity extends AppCompatActivity {

  /**
   * Set by openSectionFragment to the newest ConfigureSession, which is also registered as a
   * back-stack listener on the fragment manager.
   */
  public static ConfigureSession activeSession;
  /**
   * Holds the exported JSON while the create-document picker is open, because the intent sent to
   * that picker carries only the suggested file name.
   */
  public static String pendingExportJson;
  public static String pendingText;
  public static String pendingLabel;
  /**
   * onRestoreInstanceState reopens the top fragment's section only when its tag appears in this
   * list; other sections stay closed after recreation.
   */
  public static final List sectionNames = Arrays.asList("location", "optionSets", "fileSettings", "backupSettings", "defaultSettings", "upgrade", "credits", "cacheBust", "support", "misc", "appInfo");
  
  /**
   * updateTypeface treats the header's METAR group as switched on when the group switch is not
   * "false" and at least one of these keys is "true".
   */
  public static final String[] headerMetarKeys = {"headerMetarStation", "headerMetarTime", "headerMetarWind", "headerMetarVisibility", "headerMetarRunway", "headerMetarSky", "headerMetarTemperature", "headerMetarPressure", "headerMetarWeather", "headerMetarRemarks", "headerMetarTempo", "headerMetarQuality", "headerMetarBecmg", "headerMetarOther", "headerMetarRawText"};
  
  /**
   * Same role as headerMetarKeys, for the air-quality keys of the header section.
   */
  public static final String[] headerAqiKeys = {"headerAqiPm10", "headerAqiPm25", "headerAqiNo2", "headerAqiSo2", "headerAqiCo", "headerAqiO3", "headerAqiAqi"};
  public static int counter = 0;
  /** Snapshots taken when a section opens (tokenSystem, sectionFilter) and the option sets offered. */
  public static String pendingImportName;
  public static String tokenSystem;
  public static String sectionFilter;
  public static List optionList;
  public static List baseOptionSets;
  /** The section search's current text; null before any search. */
  public String searchText;
  public String savedTag;
  public RecyclerView recyclerView;
  /**
   * Filled by onCreate in display order and handed to SectionListAdapter; each entry's id matches
   * its position in that initial order.
   */
  public ArrayList sectionItems;
  public SectionListAdapter sectionAdapter;
  public ItemTouchHelper itemTouchHelper;
  /**
   * loadOptionSetImages needs at least six names; loadOptionSetButton indexes this array with the
   * 0–5 tag set on each image container.
   */
  public String[] optionSetNames;
  /**
   * Saved by requestPermissions before the permission request starts, so the result callback
   * registered in onCreate has a target to report to.
   */
  public ConfigureCallbacks permissionCallback;
  /**
   * Width and height from the launching intent's extras; both stay 0 when the extras are missing.
   */
  public int intentWidth;
  public int intentHeight;
  /**
   * Carries the widget id back to the caller; onCreate sets it as the activity result.
   */
  public Intent resultIntent;
  public SearchView searchView;
  /**
   * Created in onCreate for this widget id; supplies product prices to the purchase buttons, is
   * checked in onResume and is disconnected in onDestroy.
   */
  public BillingManager livePreviewController;
  /**
   * Created lazily by startLivePreviewTimer and cancelled then nulled by stopLivePreviewTimer,
   * since a cancelled Timer cannot schedule new tasks.
   */
  public Timer refreshTimer;
  /**
   * The launchers are all registered in onCreate, because the Activity Result API refuses
   * registration once the activity has started.
   */
  public ActivityResultLauncher accountLauncher;
  public ActivityResultLauncher accountChooserLauncher;
  public ActivityResultLauncher filePickerLauncher;
  public ActivityResultLauncher createDocumentLauncher;
  public ActivityResultLauncher openDocumentLauncher;
  public ActivityResultLauncher importLauncher;
  public ActivityResultLauncher permissionLauncher;
  /**
   * Alias of this activity, used wherever a Context or a ConfigureActivity value is passed to
   * helpers.
   */
  public final ConfigureActivity activity = this;
  public boolean resumed = false;
  /**
   * Decided once by updateTranslationBanner when called with first set to true; later calls reuse
   * the stored decision.
   */
  public boolean showTranslationInfo = false;
  public JSONObject pendingJson = null;
  /**
   * Set by refreshPreview when a reload is asked for; it is never cleared in the code shown here.
   */
  public boolean isLoading = false;
  public HashMap sectionMap = new HashMap<>();
  /**
   * onCreate passes onLivePreviewClick to runOnMainDelayed when the location method is "detect",
   * and onLivePreviewLongClick to requestNotificationPermission.
   */
  public final ConfigureCallbacks onLivePreviewClick = new ConfigureCallbacks(this, 5);
  public final ConfigureCallbacks onLivePreviewLongClick = new ConfigureCallbacks(this, 6);
  /**
   * Stays 0 when the intent names no widget; onCreate then finishes at once.
   */
  public int appWidgetId = 0;
  public boolean isFromWidget = false;
  /**
   * Each listener gets an integer that picks its action inside ConfigureClickListener; onCreate
   * and the setup methods attach them to views.
   */
  public final ConfigureClickListener onClickAction22 = new ConfigureClickListener(this, 22);
  public final ConfigureClickListener onClickAction9 = new ConfigureClickListener(this, 9);
  public final ConfigureClickListener onClickAction14 = new ConfigureClickListener(this, 14);
  public final ConfigureClickListener onClickAction15 = new ConfigureClickListener(this, 15);
  public final ConfigureClickListener onClickAction16 = new ConfigureClickListener(this, 16);
  public final ConfigureClickListener onSaveClick = new ConfigureClickListener(this, 17);
  public final ConfigureClickListener onLoadClick = new ConfigureClickListener(this, 18);
  public final ConfigureClickListener onExportClick = new ConfigureClickListener(this, 19);
  public final ConfigureClickListener onImportClick = new ConfigureClickListener(this, 20);
  public final ConfigureLongClickListener onTimeLongClick = new ConfigureLongClickListener(this);
  public final ConfigureClickListener onDataUsageClick = new ConfigureClickListener(this, 23);
  public final ConfigureClickListener onBackupClick = new ConfigureClickListener(this, 0);
  public final ConfigureClickListener onClickAction1 = new ConfigureClickListener(this, 1);
  public final ConfigureClickListener onRefreshClick = new ConfigureClickListener(this, 2);
  public final ConfigureClickListener onStopClick = new ConfigureClickListener(this, 3);
  public final ConfigureClickListener onClickAction4 = new ConfigureClickListener(this, 4);
  public final ConfigureClickListener onClickAction5 = new ConfigureClickListener(this, 5);
  public final ConfigureClickListener onClickAction6 = new ConfigureClickListener(this, 6);
  public final ConfigureClickListener onClickAction7 = new ConfigureClickListener(this, 7);
  public final ConfigureClickListener onClickAction8 = new ConfigureClickListener(this, 8);
  public final ConfigureClickListener onClickAction10 = new ConfigureClickListener(this, 10);
  public final ConfigureClickListener onClickAction11 = new ConfigureClickListener(this, 11);
  public final ConfigureClickListener onAddClick = new ConfigureClickListener(this, 12);
  public final ConfigureClickListener onFabClick = new ConfigureClickListener(this, 13);

  // Harmonizes the theme's colour attributes towards the accent colour and installs them as a resources loader
  public static void applyDynamicColors(AppCompatActivity host) {
    // Checked here as well so that callers other than onCreate also skip harmonization when system
    // colours are off.
    if (!MeteogramUtils.useSystemColors(host)) {
      return;
    }
    // These four attributes are the section icon tints used by resolveIconColor and
    // updateTypeface; harmonizing them with colorPrimary keeps the tints in line with dynamic
    // colours, and the Material helper does nothing on platforms without that support.
    int[] attributes = {R.attr.sectionIconExcluded, R.attr.sectionIconIncluded, R.attr.sectionIconProvider, R.attr.sectionIconUnavailable};
    HarmonizedColors.applyToContextIfAvailable(host, new HarmonizedColorsOptions.Builder()
        .setColorAttributes(HarmonizedColorAttributes.create(attributes))
        .setColorAttributeToHarmonizeWith(R.attr.colorPrimary).build());
  }

  /**
   * Re-runs the row adapter's filter with a null constraint, then refreshes its tags from the
   * given list; a null holder or a holder with no bound adapter does nothing.
   */
  public static void refreshFilter(ItemViewHolder holder, String[] filterTextList) {
    if (holder != null) {
      RowAdapter adapter_ = (RowAdapter)holder.getBindingAdapter();
      if (adapter_ != null) {
        adapter_.filter.filter(null);
        adapter_.refreshTags(filterTextList);
      }
    }
  }

  /**
   * Only the first date-shaped match is looked for, but String.replace then swaps every copy of
   * that exact text, so two copies of one date both change while a second, different date is left
   * alone. A saved name made of a prefix and an older date comes back with today's date in the
   * current locale.
   */
  public static String formatDateTokens(ConfigureActivity activity_, String data) {
    String pattern = "\\d{4}-\\d{2}-\\d{2}";
    Pattern dateRegex = Pattern.compile(pattern);
    Matcher matcher = dateRegex.matcher(data);
    if (matcher.find()) {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", LocaleContextWrapper.getCurrentLocale(activity_));
      String currentDate = sdf.format(new Date());
      data = data.replace(matcher.group(), currentDate);
    }
    return data;
  }

  /**
   * LinkMovementMethod makes the anchors in the HTML tappable; flag 0 selects the legacy HTML
   * parsing mode. A missing view is skipped without error.
   */
  public static void setLinkedText(View rowView, int viewResId, String source) {
    TextView tv_ = (TextView)rowView.findViewById(viewResId);
    if (tv_ != null) {
      tv_.setMovementMethod(LinkMovementMethod.getInstance());
      tv_.setText(HtmlCompat.fromHtml(source, 0));
    }
  }

  /**
   * Acts only on direct children of a RecyclerView. GONE (8) shrinks the params to 0×0 so the
   * hidden row leaves no gap, VISIBLE (0) restores match-width and wrap-height, and INVISIBLE
   * leaves the params untouched.
   */
  public static void setVisibilityLayout(View view, int visibility) {
    ViewGroup.LayoutParams lp_ = view.getLayoutParams();
    if (lp_ instanceof RecyclerView.LayoutParams) {
      if (visibility == 8) {
        view.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
      } else if (visibility == 0) {
        view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
      }
    }
  }

  /**
   * Does nothing unless at least six option-set names are known. For each index i from 0 to 5 it
   * loads the image from the server's option-sets folder into the view whose id name is
   * "option_set_imageview_i", and tags "option_set_container_i" with i; for i = 2 the container is
   * tagged 2, and loadOptionSetButton later reads that tag back. The row layout must provide all
   * twelve ids.
   */
  public static void loadOptionSetImages(ConfigureActivity activity, HighlightViewHolder holder) {
    String[] names_ = activity.optionSetNames;
    if (names_ != null && names_.length >= 6) {
      View root = holder.divider;
      String packageName = activity.getPackageName();
      Resources resources = activity.getResources();
      ConfigureActivity activity_ = activity.activity;
      // prepareServer runs first so that getStaticServerUrl returns a usable base URL for the
      // image requests.
      MeteogramUtils.prepareServer(activity_);
      String serverUrl_ = MeteogramUtils.getStaticServerUrl(activity_, activity.appWidgetId);
      for (int i = 0; i < 6; i++) {
        String imageUrl_ = serverUrl_ + "/app/option-sets/" + activity.optionSetNames[i] + ".jpg";
        ImageView imageView_ = (ImageView) root.findViewById(resources.getIdentifier("option_set_imageview_" + i, "id", packageName));
        ImageRequest request_ = new ImageRequest(imageUrl_);
        ImageTarget target_ = new ImageTarget(imageView_, null, 0);
        ServiceHolder.getInstance().executeTask(request_, target_);
        ((RelativeLayout) root.findViewById(resources.getIdentifier("option_set_container_" + i, "id",
            packageName))).setTag(Integer.valueOf(i));
      }
    }
  }
  
  @Override
  public final void onCreate(Bundle bundle) {
    // Without resources nothing below could inflate, so the process is ended right away.
    if (getResources() == null) {
      android.os.Process.killProcess(android.os.Process.myPid());
    }
    // Each ConfigureCallback gets its own index, which tells it which of the seven results it is
    // handling.
    accountLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ConfigureCallback(this, 0));
    accountChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ConfigureCallback(this, 1));
    filePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ConfigureCallback(this, 2));
    createDocumentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ConfigureCallback(this, 3));
    openDocumentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ConfigureCallback(this, 4));
    importLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ConfigureCallback(this, 5));
    permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ConfigureCallback(this, 6));
    ConfigureActivity activity_ = activity;
    // Runs before super.onCreate and setContentView, so the views inflated later pick up the
    // harmonized colour attributes.
    if (MeteogramUtils.useSystemColors(activity_)) {
      applyDynamicColors(activity_);
    }
    super.onCreate(bundle);
    String section = null;
    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    // The extras pick the widget, the launch origin and an optional section to open; every value
    // falls back to a default when absent.
    if (extras != null) {
      appWidgetId = extras.getInt("appWidgetId", 0);
      isFromWidget = extras.getBoolean("isAppFromWidget", false);
      extras.getBoolean("fromWidgetClick", false);
      intentWidth = extras.getInt("intentWidth", 0);
      intentHeight = extras.getInt("intentHeight", 0);
      section = extras.getString("openSection", null);
    }
    // Defaults are applied to this widget's store and to the store under Integer.MAX_VALUE, which
    // the code below uses for settings that apply across widgets.
    SettingsHelper.applyDefaults(activity_, appWidgetId);
    SettingsHelper.applyDefaults(activity_, Integer.MAX_VALUE);

    CompoundColorSwatch.registerMessages(activity_);
    
    // An id of 0 means there is no widget to configure, so the activity closes before any layout
    // is set.
    if (appWidgetId == 0) {
      finish();
      return;
    }
    resultIntent = new Intent();
    resultIntent.putExtra("appWidgetId", appWidgetId);
    // Result code 0 is RESULT_CANCELED; the caller receives a cancellation with the widget id
    // unless a later setResult changes it.
    setResult(0, resultIntent);
    setContentView(R.layout.activity_widget_configure);
    // The ad view is set up only for users who are not entitled; entitled users get the ad
    // container hidden instead.
    if (!MeteogramUtils.isEntitled(activity_, true, true)) {
      SettingsHelper.initAds(this, R.id.ad_view);
    } else {
      findViewById(R.id.ad_container).setVisibility(View.GONE);
    }
    
    setSupportActionBar((MaterialToolbar)findViewById(R.id.material_toolbar));
    
    // isFromWidget takes priority; otherwise the default id gets the app title and any other id
    // gets the widget-configure title.
    String title = getString(isFromWidget ? R.string.activity_title_section : 
    MeteogramUtils.isDefaultWidgetId(appWidgetId) ? R.string.label_title_activity : R.string.title_widget_configure);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(title);
    }
    getWindow().setSoftInputMode(19);
    View rootView = findViewById(R.id.root_layout);
    if (rootView != null) {
      rootView.requestFocus();
    }
    // A null bundle means a fresh start rather than a recreation. Only then is the widget's
    // settings copied into store 2147483644, store 2147483643 cleared, and the place from
    // 2147483644 saved into 2147483643, so edits already in progress survive a rotation.
    if (bundle == null) {
      SettingsHelper.copyWidgetSettings(activity_, appWidgetId, true, 2147483644, false, false, true);
      SettingsHelper.clearPreferences(activity_, 2147483643);
      SettingsHelper.savePlaceInfo(activity_, 2147483643, SettingsHelper.getPlace(activity_, 2147483644));
    }
    recyclerView = findViewById(R.id.list_view);
    recyclerView.setHasFixedSize(true);
    
    // Each SectionInfo holds the section key, its option items, an optional listener that
    // notifySectionChanged calls when the section opens, and its icon. Sections with a null
    // listener open with no extra binding.
    HashMap map_ = new HashMap<>();
    sectionMap = map_;
    map_.put("location", new SectionInfo(this, "location", SettingsHelper.locationSettingItems(), new ConfigureCallbacks(this, 3), R.drawable.icon_location_big));
    sectionMap.put("generalSettings", new SectionInfo(this, "generalSettings", SettingsHelper.generalSettingItems(), new ConfigureStateCallback(this, 2), R.drawable.icon_general_big));
    sectionMap.put("tokenSystem", new SectionInfo(this, "tokenSystem", SettingsHelper.getTokenSystemOptions(), new ConfigureViewBinder(this, 4), R.drawable.icon_tokens_big));
    sectionMap.put("optionSets", new SectionInfo(this, "optionSets", SettingsHelper.optionSetsOptions(), new ConfigureStateCallback(this, 3), R.drawable.icon_option_sets_big));
    sectionMap.put("chartStyle", new SectionInfo(this, "chartStyle", SettingsHelper.chartStyleItems(), null, R.drawable.icon_chart_big));
    sectionMap.put("provider", new SectionInfo(this, "provider", SettingsHelper.getProviderSettings(), null, R.drawable.icon_provider_big));
    sectionMap.put("gfs", new SectionInfo(this, "gfs", SettingsHelper.createGfsItems(), null, R.drawable.global_models_big));
    sectionMap.put("timeSettings", new SectionInfo(this, "timeSettings", SettingsHelper.getTimeSettingsOptions(), null, R.drawable.icon_time_big));
    sectionMap.put("header", new SectionInfo(this, "header", SettingsHelper.headerOptions(), null, R.drawable.icon_header_big));
    sectionMap.put("headerMetar", new SectionInfo(this, "headerMetar", SettingsHelper.getHeaderMetarItems(), null, R.drawable.airplane_big));
    sectionMap.put("weatherSymbols", new SectionInfo(this, "weatherSymbols", SettingsHelper.getWeatherSymbolsOptions(), null, R.drawable.icon_weather_big));
    sectionMap.put("weatherBar", new SectionInfo(this, "weatherBar", SettingsHelper.weatherBarOptions(), null, R.drawable.icon_weather_bar_big));
    sectionMap.put("indicesBar", new SectionInfo(this, "indicesBar", SettingsHelper.indicesBarItems(), null, R.drawable.icon_indices_big));
    sectionMap.put("airAndPollenBar", new SectionInfo(this, "airAndPollenBar", SettingsHelper.getAirAndPollenOptions(), null, R.drawable.icon_air_big));
    sectionMap.put("trendsBar", new SectionInfo(this, "trendsBar", SettingsHelper.getTrendsBarPreferences(), null, R.drawable.icon_trends_big));
    sectionMap.put("alertsBar", new SectionInfo(this, "alertsBar", SettingsHelper.getAlertsOptions(), null, R.drawable.icon_alerts_big));
    sectionMap.put("dayAndNight", new SectionInfo(this, "dayAndNight", SettingsHelper.buildDayAndNightOptions(), null, R.drawable.icon_day_night_big));
    sectionMap.put("temperature", new SectionInfo(this, "temperature", SettingsHelper.buildTemperatureOptions(), null, R.drawable.icon_temperature_big));
    sectionMap.put("feelslike", new SectionInfo(this, "feelslike", SettingsHelper.getFeelsLikeSettings(), null, R.drawable.icon_feels_like_big));
    sectionMap.put("dewpoint", new SectionInfo(this, "dewpoint", SettingsHelper.getDewpointOptions(), null, R.drawable.icon_dewpoint_big));
    sectionMap.put("wetBulb", new SectionInfo(this, "wetBulb", SettingsHelper.buildWetBulbOptions(), null, R.drawable.icon_wet_bulb_big));
    sectionMap.put("groundTemp", new SectionInfo(this, "groundTemp", SettingsHelper.groundTempOptions(), null, R.drawable.icon_ground_big));
    sectionMap.put("smart", new SectionInfo(this, "smart", SettingsHelper.getSmartSettingItems(), null, R.drawable.icon_smart_big));
    sectionMap.put("uvi", new SectionInfo(this, "uvi", SettingsHelper.uviOptions(), null, R.drawable.icon_uvi_big));
    sectionMap.put("kpi", new SectionInfo(this, "kpi", SettingsHelper.buildKpiOptions(), null, R.drawable.icon_kp_index_big));
    sectionMap.put("aqi", new SectionInfo(this, "aqi", SettingsHelper.buildAqiOptionList(), null, R.drawable.icon_air_quality_big));
    sectionMap.put("pollenTree", new SectionInfo(this, "pollenTree", SettingsHelper.getPollenTreeOptions(), null, R.drawable.icon_pollen_tree_big));
    sectionMap.put("pollenWeed", new SectionInfo(this, "pollenWeed", SettingsHelper.pollenWeedItems(), null, R.drawable.icon_pollen_weed_big));
    sectionMap.put("pollenGrass", new SectionInfo(this, "pollenGrass", SettingsHelper.pollenGrassOptions(), null, R.drawable.icon_pollen_grass_big));
    sectionMap.put("precipitation", new SectionInfo(this, "precipitation", SettingsHelper.precipitationOptions(), null, R.drawable.icon_precipitation_big));
    sectionMap.put("precipitationTotals", new SectionInfo(this, "precipitationTotals", SettingsHelper.buildPrecipitationTotalsOptions(), null, R.drawable.icon_precipitation_totals_big));
    sectionMap.put("precipitationSummed", new SectionInfo(this, "precipitationSummed", SettingsHelper.buildPrecipitationSummedOptions(), null, R.drawable.icon_precipitation_summed_big));
    sectionMap.put("precipitationSnow", new SectionInfo(this, "precipitationSnow", SettingsHelper.getPrecipitationSnowOptions(), null, R.drawable.icon_snow_rain_big));
    sectionMap.put("precipitationSnowTotals", new SectionInfo(this, "precipitationSnowTotals", SettingsHelper.buildPrecipitationSnowTotalsOptions(), null, R.drawable.icon_snow_rain_total_big));
    sectionMap.put("precipitationSnowSummed", new SectionInfo(this, "precipitationSnowSummed", SettingsHelper.buildPrecipitationSnowSummedOptions(), null, R.drawable.icon_snow_rain_summed_big));
    sectionMap.put("precipitationProb", new SectionInfo(this, "precipitationProb", SettingsHelper.buildPrecipitationProbItems(), null, R.drawable.icon_precipitation_prob_big));
    sectionMap.put("thunderProb", new SectionInfo(this, "thunderProb", SettingsHelper.buildThunderProbOptions(), null, R.drawable.icon_thunder_prob_big));
    sectionMap.put("lpi", new SectionInfo(this, "lpi", SettingsHelper.lpiOptions(), null, R.drawable.icon_lpi_big));
    sectionMap.put("cape", new SectionInfo(this, "cape", SettingsHelper.buildCapeOptions(), null, R.drawable.icon_cape_big));
    sectionMap.put("hailProb", new SectionInfo(this, "hailProb", SettingsHelper.buildHailProbOptions(), null, R.drawable.icon_hail_prob_big));
    sectionMap.put("freezingRainProb", new SectionInfo(this, "freezingRainProb", SettingsHelper.freezingRainProbOptions(), null, R.drawable.icon_freezing_rain_prob_big));
    sectionMap.put("convectivePrecipProb", new SectionInfo(this, "convectivePrecipProb", SettingsHelper.buildConvectivePrecipProbItems(), null, R.drawable.icon_convective_prob_big));
    sectionMap.put("snowProb", new SectionInfo(this, "snowProb", SettingsHelper.getSnowProbOptions(), null, R.drawable.icon_snow_prob_big));
    sectionMap.put("freezingLevel", new SectionInfo(this, "freezingLevel", SettingsHelper.buildFreezingLevelOptions(), null, R.drawable.icon_freezing_level_big));
    sectionMap.put("snowDepth", new SectionInfo(this, "snowDepth", SettingsHelper.getSnowDepthOptions(), null, R.drawable.icon_snow_depth_big));
    sectionMap.put("pressure", new SectionInfo(this, "pressure", SettingsHelper.getPressureOptions(), null, R.drawable.icon_pressure_big));
    sectionMap.put("cloudiness", new SectionInfo(this, "cloudiness", SettingsHelper.buildCloudinessPreferences(), null, R.drawable.icon_cloudiness_big));
    sectionMap.put("clearness", new SectionInfo(this, "clearness", SettingsHelper.getClearnessOptions(), null, R.drawable.icon_clearness_big));
    sectionMap.put("cloudLayers", new SectionInfo(this, "cloudLayers", SettingsHelper.buildCloudLayerOptions(), null, R.drawable.icon_cloud_layers_big));
    sectionMap.put("fog", new SectionInfo(this, "fog", SettingsHelper.fogOptions(), null, R.drawable.icon_fog_big));
    sectionMap.put("cloudBaseHeight", new SectionInfo(this, "cloudBaseHeight", SettingsHelper.buildCloudBaseHeightOptions(), null, R.drawable.icon_cloud_base_big));
    sectionMap.put("humidity", new SectionInfo(this, "humidity", SettingsHelper.buildHumidityOptions(), null, R.drawable.icon_humidity_big));
    sectionMap.put("humAbs", new SectionInfo(this, "humAbs", SettingsHelper.buildHumAbsOptions(), null, R.drawable.icon_hum_absolute_big));
    sectionMap.put("windSpeed", new SectionInfo(this, "windSpeed", SettingsHelper.buildWindSpeedSettings(), null, R.drawable.icon_wind_speed_big));
    sectionMap.put("windSpeedGust", new SectionInfo(this, "windSpeedGust", SettingsHelper.buildWindSpeedGustOptions(), null, R.drawable.icon_wind_speed_gust_big));
    sectionMap.put("windDirection", new SectionInfo(this, "windDirection", SettingsHelper.buildWindDirectionOptions(), null, R.drawable.icon_wind_direction_big));
    sectionMap.put("windArrows", new SectionInfo(this, "windArrows", SettingsHelper.windArrowsOptions(), null, R.drawable.icon_wind_direction_arrow_big));
    sectionMap.put("visibility", new SectionInfo(this, "visibility", SettingsHelper.buildVisibilityOptions(), null, R.drawable.icon_visibility_big));
    sectionMap.put("ozone", new SectionInfo(this, "ozone", SettingsHelper.createOzoneOptions(), null, R.drawable.icon_ozone_big));
    sectionMap.put("carbon", new SectionInfo(this, "carbon", SettingsHelper.buildCarbonOptions(), null, R.drawable.icon_carbon_big));
    sectionMap.put("sunshine", new SectionInfo(this, "sunshine", SettingsHelper.getSunshineOptions(), null, R.drawable.icon_sunshine_big));
    sectionMap.put("sunshineTotals", new SectionInfo(this, "sunshineTotals", SettingsHelper.getSunshineTotalsOptions(), null, R.drawable.icon_sunshine_totals_big));
    sectionMap.put("irradiance", new SectionInfo(this, "irradiance", SettingsHelper.irradianceOptions(), null, R.drawable.icon_irradiance_big));
    sectionMap.put("tide", new SectionInfo(this, "tide", SettingsHelper.getTideOptions(), null, R.drawable.icon_tide_big));
    sectionMap.put("seaTemp", new SectionInfo(this, "seaTemp", SettingsHelper.buildSeaTempOptions(), null, R.drawable.icon_sea_temp_big));
    sectionMap.put("waveHeight", new SectionInfo(this, "waveHeight", SettingsHelper.createWaveHeightOptions(), null, R.drawable.icon_wave_height_big));
    sectionMap.put("wavePeriod", new SectionInfo(this, "wavePeriod", SettingsHelper.getWavePeriodOptions(), null, R.drawable.icon_wave_period_big));
    sectionMap.put("waveDirection", new SectionInfo(this, "waveDirection", SettingsHelper.buildWaveDirectionSettings(), null, R.drawable.icon_wave_direction_big));
    sectionMap.put("sunElevation", new SectionInfo(this, "sunElevation", SettingsHelper.sunElevationOptions(), null, R.drawable.icon_solar_big));
    sectionMap.put("sunAzimuth", new SectionInfo(this, "sunAzimuth", SettingsHelper.buildSunAzimuthOptions(), null, R.drawable.icon_solar_azimuth_big));
    sectionMap.put("moonElevation", new SectionInfo(this, "moonElevation", SettingsHelper.getMoonElevationPreferences(), null, R.drawable.icon_lunar_big));
    sectionMap.put("moonAzimuth", new SectionInfo(this, "moonAzimuth", SettingsHelper.buildMoonAzimuthOptions(), null, R.drawable.icon_lunar_azimuth_big));
    sectionMap.put("moonPhase", new SectionInfo(this, "moonPhase", SettingsHelper.getMoonPhaseOptions(), null, R.drawable.icon_moon_big));
    sectionMap.put("planetElevation", new SectionInfo(this, "planetElevation", SettingsHelper.buildPlanetElevationPrefs(), null, R.drawable.icon_planets_big));
    sectionMap.put("planetAzimuth", new SectionInfo(this, "planetAzimuth", SettingsHelper.getPlanetAzimuthItems(), null, R.drawable.icon_planet_azimuth_big));
    sectionMap.put("compression", new SectionInfo(this, "compression", SettingsHelper.compressionOptions(), null, R.drawable.compression_big));
    sectionMap.put("advancedSettings", new SectionInfo(this, "advancedSettings", SettingsHelper.advancedOptions(), null, R.drawable.icon_more_big));
    sectionMap.put("apiKey", new SectionInfo(this, "apiKey", SettingsHelper.getApiKeyOptions(), null, R.drawable.icon_api_big));
    sectionMap.put("fileSettings", new SectionInfo(this, "fileSettings", SettingsHelper.getFileSettings(), new ConfigureViewBinder(this, 2), R.drawable.save));
    sectionMap.put("backupSettings", new SectionInfo(this, "backupSettings", SettingsHelper.getBackupSettingItems(), new ConfigureCallbacks(this, 1), R.drawable.upload));
    sectionMap.put("defaultSettings", new SectionInfo(this, "defaultSettings", SettingsHelper.getDefaultOptions(), new ConfigureCallbacks(this, 2), R.drawable.restart));
    // These sections carry no option items, so anything they show has to be set up through their
    // listener.
    sectionMap.put("upgrade", new SectionInfo(this, "upgrade", new ArrayList<>(), new ConfigureStateCallback(this, 4), R.drawable.upgrade));
    sectionMap.put("cacheBust", new SectionInfo(this, "cacheBust", new ArrayList<>(), new ConfigureViewBinder(this, 1), R.drawable.retry));
    sectionMap.put("credits", new SectionInfo(this, "credits", new ArrayList<>(), new ConfigureStateCallback(this, 1), R.drawable.star));
    sectionMap.put("support", new SectionInfo(this, "support", new ArrayList<>(), new ConfigureCallbacks(this, 4), R.drawable.heart_pulse_big));
    sectionMap.put("misc", new SectionInfo(this, "misc", SettingsHelper.getMiscPreferences(), new ConfigureViewBinder(this, 3), R.drawable.misc_big));
    sectionMap.put("appInfo", new SectionInfo(this, "appInfo", new ArrayList<>(), new ConfigureStateCallback(this, 0), R.drawable.icon_info_big));
    
    sectionItems = new ArrayList<>();
    // The saved order is a serialized string list; "[]" means it was never customized and
    // SETTING_KEYS is used as is.
    String savedOrder = SettingsHelper.getStringPreference(activity_, Integer.MAX_VALUE, "sectionList", R.string.default_sectionList);
    String[] orderStringArray;
    String[] defaults = SettingsHelper.SETTING_KEYS;
    if (!savedOrder.equals("[]")) {
        ArrayList<String> orderList = MeteogramUtils.parseStringList(savedOrder);
        boolean updated = false;
        // Adds keys that are missing from the saved order. Each missing key goes right after the
        // nearest earlier default key that is present. Example: saved order [location, header]
        // with generalSettings at default index 1: location is found at 0, so generalSettings goes
        // to index 1. When no earlier key is present, newIndex stays -1 and the key goes to the
        // front. The loop reads defaults[0] to defaults[86], so SETTING_KEYS must hold at least 87
        // entries.
        for (int i = 0; i < 87; i++) {
            String key = defaults[i];
            if (!orderList.contains(key)) {
                int newIndex = -1;
                for (int j = i - 1; j >= 0; j--) {
                    newIndex = orderList.indexOf(defaults[j]);
                    if (newIndex >= 0) break;
                }
                orderList.add(newIndex + 1, key);
                updated = true;
            }
        }
        // The merged order is stored again only when a key was added, so an unchanged list causes
        // no write.
        if (updated) {
            SettingsHelper.saveList(activity_, "sectionList", orderList);
        }
        orderStringArray = orderList.toArray(new String[0]);
    } else {
        orderStringArray = defaults;
    }
      
    // Ids are handed out in display order and only to keys that have a SectionInfo; a saved key
    // with no entry is skipped and uses no id. These are the stable ids the adapter reports.
    long id_ = 0L;
    for (String buttonTag : orderStringArray) {
      SectionInfo section_ = (SectionInfo) sectionMap.get(buttonTag);
      if (section_ != null) {
        section_.id = id_;
        sectionItems.add(section_);
        id_ += 1L;
      }
    }
    sectionAdapter = new SectionListAdapter(this, sectionItems, this);
    sectionAdapter.setHasStableIds(true);
    AdController viewTheme_ = new AdController(this);
    recyclerView.addOnScrollListener(new IndexedListener(viewTheme_, 1));
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    // SwipeDragCallback wraps the adapter so ItemTouchHelper can move rows when they are dragged.
    SwipeDragCallback callback_ = new SwipeDragCallback(sectionAdapter);
    itemTouchHelper = new ItemTouchHelper(callback_);
    itemTouchHelper.attachToRecyclerView(recyclerView);
    // A null constraint fills the adapter with the unfiltered section list; FilterCompleteListener
    // runs once filtering ends.
    sectionAdapter.sectionFilter.filter(null, new FilterCompleteListener(this));
    // Build.MANUFACTURER is matched case-sensitively against this fixed list; the auto-start hint
    // shows only for a listed maker, when "showAutoStartSetting" is "true", and never for the
    // default id.
    final List oemList = Arrays.asList("xiaomi", "oppo", "vivo", "Letv", "Honor");
    boolean isOem = oemList.contains(Build.MANUFACTURER);
    String showInstructions = SettingsHelper.getStringPreference(activity_, Integer.MAX_VALUE, "showAutoStartSetting", R.string.default_showAutoStartSetting);
    boolean oemSelected = isOem && showInstructions.equals("true") && !MeteogramUtils.isDefaultWidgetId(appWidgetId);
    findViewById(R.id.top_info_block).setVisibility(oemSelected ? 0 : 8);
    boolean ignoringDoze = false;
    if (!MeteogramUtils.isDefaultWidgetId(appWidgetId)) {
      PowerManager powerManager_ = (PowerManager) getSystemService("power");
      if (powerManager_ != null) {
        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // intent without subscribing to anything.
        Intent batteryStatus = registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        if (batteryStatus != null) {
          int chargePlug = batteryStatus.getIntExtra("plugged", -1);
          // Plug values 1, 2 and 4 count as charging; a missing extra gives -1, which counts as
          // not charging. The battery hint shows only when not charging, power-save mode is on and
          // the app is not exempt from battery optimizations.
          boolean isCharging = (chargePlug == 1 || chargePlug == 2) ? true : chargePlug == 4;
          ignoringDoze = (!isCharging && powerManager_.isPowerSaveMode() && !powerManager_.isIgnoringBatteryOptimizations(getPackageName()));
        }
      }
    }
    findViewById(R.id.optimizations_info_block).setVisibility(ignoringDoze ? 0 : 8);
    boolean useData = false;
    if (!MeteogramUtils.isDefaultWidgetId(appWidgetId)) {
      ConnectivityManager connectivityManager_ = (ConnectivityManager) getSystemService("connectivity");
      // The data hint shows when the active network is metered and the background data status is
      // 3, which ConnectivityManager reports when background data is restricted for this app.
      if (connectivityManager_.isActiveNetworkMetered() && ConnectivityManagerCompat.getRestrictBackgroundStatus(connectivityManager_) == 3) {
        useData = true;
      }
    }
    findViewById(R.id.use_data_info_block).setVisibility(useData ? 0 : 8);
    boolean backgroundRestricted = false;
    if (!MeteogramUtils.isDefaultWidgetId(appWidgetId)) {
      ActivityManager activityManager_ = (ActivityManager) getSystemService("activity");
      // isBackgroundRestricted exists from API 28, so older devices never show this hint.
      if (Build.VERSION.SDK_INT >= 28) {
        backgroundRestricted = activityManager_.isBackgroundRestricted();
      }
    }
    findViewById(R.id.background_restricted_info_block).setVisibility(backgroundRestricted ? 0 : 8);
    boolean doLogging = SettingsHelper.getStringPreference(activity_, appWidgetId, "debugMode", R.string.default_debugMode).equals("true");
    // The logging panel shows only for real widgets with "debugMode" on; its text lists the
    // widget's workers.
    boolean showLogging = doLogging && !MeteogramUtils.isDefaultWidgetId(appWidgetId);
    findViewById(R.id.logging_container).setVisibility(showLogging ? 0 : 8);
    if (showLogging) {
      String text = getString(R.string.info_logging) + " " + SettingsHelper.describeWorkers(activity_, appWidgetId, false);
      ((TextView) findViewById(R.id.logging_text)).setText(text);
    }
    livePreviewController = new BillingManager(activity_, appWidgetId, true, false);
    fetchConfigInfo(false);
    // Passing true makes the banner decide now whether the translation notice is due.
    updateTranslationBanner(rootView, true);
    CompletableFuture future = new CompletableFuture<>();
    // The integrity check completes the future, and IntegrityErrorHandler handles its outcome on
    // completion.
    IntegrityResult.check(activity_, future, true);
    future.whenComplete(new IntegrityErrorHandler(this, 0));
    findViewById(R.id.ad_banner).setOnClickListener(onSaveClick);
    findViewById(R.id.load_server).setOnClickListener(onLoadClick);
    findViewById(R.id.save_file).setOnClickListener(onExportClick);
    findViewById(R.id.load_file).setOnClickListener(onImportClick);
    findViewById(R.id.load_file).setOnLongClickListener(onTimeLongClick);
    findViewById(R.id.data_usage).setOnClickListener(onDataUsageClick);
    findViewById(R.id.cache_size).setOnClickListener(onBackupClick);
    findViewById(R.id.preview_reload).setOnClickListener(onRefreshClick);
    findViewById(R.id.stop_refresh).setOnClickListener(onStopClick);
    findViewById(R.id.livePreviewToggleButton).setOnClickListener(new ActionClickListener(1, this, rootView));
    setupFab();
    // The stored tooltip value is handed to an Envelope posted one second later on the main
    // thread, together with the live-preview button.
    String tooltip = SettingsHelper.getStringPreference(activity_, 2147483644, "livePreviewToggleButton", R.string.default_livePreviewToggleButton);
    FloatingActionButton targetFab = (FloatingActionButton) findViewById(R.id.livePreviewToggleButton);
    if (targetFab != null) {
      new Handler(Looper.getMainLooper()).postDelayed(new Envelope(9, targetFab, tooltip), 1000L);
    }
    // Debug mode reveals the cache-size and reset-cache controls, which stay hidden otherwise.
    final String string5 = SettingsHelper.getStringPreference(activity_, appWidgetId, "debugMode", R.string.default_debugMode);
    if (string5.equals("true")) {
      findViewById(R.id.cache_size).setVisibility(View.VISIBLE);
      findViewById(R.id.reset_cache).setVisibility(View.VISIBLE);
    }
    
    // The stored live-preview flag picks the start state; the off path passes true, which also
    // hides the preview view.
    String fromRotation = SettingsHelper.getStringPreference(activity_, 2147483644, "livePreview", R.string.default_livePreview);
    if (fromRotation.equals("true")) {
      setLivePreviewOn();
    } else {
      setLivePreviewOff(true);
    }
    
    // The section is opened after a one-second delay instead of now; if its row has no view holder
    // yet, selectSection scrolls to it rather than opening it.
    if (section != null) {
      new Handler(Looper.getMainLooper()).postDelayed(new Envelope(11, this, section), 1000L);
    }
    
    if (SettingsHelper.matchesSetting(activity_, "locationMethod", "detect")) {
      SettingsHelper.runOnMainDelayed(this, appWidgetId, onLivePreviewClick);
    }
    
    // The default id is rescheduled under the "app_notifications" label and any other widget under
    // "missing_work".
    String text = "missing_work";
    if (MeteogramUtils.isDefaultWidgetId(appWidgetId)) text = "app_notifications";
    MeteogramWidget.rescheduleIfNeeded(appWidgetId, activity_, text);
    
    SettingsHelper.requestNotificationPermission(this, appWidgetId, this.onLivePreviewLongClick);
  }
  
  @Override
  public final void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    FragmentManager fragmentManager = getSupportFragmentManager();
    if (fragmentManager.getBackStackEntryCount() > 0) {
      SettingsFragment last = (SettingsFragment) topFragment(fragmentManager);
      if (sectionNames.contains(last.tag)) {
        selectSection(last.tag);
      }
    }
  }

  /**
   * openSectionFragment tags each fragment with the back-stack count at the time it was added, so
   * the top entry has tag count − 1; with two entries the lookup uses "1". An empty back stack
   * gives null.
   */
  public static Fragment topFragment(FragmentManager fragmentManager) {
    int lastIndex = fragmentManager.getBackStackEntryCount() - 1;
    return fragmentManager.getBackStackEntryCount() > 0 ? fragmentManager.findFragmentByTag(Integer.toString(lastIndex)) : null;
  }
  
  @Override
  public final void attachBaseContext(Context newBase) {
    LocaleContextWrapper.syncAppLocale(newBase);
    super.attachBaseContext(newBase);
  }
  
  /**
   * Accepts either a plain EditText or a CompoundEditText wrapper and returns the inner field; any
   * other view type throws ClassCastException.
   */
  public static EditText findEditText(HighlightViewHolder holder, int resourceId) {
    View target = holder.divider.findViewById(resourceId);
    EditText result_;
    result_ = (target instanceof EditText) ? (EditText) target : ((CompoundEditText) target).getControl();
    return result_;
  }
  
  /**
   * Same unwrapping for CompoundTextView; any other view type throws ClassCastException.
   */
  public static TextView asTextView(View view) {
    TextView result_;
    result_ = (view instanceof TextView) ? (TextView) view : ((CompoundTextView) view).getControl();
    return result_;
  }
  
  /**
   * Same unwrapping for CompoundSwitch. isSectionEnabled relies on the ClassCastException thrown
   * here for other view types, and updateTypeface catches it.
   */
  public static CompoundButton asCompoundButton(View view) {
    CompoundButton result_;
    result_ = (view instanceof CompoundButton) ? (CompoundButton) view : ((CompoundSwitch) view).getControl();
    return result_;
  }
  
  /**
   * Reads the five location fields exactly as they are displayed, with no parsing or validation;
   * the row layout must contain all five views.
   */
  public static LocationInfo readFormValues(HighlightViewHolder holder) {
    View root = holder.divider;
    TextView longPlaceNameView = root.findViewById(R.id.long_place_name_text);
    EditText placeNameEdit = findEditText(holder, R.id.place_name_edit_text);
    TextView latitudeView = root.findViewById(R.id.latitude_text);
    TextView longitudeView = root.findViewById(R.id.longitude_text);
    TextView countryView = root.findViewById(R.id.country_text);
    
    String longPlaceName = longPlaceNameView.getText().toString();
    String userEntry = placeNameEdit.getText().toString();
    String latitude = latitudeView.getText().toString();
    String longitude = longitudeView.getText().toString();
    String country = countryView.getText().toString();
    return new LocationInfo(longPlaceName, userEntry, latitude, longitude, country);
  }

  public static void setLinkedTextOnHolder(HighlightViewHolder holder, int viewResId, String source) {
    setLinkedText(holder.divider, viewResId, source);
  }
  
  /**
   * A null root does nothing; otherwise the view found is handled by setViewVisibility, including
   * the -1 toggle.
   */
  public final void setViewVisibilityById(int viewResId, View root, int visibilityFlag, boolean animate) {
    if (root == null) {
      return;
    }
    setViewVisibility(root.findViewById(viewResId), visibilityFlag, animate);
  }

  /**
   * Builds the upgrade panel. Entitlement and the "hidePremium" flag decide whether the subscribed
   * button and the premium button appear, and the platinum one-time and subscription buttons are
   * set up every time.
   */
  public final void setupSubscriptionViews(View view, boolean upgrade_flag) {
    if (view == null) return;
    CompoundSpinner spinner = view.findViewById(R.id.subs_period_spinner);
    if (spinner != null) {
      spinner.setOnItemSelectedListener(new SpinnerSelectionListener3(this, spinner, view, upgrade_flag));
    }
    HashMap<String, ButtonBinding> map = new HashMap<>();
    boolean doMap = MeteogramUtils.isEntitled(activity, true, true);
    boolean doPremiumButton_ = SettingsHelper.getStringPreference(activity, Integer.MAX_VALUE, "hidePremium", SettingsHelper.getDefaultResId(activity, "hidePremium")).equals("true");
    // The subscribed button shows only when the user is neither entitled nor has "hidePremium" set
    // to "true".
    setViewVisibilityById(R.id.premium_version_subscribed_button, view, (!doMap && !doPremiumButton_) ? 0 : 8, false);
    if (!doMap) {
      map.put("app", new ButtonBinding(R.id.premium_version_button, R.string.premium_version));
      setupPurchaseButtons(view, "inapp_premium", map);
    }
    // The same map is cleared between product groups, so period keys from one group cannot bind
    // buttons for the next.
    map.clear();
    
    map.put("app", new ButtonBinding(R.id.platinum_version_button, R.string.platinum_version));
    setupPurchaseButtons(view, "inapp_platinum", map);
    map.clear();
    
    map.put("p1m", new ButtonBinding(R.id.platinum_version_1m_button, R.string.platinum_1m));
    map.put("p3m", new ButtonBinding(R.id.platinum_version_3m_button, R.string.platinum_3m));
    map.put("p1y", new ButtonBinding(R.id.platinum_version_1y_button, R.string.platinum_1y));
    setupPurchaseButtons(view, "subs_platinum", map);
    View button = (Button) view.findViewById(R.id.redeem_subscription_button);
    if (button != null) {
      button.setOnClickListener(new ConfigureClickListener(this, 21));
    }
    
    TextView subscriptionText_ = view.findViewById(R.id.subscription_text);
    if (subscriptionText_ != null) {
      // Entitled users see the renewal wording and others the checking wording; upgrade_flag adds
      // the premium hint, and trim removes the trailing space when the hint is empty.
      String checkingText = getString(R.string.checking_subscription_text,
          getString(doMap ? R.string.checking_subscription_renew : R.string.checking_subscription,
              upgrade_flag ? getString(R.string.premium_hint) : "").trim());
      subscriptionText_.setMovementMethod(LinkMovementMethod.getInstance());
      subscriptionText_.setText(HtmlCompat.fromHtml(checkingText, 0));
    }
    TextView cancelText_ = view.findViewById(R.id.cancel_subscription_text);
    if (cancelText_ != null) {
      String string4 = SettingsHelper.getStringPreference(activity, 2147483644, "subsType", R.string.default_subsType);
      // A stored subscription type of "ren" selects the renewal version of the cancel text.
      int resId = (!string4.equals("ren")) ? R.string.cancel_subscription_text : R.string.cancel_subscription_text_renewal;
      String cancelMessage = getString(resId);
      cancelText_.setText(HtmlCompat.fromHtml(cancelMessage, 0));
    }
  }
  
  /**
   * Each offer is matched to a button through its billingPeriod, such as "app", "p1m", "p3m" or
   * "p1y". Offers whose period has no entry in the map, and bindings whose button is not in the
   * view, are skipped.
   */
  public final void setupPurchaseButtons(View rootView, String subs_type_cache, HashMap<String, ButtonBinding> periods) {
    ConfigureActivity activity_ = activity;
    String subsType_ = SettingsHelper.getStringPreference(activity_, 2147483644, "subsType", R.string.default_subsType);
    // Prices are looked up for the product group and the stored subscription type; when the first
    // lookup returns nothing, it is asked once more before the loop.
    ArrayList offerList_ = livePreviewController.getProductPrices(subs_type_cache, subsType_);
    if (offerList_.isEmpty()) {
      offerList_ = livePreviewController.getProductPrices(subs_type_cache, subsType_);
    }
    Iterator iterator_ = offerList_.iterator();
    while (iterator_.hasNext()) {
      SubscriptionPlan storeItem_ = (SubscriptionPlan) iterator_.next();
      ButtonBinding buttonBinding_ = (ButtonBinding) periods.get(storeItem_.billingPeriod);
      if (buttonBinding_ != null) {
        Button button = rootView.findViewById(buttonBinding_.buttonId);
        if (button != null) {
          String versionTitle;
          // The label comes from the binding for the premium product and from the raw id for
          // "test_" products. Any other product uses the string resource
          // "button_<subsType>_<billingPeriod>", so subsType "ren" with period "p3m" looks up
          // "button_ren_p3m".
          if (storeItem_.productId.equals("inapp_premium")) {
            versionTitle = getString(buttonBinding_.labelResId);
          } else if (storeItem_.productId.startsWith("test_")) {
            versionTitle = storeItem_.productId;
          } else {
            String buttonTextKey = "button_" + storeItem_.subsType + "_" + storeItem_.billingPeriod;
            versionTitle = MeteogramUtils.getStringResourceByName(activity_, buttonTextKey);
          }
          // The button shows the label, a line break, and the formatted price in parentheses;
          // tapping it starts ActionClickListener action 2 for that offer.
          button.setText(new StringBuilder(versionTitle).append("\n(").append(storeItem_.formattedPrice).append(")").toString());
          button.setOnClickListener(new ActionClickListener(2, this, storeItem_));
        }
      }
    }
  }
  
  /**
   * Shows average traffic per counted day. The TrafficStats counters for this app's uid run from
   * boot, so the first call saves them as the reference, and every call stores the latest values
   * under "lastRxBytes" and "lastTxBytes".
   */
  public final void updateDataUsage(HighlightViewHolder holder) {
    View root = holder.divider;
    Pattern numberPattern = MeteogramUtils.numberPattern;
    int uid = android.os.Process.myUid();
    long totalRxBytes_ = TrafficStats.getUidRxBytes(uid);
    long totalTxBytes_ = TrafficStats.getUidTxBytes(uid);
    ConfigureActivity activity_ = activity;
    
    String lastRefXB = SettingsHelper.getWidgetString(activity_, "referenceRxBytes");
    String lastRefYB = SettingsHelper.getStringPreference(activity_, Integer.MAX_VALUE, "referenceTxBytes", SettingsHelper.getDefaultResId(activity_, "referenceTxBytes"));
    
    long referenceRxBytes = (lastRefXB == null)? totalRxBytes_ : Long.parseLong(lastRefXB);
    long referenceTxBytes = (lastRefYB == null)? totalTxBytes_ : Long.parseLong(lastRefYB);
    String valueStringX = Long.toString(totalRxBytes_);
    String valueStringY = Long.toString(totalTxBytes_);
    
    if (lastRefXB == null) {
      SettingsHelper.putPreferenceString(Integer.MAX_VALUE, activity_, "referenceRxBytes", valueStringX);
    }
    if (lastRefYB == null) {
      SettingsHelper.putPreferenceString(Integer.MAX_VALUE, activity_, "referenceTxBytes", valueStringY);
    }
    SettingsHelper.putPreferenceString(Integer.MAX_VALUE, activity_, "lastRxBytes", valueStringX);
    SettingsHelper.putPreferenceString(Integer.MAX_VALUE, activity_, "lastTxBytes", valueStringY);
        
    // Counters restart after a reboot and can fall below the stored reference; the negative
    // difference is clamped to 0 rather than shown.
    long valueX = totalRxBytes_ - referenceRxBytes;
    long valueY = totalTxBytes_ - referenceTxBytes;
    if (valueX < 0) {
      valueX = 0;
    }
    if (valueY < 0) {
      valueY = 0;
    }
    final String emptyText = "";
    String avgRxBytes = emptyText;
    String avgTxBytes = emptyText;
    String countForDataUsage = SettingsHelper.getStringPreference(activity_, Integer.MAX_VALUE, "countForDataUsage", R.string.default_countForDataUsage);
    int count = Integer.parseInt(countForDataUsage);
    // Example: reference 10,000,000 received bytes, current 40,000,000, and a count of 3 give
    // 10,000,000 bytes per day before formatting. A count of 0 or less leaves both fields empty,
    // so there is no division by zero.
    if (count > 0) {
      avgRxBytes = MeteogramUtils.formatBytes(valueX / count);
      avgTxBytes = MeteogramUtils.formatBytes(valueY / count);
    }
    ((TextView)root.findViewById(R.id.data_usage_total_rx)).setText(avgRxBytes);
    ((TextView)root.findViewById(R.id.data_usage_total_tx)).setText(avgTxBytes);
    ((TextView)root.findViewById(R.id.data_usage_days)).setText(countForDataUsage);
  }
  
  public final void updateTranslationBanner(View view, boolean first) {
    ConfigureActivity activity_ = activity;
    // Only the first call decides whether the banner is due: more than 600000 ms, ten minutes,
    // must have passed since "lastShowedTranslationsInfo", and when it has, the timestamp moves to
    // now. The notice therefore appears at most once per ten minutes across openings.
    if (first) {
      Pattern numberPattern = MeteogramUtils.numberPattern;
      String timeStamp = SettingsHelper.getWidgetString(activity_, "lastShowedTranslationsInfo");
      long now = new Date().getTime();
      boolean nowAfter = (now - Long.parseLong(timeStamp)) > 600000;
      if (nowAfter) {
        SettingsHelper.putPreferenceString(Integer.MAX_VALUE, activity_, "lastShowedTranslationsInfo", String.valueOf(now));
      }
      showTranslationInfo = nowAfter;
    }
    
    String translationProgress_ = SettingsHelper.getWidgetString(activity_, "translationProgress");
    // The stored progress is a percentage string; for example "87.5" counts as incomplete when the
    // banner is due, while "100" never does.
    boolean isTranslationIncomplete_ = (Float.parseFloat(translationProgress_) < 100.0f) && showTranslationInfo;

    if (isTranslationIncomplete_) {
      String localeFound_ = MeteogramUtils.getAppLocale(activity_);
      String friendlyName_ = MeteogramUtils.getStringResourceByName(activity_, "locale_" + localeFound_);
      // Fallback to uppercase ISO code if no resource found
      String displayName_ = (friendlyName_ != null) ? friendlyName_ : localeFound_.toUpperCase(Locale.ROOT);
      setLinkedText(view, R.id.translation_help_text, getString(R.string.translation_help_text, displayName_, translationProgress_));
    }
    
    findViewById(R.id.translation_help_block).setVisibility(isTranslationIncomplete_ ? 0 : 8);
    
    boolean isDefaultLocation_ = MeteogramUtils.isEntitled(activity_, true, true);
    // The ad banner stays hidden for entitled users and also whenever the translation banner is
    // showing, so the two never appear together.
    boolean showAdBanner = !(isDefaultLocation_ || isTranslationIncomplete_);
    
    findViewById(R.id.ad_banner).setVisibility(showAdBanner ? 0 : 8);
  }
  
  public final void openHelp(String name) {
    // Setting "helpLinks" to "false" turns help links off; otherwise the section name is appended
    // to the help site's path.
    if (
      SettingsHelper
      .getStringPreference(activity, Integer.MAX_VALUE, "helpLinks", R.string.default_helpLinks)
      .equals("false")
    ) { return; }
    String urlString_ = "https://weather-help.example/help/" + name;
    try {
      // Without an app that can open the link, the exception is swallowed and nothing happens.
      startActivity(new Intent("android.intent.action.VIEW", Uri.parse(urlString_)));
    } catch (android.content.ActivityNotFoundException unused_) {
      // No browser available
    }
  }

  /**
   * The signature public void (View) suits an android:onClick layout attribute; the view's tag
   * must be a String naming the help page.
   */
  public void onClickHelp(View view) {
    openHelp((String) view.getTag());
  }
  
  /**
   * Opens a section's settings inside its list row and tracks it on the back stack.
   */
  public final void openSectionFragment(HighlightViewHolder viewHolder) {
    if (viewHolder == null) return;
    String sectionName = viewHolder.label;
    SettingsFragment fragment = new SettingsFragment();
    Bundle bundle = new Bundle();
    bundle.putString("tag", sectionName);
    bundle.putInt("appWidgetId", appWidgetId);
    bundle.putBoolean("appFromWidget", isFromWidget);
    fragment.setArguments(bundle);
    FragmentManager fragmentManager = getSupportFragmentManager();
    // Pending transactions run first so the back-stack count used for the tag below is current.
    fragmentManager.executePendingTransactions();
    // Registering for the same request key replaces the previous listener, so only the most
    // recently opened section receives the fragment's result.
    fragmentManager.setFragmentResultListener("request_section_fragment", this, new ConfigureFragmentCallback(this, sectionName, viewHolder, fragment));
    ConfigureSession backStackListener = activeSession = new ConfigureSession(this, fragmentManager, sectionName, viewHolder);
    fragmentManager.addOnBackStackChangedListener(backStackListener);
    // The tag is the count before this entry is added, which is the value topFragment derives
    // later; the fragment replaces the contents of the row's own container.
    String fragmentTag = Integer.toString(fragmentManager.getBackStackEntryCount());
    fragmentManager.beginTransaction().replace(viewHolder.group.getId(), fragment, fragmentTag).addToBackStack(null).commit();
  }
  
  /**
   * The row may be off screen, in which case findViewHolderForAdapterPosition returns null.
   */
  public final void selectSection(String sectionName) {
    int index;
    index = SectionListAdapter.findSectionIndex(sectionAdapter.sections, sectionName);
    HighlightViewHolder holder = (HighlightViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
    FragmentManager fragmentManager = getSupportFragmentManager();
    if (fragmentManager.getBackStackEntryCount() > 0) {
      SettingsFragment fragment_ = (SettingsFragment) topFragment(fragmentManager);
      // When the same section is already open and its row is bound, the section's listener is told
      // it is expanded and nothing is replaced; any other open section is popped first.
      if (sectionName.equals(fragment_.tag) && holder != null) {
        notifySectionChanged(holder, sectionOf(holder), true);
        return;
      }
      fragmentManager.popBackStack();
    }
    // With no view holder the section cannot open yet, so its name is parked in
    // pendingFocusSection and the list scrolls to it.
    if (holder == null) {
      SectionListAdapter.pendingFocusSection = sectionName;
      int position_ = SectionListAdapter.findSectionIndex(sectionAdapter.sections, sectionName);
      recyclerView.scrollToPosition(position_);
    } else {
      openSectionFragment(holder);
    }
  }
  
  /**
   * The callback is stored before the launch so the result handler has a target. After the launch,
   * each permission's "firstTime_<permission>" flag is set to "false".
   */
  public final void requestPermissions(ConfigureCallbacks callback, List<String> permissions) {
    permissionCallback = callback;
    ActivityResultLauncher launcher_ = this.permissionLauncher;
    Pattern numberPattern = MeteogramUtils.numberPattern;
    launcher_.launch(permissions.toArray(new String[0]));
    for (int i = 0; i < permissions.size(); i++) {
      String settingName_ = "firstTime_" + permissions.get(i);
      SettingsHelper.setWidgetString(activity, settingName_, "false");
    }
  }
  
  public final void refreshItem(String key) {
    int index;
    index = SectionListAdapter.findSectionIndex(sectionAdapter.sections, key);
    // A non-null payload makes this a partial rebind of that one row. A section that the list
    // does not show is skipped.
    if (index >= 0) sectionAdapter.notifyItemChanged(index, "dummy");
  }
  
  /**
   * Asks the server for the account's saved slots; OptionCategory receives the answer together
   * with the row that asked. A null holder sends nothing.
   */
  public final void fetchSlotInfo(HighlightViewHolder holder) {
    if (holder == null) return;
    final ConfigureActivity activity_ = activity;
    String accountName_ = MeteogramUtils.getAccountId(activity_, 256);
    String urlString_ = MeteogramUtils.getServerUrl(activity_) + "/getSlotInfo/" + accountName_;
    WeatherFetchTask myTask = new WeatherFetchTask(urlString_);
    OptionCategory fetchCallback = new OptionCategory(this, holder);
    ServiceHolder.getInstance().executeTask(myTask, fetchCallback);
  }
  
  /**
   * The request is a JSON object of account name, account flag, action "increase" and the credit
   * count, URI-encoded and appended to the path; an amount of 50 is sent as "credits": "50".
   * CreditsCallback handles the reply.
   */
  public final void purchaseCredits(int creditsAmount) {
    ConfigureActivity activity_ = activity;
    String urlString_ = MeteogramUtils.getNodeServerUrl(activity_, appWidgetId) + "/queryDataCredits/";
    String accountName_ = MeteogramUtils.getAccountId(activity_, 256);
    String realAccount_ = MeteogramUtils.getAccountFlag(activity_);
    String jsonString_ = MeteogramUtils.toFilteredJsonString(new String[][]{
        {"accountName", accountName_, null},
        {"realAccount", realAccount_, null},
        {"action", "increase", null},
        {"credits", Integer.toString(creditsAmount), null},
    });
    urlString_ = urlString_ + Uri.encode(jsonString_);
    WeatherFetchTask myTask = new WeatherFetchTask(urlString_);
    CreditsCallback creditsCallback_ = new CreditsCallback(this);
    ServiceHolder.getInstance().executeTask(myTask, creditsCallback_);
  }
  
  /**
   * Opens the bundled file picker, starting in the app's external files folder and showing only
   * names that end in ".json"; the match is case-sensitive, so ".JSON" names stay hidden. Nothing
   * opens when that folder is unavailable.
   */
  private void openFilePicker() {
      Pattern numberPattern = MeteogramUtils.numberPattern;
      File extStorage = activity.getExternalFilesDir(null);
      if (extStorage != null) {
        Boolean do_return_ = Boolean.TRUE;
        String picker_start_file_ = extStorage.getAbsolutePath();
        Pattern patternJson = Pattern.compile(".*\\.json$");
        ArrayList<PatternFileFilter> file_extensions_ = new ArrayList<>();
        if (patternJson != null) {
          file_extensions_.add(new PatternFileFilter(patternJson, false));
        }
        CompositeFileFilter filter_ = new CompositeFileFilter(file_extensions_);
        Intent intent_ = new Intent(this, FilePickerActivity.class);
        intent_.putExtra("arg_filter", filter_);
        intent_.putExtra("arg_closeable", do_return_);
        intent_.putExtra("arg_start_path", new File("/"));
        if (picker_start_file_ != null) {
          intent_.putExtra("arg_current_path", new File(picker_start_file_));
        }
        // Both load paths in handleFileAction use filePickerLauncher, so one callback receives
        // results from either picker.
        filePickerLauncher.launch(intent_);
      }
    }

  /**
   * Returns true when an account exists. Otherwise it shows a message, starts the account chooser
   * and returns false, so the caller should stop and wait for the chooser result.
   */
  public final boolean ensureAccount() {
    if (MeteogramUtils.hasAccount(activity)) {
      return true;
    }
    Snackbar.make(findViewById(R.id.main_container), R.string.info_account_needed, Snackbar.LENGTH_LONG).show();
    pickAccount();
    return false;
  }
    
  public final void pickAccount() {
    // When the services check fails, or the chooser cannot be started below, the stored account is
    // cleared and the same message is shown.
    if (!MeteogramUtils.checkPlayServices(this)) {
      clearAccount();
      Snackbar.make(findViewById(R.id.main_container), R.string.google_play_services_unavailable, Snackbar.LENGTH_LONG).show();
    } else {
      try {
        String[] accountTypes_ = new String[] {"com.google"};
        ConfigureActivity activity_ = activity;
        String accountName_ = SettingsHelper.getStringPreference(activity_, Integer.MAX_VALUE, "accountName", R.string.default_account);
        Account selectedAccount_ = new Account(accountName_, "com.google");
        // The chooser lists only accounts of type "com.google" and preselects the stored account
        // name.
        Intent intent_ = AccountManager.newChooseAccountIntent(selectedAccount_, null, accountTypes_, null, null, null, null);
        
        // The "overrideTheme" extra is 0 when the stored app theme is "dark" and 1 for any other
        // theme.
        String string5 = SettingsHelper.getStringPreference(activity_, Integer.MAX_VALUE, "appTheme", R.string.default_appTheme);
        if (string5.equals("dark")) {
          intent_.putExtra("overrideTheme", 0);
        } else {
          intent_.putExtra("overrideTheme", 1);
        }
        intent_.putExtra("overrideCustomTheme", 0);
        accountChooserLauncher.launch(intent_);
      } catch (ActivityNotFoundException unused_) {
        clearAccount();
        Snackbar.make(findViewById(R.id.main_container), R.string.google_play_services_unavailable, Snackbar.LENGTH_LONG).show();
      }
    }
  }
  
  /**
   * Resets "accountName" to its default in two stores, then resets the token settings that depend
   * on an account.
   */
  public final void clearAccount() {
    String emptyText = getString(R.string.default_account);
    SettingsHelper.setWidgetString(activity, "accountName", emptyText);
    emptyText = getString(R.string.default_account);
    SettingsHelper.putPreferenceString(2147483644, activity, "accountName", emptyText);
    resetAccountDefaults();
  }
  
  /**
   * Mode -1 toggles: a VISIBLE view becomes GONE, and a view in any other state becomes VISIBLE,
   * including INVISIBLE. An unchanged state returns early, so no animation is posted. With
   * animate, the change is left to VisibilityRunnable; otherwise it is applied now along with the
   * RecyclerView layout-param adjustment.
   */
  public final void setViewVisibility(View view, int mode, boolean animate) {
    if (view == null) {
      return;
    }
    if (mode == -1) {
      mode = (view.getVisibility() == 0) ? 8 : 0;
    }
    if (view.getVisibility() == mode) {
      return;
    }
    if (animate) {
      view.post(new VisibilityRunnable(this, view, mode, 3));
      return;
    }
    view.setVisibility(mode);
    setVisibilityLayout(view, mode);
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    if (refreshTimer != null) {
      refreshTimer.cancel();
    }
    if (livePreviewController != null) {
      livePreviewController.disconnect();
    }
    LinearLayout adView = findViewById(R.id.adView);
    if (adView != null) {
      adView.removeAllViews();
    }
  }
  
  @Override
  public final void onStop() {
    super.onStop();
    // The timer is stopped only while live preview is on; when it is off, setLivePreviewOff has
    // already stopped it. Passing false keeps the preview visible.
    CustomImageView previewView = getPreviewView();
    if (previewView != null && !previewView.refreshing) {
      stopLivePreviewTimer(false);
    }
  }
  
  @Override
  public final void onResume() {
    // The timer restarts only while live preview is on and no timer is pending; pendingClick is
    // set by startLivePreviewTimer and cleared by stopLivePreviewTimer, which prevents a second
    // schedule.
    super.onResume();
    resumed = true;
    CustomImageView previewView = getPreviewView();
    if (previewView != null && !previewView.refreshing && !previewView.pendingClick) {
      startLivePreviewTimer();
    }
    // The device-state check runs only while the controller's last response is 0 and it is not
    // showing a snackbar.
    if (livePreviewController != null && livePreviewController.lastResponse == 0 && !livePreviewController.showSnackbar) {
      livePreviewController.checkDeviceState();
    }
  }
  
  @Override
  public final void onPause() {
    super.onPause();
    // Mirrors onStop, so the preview stops refreshing while the activity is in the background.
    CustomImageView previewView = getPreviewView();
    if (previewView != null && !previewView.refreshing) {
      stopLivePreviewTimer(false);
    }
    resumed = false;
  }

  /**
   * The timer is nulled after cancel because a cancelled Timer cannot schedule again. Clearing
   * pendingClick lets onResume start a fresh one, and hidePreview also hides the preview view.
   */
  public final void stopLivePreviewTimer(boolean hidePreview) {
    if (refreshTimer != null) {
      refreshTimer.cancel();
    }
    refreshTimer = null;
    CustomImageView previewView = getPreviewView();
    if (previewView != null) {
      if (hidePreview) {
        previewView.setVisibility(View.GONE);
      }
      previewView.pendingClick = false;
    }
  }

  /**
   * Refreshes the preview once right away, then every 1000 ms after a 4000 ms delay.
   */
  public final void startLivePreviewTimer() {
    CustomImageView customImageView = getPreviewView();
    if (customImageView == null) {
      return;
    }
    customImageView.setContext(this);
    customImageView.loading = false;
    Envelope refreshTask = new Envelope(8, this, customImageView);
    customImageView.post(refreshTask);
    Handler handler = new Handler(Looper.getMainLooper());
    // Timer tasks run on the Timer's own thread, so PostingTimerTask hands each refresh to a
    // main-looper Handler, where the view can be touched.
    PostingTimerTask timerTask = new PostingTimerTask(handler, refreshTask);
    // An existing timer is reused and receives this task in addition to any it already holds.
    if (refreshTimer == null) {
      refreshTimer = new Timer();
    }
    refreshTimer.schedule(timerTask, 4000L, 1000L);
    customImageView.pendingClick = true;
  }
  
  /**
   * Favourites are stored as one JSON object keyed by the "latitude,longitude" text, so latitude
   * "60.17" and longitude "24.94" give the key "60.17,24.94". Adding overwrites any entry with the
   * same key, and removing deletes it; the result is written to both stores. A malformed stored
   * value throws JSONException to the caller.
   */
  public final void saveFavouriteLocation(HighlightViewHolder holder, boolean add) throws JSONException {
    View root = holder.divider;
    LocationInfo info = readFormValues(holder);
    ConfigureActivity activity_ = activity;
    final String savedValues = SettingsHelper.getStringPreference(activity_, 2147483644, "favouriteLocations", R.string.default_favouriteLocations);
    String favorite_location_key_ = info.latitude + "," + info.longitude;
    JSONObject temp_JSON_Locations_Modified_ = new JSONObject(savedValues);
    if (add) {
      JSONObject newFavorite_ = new JSONObject();
      newFavorite_.put("longPlaceName", info.longPlaceName);
      newFavorite_.put("placeName", info.placeName);
      newFavorite_.put("latitude", info.latitude);
      newFavorite_.put("longitude", info.longitude);
      newFavorite_.put("countryCode", info.countryCode);
      String favorite_location_value_ = newFavorite_.toString();
      temp_JSON_Locations_Modified_.put(favorite_location_key_, newFavorite_);
      String temp_JSON_Locations_ = temp_JSON_Locations_Modified_.toString();
      SettingsHelper.putPreferenceString(Integer.MAX_VALUE, activity_, "favouriteLocations", temp_JSON_Locations_);
      SettingsHelper.putPreferenceString(2147483644, activity_, "favouriteLocations", temp_JSON_Locations_);
    } else {
      temp_JSON_Locations_Modified_.remove(favorite_location_key_);
      String temp_JSON_Locations_ = temp_JSON_Locations_Modified_.toString();
      SettingsHelper.putPreferenceString(Integer.MAX_VALUE, activity_, "favouriteLocations", temp_JSON_Locations_);
      SettingsHelper.putPreferenceString(2147483644, activity_, "favouriteLocations", temp_JSON_Locations_);
    }
  }

  public final void fillServerFileName(HighlightViewHolder holder, JSONObject slotInfo, int slot) {
    if (slotInfo == null) {
      return;
    }
    CompoundEditText fileNameEdit_ = (CompoundEditText) holder.divider.findViewById(R.id.widget_number);
    try {
      // The server's slot info holds one "tag_<slot>" name per slot, so slot 3 reads "tag_3". A
      // JSON null reads back as the text "null" and is replaced by a fresh default file name; any
      // other name has its date refreshed. A missing key leaves the field unchanged.
      String savedName_ = slotInfo.getString("tag_" + slot);
      fileNameEdit_.setText(savedName_.equals("null") ? defaultFileName() : formatDateTokens(activity, savedName_));
    } catch (JSONException unused_) {
    }
  }

  /**
   * Fills the cost table from the "creditCosting" JSON, which maps a key to a price string.
   */
  public final void showCreditCosts(HighlightViewHolder holder) {
    if (holder == null) return;
    View rootView = holder.divider;
    if (rootView == null) return;
    
    String packageName = getPackageName();
    Resources resources = getResources();
    ConfigureActivity activity_ = activity;
    String jsonString_ = SettingsHelper.getStringPreference(activity_, Integer.MAX_VALUE, "creditCosting", R.string.default_creditCosting);

    try {
      JSONObject jsonObject = new JSONObject(jsonString_);
      Iterator<String> keys = jsonObject.keys();
      while (keys.hasNext()) {
        final String key = keys.next();
        try {
          String creditPrice = jsonObject.getString(key);
          // Each key becomes a view id name by turning '.', '|' and '-' into '_', so "a.b|c-d"
          // looks up "a_b_c_d". Keys without a matching view are skipped, and malformed JSON
          // leaves the whole table unchanged.
          String resourceName = key.replace(".", "_")
                                .replace("|", "_")
                                .replace("-", "_");
          
          int resourceId = resources.getIdentifier(resourceName, "id", packageName);
          TextView textView = (TextView)rootView.findViewById(resourceId);
          if (textView != null) {
            textView.setText(creditPrice);
          }
        } catch (JSONException unused_) {
        }
      }
    } catch (JSONException unused_) {
    }

    String creditPrice_ = SettingsHelper.getStringPreference(activity_, Integer.MAX_VALUE, "tideCosting", R.string.default_tideCosting);
    ((TextView)rootView.findViewById(R.id.cost_header_tide)).setText(creditPrice_);
    TextView creditTextView_ = (TextView)rootView.findViewById(R.id.query_credits);
    if (creditTextView_ != null) {
      creditPrice_ = SettingsHelper.getStringPreference(activity_, Integer.MAX_VALUE, "credits", R.string.default_credits);
      creditTextView_.setText(creditPrice_);
    }
  }

  /**
   * Puts the main floating button into menu mode; setupAddButton switches the same button into add
   * mode, and calling this again restores menu mode. Tooltips need API 26.
   */
  public final void setupFab() {
    FloatingActionButton addLocationButton_ = findViewById(R.id.main_fab);
    if (addLocationButton_ != null) {
      addLocationButton_.setOnClickListener(onFabClick);
      addLocationButton_.setImageResource(R.drawable.ic_drawer_menu);
      if (Build.VERSION.SDK_INT >= 26) {
        addLocationButton_.setTooltipText(getString(R.string.drawer_title));
        addLocationButton_.setContentDescription(getString(R.string.drawer_title_widget));
      }
    }
  }
  
  /**
   * Passing false leaves the button as it is; only setupFab switches it back.
   */
  public static void setupAddButton(ConfigureActivity activity, boolean visible) {
    if (visible) {
      FloatingActionButton addLocationButton_ = (FloatingActionButton) activity.findViewById(R.id.main_fab);
      if (addLocationButton_ != null) {
        addLocationButton_.setOnClickListener(activity.onAddClick);
        addLocationButton_.setImageResource(R.drawable.ic_add);
        if (Build.VERSION.SDK_INT >= 26) {
          addLocationButton_.setTooltipText(activity.getString(R.string.add_location_menu));
          addLocationButton_.setContentDescription(activity.getString(R.string.add_location_menu));
        }
      }
    }
  }
  
  /**
   * Switches the live preview off. Setting refreshing makes onStop and onPause skip the timer, the
   * timer stops (hiding the preview when isOnPause is true), and the switch is unchecked only when
   * it differs.
   */
  public final void setLivePreviewOff(boolean isOnPause) {
    FloatingActionButton toggleButton_ = findViewById(R.id.livePreviewToggleButton);
    if (toggleButton_ != null) {
      toggleButton_.setImageResource(R.drawable.ic_cloud_download);
      if (Build.VERSION.SDK_INT >= 26) {
        toggleButton_.setTooltipText(getString(R.string.get_forecast));
      }
    }
    CustomImageView previewView = getPreviewView();
    if (previewView != null) {
      previewView.refreshing = true;
      stopLivePreviewTimer(isOnPause);
    }
    CompoundSwitch livePreviewSwitch = findViewById(R.id.live_preview);
    if (livePreviewSwitch != null && livePreviewSwitch.control.isChecked()) {
      livePreviewSwitch.setChecked(false);
    }
  }
  
  public final void setLivePreviewOn() {
    final ConfigureActivity activity_ = activity;
    // A widget with no stored reference size uses the live-preview width and height instead;
    // parseInt normalizes them, so "0400" is written as "400", and non-numeric text throws
    // NumberFormatException.
    String referenceWidth = SettingsHelper.getPreference(activity_, appWidgetId, "referenceWidth", null);
    String referenceHeight = SettingsHelper.getPreference(activity_, appWidgetId, "referenceHeight", null);
    if (referenceWidth == null) {
      String wstring = SettingsHelper.getStringPreference(activity_, appWidgetId, "livePreviewWidth", R.string.default_livePreviewWidth);
      String hstring = SettingsHelper.getStringPreference(activity_, appWidgetId, "livePreviewHeight", R.string.default_livePreviewHeight);
      referenceWidth = String.valueOf(Integer.parseInt(wstring));
      referenceHeight = String.valueOf(Integer.parseInt(hstring));
    }
    // The width goes through putGlobalString while the height goes into store 2147483644.
    SettingsHelper.putGlobalString(activity_, "referenceWidth", referenceWidth);
    SettingsHelper.putPreferenceString(2147483644, activity_, "referenceHeight", referenceHeight);
    FloatingActionButton toggleButton_ = findViewById(R.id.livePreviewToggleButton);
    if (toggleButton_ != null) {
      toggleButton_.setImageResource(R.drawable.ic_cloud);
      if (Build.VERSION.SDK_INT >= 26) {
        toggleButton_.setTooltipText(getString(R.string.pull_to_refresh));
      }
    }
    CustomImageView previewView_ = getPreviewView();
    if (previewView_ != null) {
      // Clearing refreshing lets onStop, onPause and onResume manage the timer again; the switch
      // is checked only when it differs.
      previewView_.refreshing = false;
      startLivePreviewTimer();
    }
    CompoundSwitch livePreviewSwitch = findViewById(R.id.live_preview);
    if (livePreviewSwitch != null && !livePreviewSwitch.control.isChecked()) {
      livePreviewSwitch.setChecked(true);
    }
  }

  /**
   * The view's tag is the 0–5 index set by loadOptionSetImages; an untagged view does nothing. The
   * option set's JSON is fetched from the same folder as its image.
   */
  public void loadOptionSetButton(View view) {
    if (view == null) {
      return;
    }
    Object tag = view.getTag();
    if (tag == null) {
      return;
    }
    int index_ = (Integer) tag;
    fetchJson(MeteogramUtils.getStaticServerUrl(activity, appWidgetId) + "/app/option-sets/" + optionSetNames[index_] + ".json", true,
        false);
  }

  /**
   * Fetches server-side configuration using device details. The task fields are set one by one: no
   * cache, the encoded device info as cache key, and limits of 3000 ms and 6000 ms. allow_override
   * is passed on to ConfigInfoCallback.
   */
  public final void fetchConfigInfo(boolean allow_override) {
    Pattern numberPattern = MeteogramUtils.numberPattern;
    ConfigureActivity activity_ = activity;
    String urlString_ = MeteogramUtils.getServerUrl(activity_) + "/getConfigInfo";
    String[][] deviceInfo_ = MeteogramUtils.buildDeviceInfoRows(activity_, false);
    String deviceData_ = Uri.encode(MeteogramUtils.toFilteredJsonString(deviceInfo_));
    WeatherFetchTask myTask = new WeatherFetchTask();
    myTask.context = null;
    myTask.useCache = false;
    myTask.cacheKey = deviceData_;
    myTask.cacheSubKey = null;
    myTask.sourceUrl = urlString_;
    myTask.timeoutMs = 3000;
    myTask.readTimeoutMs = 6000;
    ConfigInfoCallback configCallback_ = new ConfigInfoCallback(this, allow_override);
    ServiceHolder.getInstance().executeTask(myTask, configCallback_);
  }

  /**
   * The view's tag names both the target field's id and the "default_<tag>" string resource, so
   * tag "fontSize" resets the field with id fontSize from "default_fontSize" and puts the cursor
   * at the end. The confirmation message appears even when no field is found.
   */
  public void resetToDefault(View view) {
    String tag = (String) view.getTag();
    EditText text = (EditText) findViewById(getResources().getIdentifier(tag, "id", getPackageName()));
    if (text != null) {
      String defaultKey = "default_" + tag;
      text.setText(MeteogramUtils.getStringResourceByName(activity, defaultKey));
      text.setSelection(text.getText().length());
    }
    Snackbar.make(findViewById(R.id.main_container), R.string.info_reset_default, Snackbar.LENGTH_SHORT).show();
  }

  /**
   * Shows a dialog with only a message and OK and Cancel buttons; a null listener on a button just
   * dismisses the dialog.
   */
  public final void showConfirmDialog(
    String actionName,
    DialogInterface.OnClickListener positiveListener,
    DialogInterface.OnClickListener negativeListener,
    DialogInterface.OnCancelListener cancelListener
  ) {
    AlertDialog.Builder alertDialogBuilder_ = new AlertDialog.Builder(this.activity);
    alertDialogBuilder_.setPositiveButton(getString(R.string.alert_button_ok), positiveListener);
    alertDialogBuilder_.setNegativeButton(getString(R.string.alert_button_cancel), negativeListener);
    alertDialogBuilder_.setOnCancelListener(cancelListener);
    alertDialogBuilder_.setMessage(actionName);
    alertDialogBuilder_.create().show();
  }
  
  /**
   * A "fileDefaultStorageLocation" value of "true" uses the app's own folder, with the bundled
   * picker or a direct write; any other value goes through the system document picker. Actions
   * other than "load" and "save" do nothing.
   */
  public final void handleFileAction(HighlightViewHolder holder, String action) {
    final View widgetConfigure = holder.divider;
    
    final ConfigureActivity activity_ = activity;
    String storageValue_ = SettingsHelper.getStringPreference(activity_, 2147483644, "fileDefaultStorageLocation", R.string.default_fileDefaultStorageLocation);
    boolean internalStorage_ = storageValue_.equals("true");
    if (action.equals("load")) {
      if (internalStorage_) {
        openFilePicker();
      } else {
        Intent intent_ = buildFileIntent("android.intent.action.OPEN_DOCUMENT", null);
        if (intent_ != null) {
          try {
            filePickerLauncher.launch(intent_);
          } catch (ActivityNotFoundException unused_) {
            // No file picker available
          }
        }
      }
    } else if (action.equals("save")) {
      final CompoundSwitch collectCredentialsSwitch = (CompoundSwitch)widgetConfigure.findViewById(R.id.file_ignore_location);
      // A checked "ignore location" switch leaves the location rows out of the saved JSON.
      final boolean saveCredentials_ = !collectCredentialsSwitch.control.isChecked();
      String outData = buildSettingsJson(false, saveCredentials_);
      if (internalStorage_) {
        TextView widgetNumber = findEditText(holder, R.id.file_settings_name);
        String filename = widgetNumber.getText() + ".json";
        // The snackbar appears only when writeExternalFile returned a file.
        File result_ = MeteogramUtils.writeExternalFile(activity_, filename, outData);
        if (result_ != null) {
          Snackbar.make(findViewById(R.id.main_container), R.string.info_save_file, Snackbar.LENGTH_SHORT).show();
        }
      } else {
        String filename = defaultFileName() + ".json";
        // The system picker returns only a target document, so the JSON waits in the static field
        // for the create-document result callback.
        pendingExportJson = outData;
        Intent intent_ = buildFileIntent("android.intent.action.CREATE_DOCUMENT", filename);
        if (intent_ != null) {
          try {
            createDocumentLauncher.launch(intent_);
          } catch (ActivityNotFoundException unused_) {
            // No file picker available
          }
        }
      }
    }
  }
  
  /**
   * Cache-product version of setupSubscriptionViews: the same spinner, purchase buttons, redeem
   * button and cancel text, tied to the "inapp_cache" and "subs_cache" products. Its subscription
   * text is plain rather than HTML.
   */
  public static void setupSpinnerAndButtons(ConfigureActivity activity, View includedViewItem) {
    if (includedViewItem != null) {
      CompoundSpinner spinner_ = (CompoundSpinner)includedViewItem.findViewById(R.id.subs_period_spinner);
      if (spinner_ != null) {
        spinner_.setOnItemSelectedListener(new SpinnerSelectionListener(activity, spinner_, includedViewItem, 2));
      }
      
      HashMap<String, ButtonBinding> buttonMap_ = new HashMap<>();
      buttonMap_.put("app", new ButtonBinding(R.id.platinum_version_button, R.string.platinum_version));
      activity.setupPurchaseButtons(includedViewItem, "inapp_cache", buttonMap_);
      
      buttonMap_.clear();
      buttonMap_.put("p1m", new ButtonBinding(R.id.platinum_version_1m_button, R.string.platinum_1m));
      buttonMap_.put("p3m", new ButtonBinding(R.id.platinum_version_3m_button, R.string.platinum_3m));
      buttonMap_.put("p1y", new ButtonBinding(R.id.platinum_version_1y_button, R.string.platinum_1y));
      activity.setupPurchaseButtons(includedViewItem, "subs_cache", buttonMap_);

      View redeemButton_ = (Button) includedViewItem.findViewById(R.id.redeem_subscription_button);
      if (redeemButton_ != null) {
        redeemButton_.setOnClickListener(new ConfigureClickListener(activity, 21));
      }

      TextView subscriptionText_ = includedViewItem.findViewById(R.id.subscription_text);
      if (subscriptionText_ != null) {
        final String resId = activity.getString(R.string.settings_headers_extras);
        final String string = activity.getString(R.string.checking_subscription_text, resId);
        subscriptionText_.setText(string);
      }
      
      TextView cancelText = includedViewItem.findViewById(R.id.cancel_subscription_text);
      if (cancelText != null) {
        String string4 = SettingsHelper.getStringPreference(activity.activity, 2147483644, "subsType", R.string.default_subsType);
        int resId = (!string4.equals("ren")) ? R.string.cancel_subscription_text : R.string.cancel_subscription_text_renewal;
        String cancel_text = activity.getString(resId);
        cancelText.setText(HtmlCompat.fromHtml(cancel_text, 0));
      }
    }
  }
  
  /**
   * Returns null when the app's external folder is unavailable, so callers skip the launch. The
   * initial-location extra needs API 26 and is parsed from the folder's file path.
   */
  public final Intent buildFileIntent(String action, String fileName) {
    final ConfigureActivity activity_ = activity;
    Pattern numberPattern = MeteogramUtils.numberPattern;
    File extStorage = activity_.getExternalFilesDir(null);
    if (extStorage == null) return null;
    String copyFile = extStorage.getPath();
    Uri initialUri = Uri.parse(copyFile);
    Intent intent = new Intent(action);
    if (Build.VERSION.SDK_INT >= 26) {
      intent.putExtra("android.provider.extra.INITIAL_URI", initialUri);
    }
    if (fileName != null) {
      intent.putExtra("android.intent.extra.TITLE", fileName);
    }
    intent.addCategory("android.intent.category.OPENABLE");
    intent.setType("*/*");
    return intent;
  }

  /**
   * The location section always counts as disabled. When the section's include switch is on
   * screen, its checked state decides; otherwise the stored value in store 2147483644 decides,
   * with "default_<key>" as fallback, and only "true" counts. A view with that id that is not a
   * switch throws ClassCastException.
   */
  public final boolean isSectionEnabled(String key) {
    if (key.equals("location")) return false;
    Resources resources = getResources();
    final String packageName = getPackageName();
    View view = findViewById(resources.getIdentifier(key, "id", packageName));
    if (view == null) {
      String defaultKey = "default_".concat(key);
      int defaultValueResource = resources.getIdentifier(defaultKey, "string", packageName);
      String name = SettingsHelper.getStringPreference(activity, 2147483644, key, defaultValueResource);
      return name != null && name.equals("true");
    }
    return asCompoundButton(view).isChecked();
  }

  /**
   * Chooses the section icon colour: excluded when the section is off, included when it is on, and
   * for provider-backed sections the provider or unavailable colour.
   */
  public final int resolveIconColor(boolean hasIncludeSwitch_, String currentName, List<OptionItem> optionList) {
    final ConfigureActivity activity_ = activity;
    int colorId;
    if (hasIncludeSwitch_) {
        boolean isApiList = false;
        Iterator<OptionItem> it = optionList.iterator();
        while (true) {
            if (!it.hasNext()) break;
            if (it.next().role.equals("Provider")) {
                isApiList = true;
                break;
            }
        }

        // The three totals sections share their base section's provider, so "sunshineTotals"
        // becomes "sunshine" and the provider is read from "sunshineProvider".
        if (currentName.equals("precipitationTotals") || 
            currentName.equals("precipitationSnowTotals") || 
            currentName.equals("sunshineTotals")) {
            currentName = currentName.replace("Totals", "");
            isApiList = true; 
        }

        colorId = R.attr.sectionIconIncluded;
        if (isApiList) {
            String listlabel = currentName + "Provider";
            Resources resources = getResources();
            String packageName = getPackageName();
            View view = findViewById(resources.getIdentifier(listlabel, "id", packageName));
            AdapterView listener;
            if (view == null) {
                listener = null;
            } else if (view instanceof Spinner) {
                listener = (Spinner) view;
            } else {
                listener = ((CompoundSpinner) view).getControl();
            }
            
            String name;
            // The provider comes from the on-screen selector when present, otherwise from the
            // stored value with "default_<key>Provider" as fallback.
            if (listener != null) {
                name = (String) listener.getSelectedItem();
            } else {
                int defaultIndex = resources.getIdentifier("default_" + listlabel, "string", packageName);
                name = SettingsHelper.getStringPreference(activity_, 2147483644, listlabel, defaultIndex);
            }

            // Any provider other than "global" gets the provider colour; a provider that
            // isNotProviderVariable reports on overrides that with the unavailable colour.
            if (!name.equals("global")) {
                colorId = R.attr.sectionIconProvider; 
            }

            if (MeteogramUtils.isNotProviderVariable(activity_, currentName, name)) {
                colorId = R.attr.sectionIconUnavailable;
            }
        }

    } else {
        colorId = R.attr.sectionIconExcluded;
    }
    return MeteogramUtils.getThemeColor(activity_, colorId);
  }
  
  /**
   * Tints the row's leading icon and turns the title bold when the section counts as enabled. A
   * row without a leading icon is left untouched, typeface included.
   */
  public final void updateTypeface(HighlightViewHolder holder, SectionInfo info) {
    TextView t_view_ = holder.background;
    if (t_view_ == null) return;
    
    Drawable[] compoundDrawables = t_view_.getCompoundDrawables();
    Drawable icon_ = (compoundDrawables.length > 0) ? compoundDrawables[0] : null;
    if (icon_ == null) return;
    
    boolean enabled_;
    List<OptionItem> optionList_;
    if (info == null) {
      optionList_ = new ArrayList<>();
    } else {
      optionList_ = info.items;
    }
    String rName_ = holder.label;
    
    switch (rName_) {
    // The header counts as enabled when any primary checkbox option is on. AQI and METAR options
    // count only through their groups: the group switch must not be "false" and one of that
    // group's keys must be "true". Once enabled, later options are not checked further.
    case "header":
      enabled_ = false;
      Iterator<OptionItem> iterator_ = optionList_.iterator();
      while (iterator_.hasNext()) {
        OptionItem option_ = iterator_.next();
        if (option_.control.equals("CheckBox") && option_.role.equals("Primary")) {
          if (option_.key.startsWith("headerAqi")) {
            if (!enabled_) {
              boolean anyEnabled_ = false;
              if (!SettingsHelper.matchesSetting(activity, "headerAqi", "false")) {
                for (String healthAqiKey_ : headerAqiKeys) {
                  anyEnabled_ = anyEnabled_ || SettingsHelper.matchesSetting(activity, healthAqiKey_, "true");
                }
              }
              if (!anyEnabled_) continue;
            }
          } else if (option_.key.startsWith("headerMetar")) {
            if (!enabled_) {
              boolean anyEnabled_ = false;
              if (!SettingsHelper.matchesSetting(activity, "headerMetar", "false")) {
                for (String metarKey : headerMetarKeys) {
                  anyEnabled_ = anyEnabled_ || SettingsHelper.matchesSetting(activity, metarKey, "true");
                }
              }
              if (!anyEnabled_) continue;
            }
          } else if (!enabled_ && !SettingsHelper.matchesSetting(activity, option_.key, "true")) {
            continue;
          }
          enabled_ = true;
        }
      }
      icon_.setTint(MeteogramUtils.getThemeColor(activity, (enabled_) ? R.attr.sectionIconIncluded : R.attr.sectionIconExcluded));
      break;
    // Any METAR header option except "headerMetarDecoded" being "true" enables this section.
    case "headerMetar":
      enabled_ = false;
      Iterator<OptionItem> it_ = optionList_.iterator();
      while (it_.hasNext()) {
        OptionItem option_ = it_.next();
        if (!option_.key.equals("headerMetarDecoded")) {
          if (!enabled_) {
            enabled_ = SettingsHelper.matchesSetting(activity, option_.key, "true");
          }
        }
      }
      icon_.setTint(MeteogramUtils.getThemeColor(activity, (enabled_) ? R.attr.sectionIconIncluded : R.attr.sectionIconExcluded));
      break;
    case "dayAndNight":
      boolean do_include_ = SettingsHelper.matchesSetting(activity, "daylightBands", "true");
      boolean do_nightlight_ = SettingsHelper.matchesSetting(activity, "nightlightBands", "true");
      boolean do_sunrise_ = SettingsHelper.matchesSetting(activity, "sunriseLines", "true");
      boolean do_sunset_ = SettingsHelper.matchesSetting(activity, "sunsetLines", "true");
      boolean do_sunsetSame_ = SettingsHelper.matchesSetting(activity, "sunsetLinesSame", "true");
      // && binds tighter than ||, so sunset lines count only when "sunsetLinesSame" is off; with
      // only sunset lines and sunsetLinesSame on, the section is not enabled.
      enabled_ = (do_include_ || do_nightlight_ || do_sunrise_ || do_sunset_ && !do_sunsetSame_);
      icon_.setTint(MeteogramUtils.getThemeColor(activity, (enabled_) ? R.attr.sectionIconIncluded : R.attr.sectionIconExcluded));
      break;
    default:
      enabled_ = false;
      // A ClassCastException from isSectionEnabled leaves the icon untinted and the section not
      // enabled.
      try {
        enabled_ = isSectionEnabled(rName_);
        int color_ = resolveIconColor(enabled_, rName_, optionList_);
        icon_.setTint(color_);
      } catch (ClassCastException unused_) {
        // Not a widget
      }
      break;
    }
    if (enabled_) {
      t_view_.setTypeface(null, Typeface.BOLD);
    } else {
      t_view_.setTypeface(null, Typeface.NORMAL);
    }
  }
  
  /**
   * Turns the token system off in two stores and sets the token to "none".
   */
  public final void resetAccountDefaults() {
    Context context_ = activity;
    SettingsHelper.setWidgetString(context_, "tokenSystem", "false");
    SettingsHelper.putPreferenceString(2147483644, context_, "tokenSystem", "false");

    String do_interval1_ = SettingsHelper.getDefaultString(context_, "updateInterval");
    String interval2_ = MeteogramUtils.isTokenSystemEnabled(context_)? "15 minutes" : "30 minutes";
    // The default update interval is raised to at least 15 minutes when the token system still
    // reports enabled, otherwise 30 minutes; a default shorter than 30 minutes is stored as "30
    // minutes" in the token-off case, and longer defaults are kept.
    String do_interval2_ = SettingsHelper.parseIntervalMillis(do_interval1_) < SettingsHelper.parseIntervalMillis(interval2_)? interval2_ : do_interval1_;

    SettingsHelper.putPreferenceString(2147483644, context_, "updateInterval", do_interval2_);
    SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context_, "token", context_.getString(R.string.token_none));
  }
  
  /**
   * Reads the whole stream, joining lines with '\n'. An IOException keeps whatever was read so
   * far, and try-with-resources closes the reader.
   */
  public final void importFromReader(InputStreamReader isr) {
    StringBuilder sb = new StringBuilder();
    try (BufferedReader br = new BufferedReader(isr)) {
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line).append('\n');
        }
    } catch (IOException ignored_) { }
    
    JSONObject json_ = HttpClient.parseJson(sb.toString());
    // Text that does not parse as JSON changes nothing and shows no message.
    if (json_ != null) {
      CompoundSwitch isShareExcludeSwitch_ = (CompoundSwitch)findViewById(R.id.file_ignore_location);
      // An unchecked switch imports the file's location rows, as the save path writes them; a
      // checked or missing switch keeps the current location.
      boolean copyLocation_ = isShareExcludeSwitch_ != null && !isShareExcludeSwitch_.control.isChecked();
          
      applySettingsJson(json_, false, copyLocation_);
      Snackbar.make(findViewById(R.id.main_container), R.string.info_settings_imported, Snackbar.LENGTH_SHORT).show();
    }
  }

  /**
   * All live-preview methods reach the preview through this lookup; it returns null when the
   * layout has no such view, and each caller checks for that.
   */
  public final CustomImageView getPreviewView() {
    return (CustomImageView) findViewById(R.id.livePreviewWarning);
  }

  /**
   * The app id gives "app_0_<date>". A widget gets its 1-based position among this provider's
   * widget ids, so the third id gives "widget_3_<date>"; an id not in that list keeps "0".
   */
  public final String defaultFileName() {
    ConfigureActivity activity_ = activity;
    String date_ = new SimpleDateFormat("yyyy-MM-dd", LocaleContextWrapper.getCurrentLocale(activity_)).format(new Date());
    boolean isApp_ = MeteogramUtils.isDefaultWidgetId(appWidgetId);
    String number_ = "0";
    if (!isApp_) {
      int[] appWidgetIds = AppWidgetManager.getInstance(activity_)
          .getAppWidgetIds(new ComponentName(activity_, MeteogramWidget.class));
      int position_ = 1;
      for (int widgetId_ : appWidgetIds) {
        if (widgetId_ == appWidgetId) {
          number_ = String.valueOf(position_);
          break;
        }
        position_++;
      }
    }
    return (isApp_ ? "app" : "widget") + "_" + number_ + "_" + date_;
  }

  /**
   * Serializes the settings from store 2147483644 into JSON. Only values that differ from their
   * defaults are written, so applySettingsJson recreates the rest from defaults. Returns null if
   * building the object fails.
   */
  public final String buildSettingsJson(boolean forServer, boolean includeLocation) {
    ArrayList<String[]> rows_ = new ArrayList<>();
    String result_ = null;
    ConfigureActivity activity_ = activity;
    // Only server saves carry the account id, and the token only when the token system is on.
    if (forServer) {
      rows_.add(new String[]{"accountName", MeteogramUtils.getAccountId(activity_, 256), null});
    }
    if (forServer && MeteogramUtils.isTokenSystemEnabled(activity_)) {
      rows_.add(new String[]{"token", SettingsHelper.getStringPreference(activity_, Integer.MAX_VALUE, "token", R.string.default_token), null});
    }
    // Writing version 1913 makes applySettingsJson skip every migration on re-import, since the
    // highest threshold there is 1712.
    rows_.add(new String[]{"appVersionCode", Integer.toString(1913), null});
    String locationMethod_ = SettingsHelper.getStringPreference(activity_, 2147483644, "locationMethod", R.string.default_locationMethod);
    for (OptionItem option_ : (ArrayList<OptionItem>) SettingsHelper.getAllOptions()) {
      if (!option_.saveMode.equals("excludeFromSaveToServer")) {
        String key_ = option_.key;
        int defaultResId_ = option_.defaultResId;
        String value_ = SettingsHelper.getStringPreference(activity_, 2147483644, key_, defaultResId_);
        String section_ = option_.section;
        // Location rows are written only when includeLocation is set and the location method is
        // not "detect", except "locationMethod" itself. The API key and the misc section are never
        // written. Each row carries its default and value type for putOption.
        if ((includeLocation && !locationMethod_.equals("detect") || !section_.equals("location") || key_.equals("locationMethod"))
            && !key_.equals("apiKey") && !section_.equals("misc") && !value_.equals(getString(defaultResId_))) {
          rows_.add(new String[]{key_, value_, getString(defaultResId_), option_.valueType});
        }
      }
    }
    try {
      JSONObject object_ = new JSONObject();
      for (String[] row_ : rows_) {
        MeteogramUtils.putOption(object_, row_);
      }
      // The "hierarchical" marker is added after every other row.
      MeteogramUtils.putOption(object_, new String[]{"hierarchical", "true", null});
      result_ = object_.toString();
    } catch (JSONException unused_) {
    }
    return result_;
  }

  /**
   * Loads a settings object into the editing store: values are staged in store 2147483645,
   * upgraded by the file's appVersionCode, then copied into store 2147483644, and every row is
   * rebound.
   */
  public final void applySettingsJson(JSONObject jsonLocations, boolean isFromBackup, boolean copyLocation) {
    if (jsonLocations == null) return;
    ConfigureActivity activity_ = activity;
    // Clearing the staging store first keeps keys from an earlier import out of this one.
    SettingsHelper.clearPreferences(activity_, 2147483645);
    SharedPreferences.Editor app_settings_ = SettingsHelper.getWidgetPreferences(activity_, 2147483645).edit();
    Iterator<String> keys = jsonLocations.keys();
    String memories = "0";
    while (keys.hasNext()) {
        String key = keys.next();
        try {
          String value = jsonLocations.getString(key);
          // A file without "appVersionCode" keeps "0" and runs every migration below; the value
          // must be an integer string for parseInt.
          if (key.equals("appVersionCode")) memories = value;
          // Imported update intervals get the same minimum as resetAccountDefaults: 15 minutes
          // with the token system on, 30 minutes otherwise.
          if (key.equals("updateInterval")) {
            String interval2_ = MeteogramUtils.isTokenSystemEnabled(activity_) ? "15 minutes" : "30 minutes";
            value = SettingsHelper.parseIntervalMillis(value) < SettingsHelper.parseIntervalMillis(interval2_) ? interval2_ : value;
          }
          // Account name and status are never imported, so a file from another account cannot
          // change them.
          if (key.equals("accountName") || key.equals("status")) continue;
          if (app_settings_ == null) {
            SettingsHelper.putPreferenceString(2147483645, activity_, key, value);
          } else {
            app_settings_.putString(key, value);
          }
        } catch (JSONException exception) {
          continue;
        }
    }
    app_settings_.apply();
    // Users without entitlement get notifications turned off whatever the file says.
    if (!MeteogramUtils.isEntitled(activity_, true, true)) {
      SettingsHelper.putPreferenceString(2147483645, activity_, "notifications", "false");
    }
    
    int memoriesInt = Integer.parseInt(memories);
    // Files older than 580 carry the old font flags. They are turned into chartFontGroup,
    // chartFontFamily and chartFontStyle, the old keys are removed, and "migratedFontSettings" is
    // set.
    if (memoriesInt < 580) {
      SettingsHelper.getStringPreference(activity_, 2147483645, "migratedFontSettings", R.string.default_migratedFontSettings);
      final String useWebfonts_ = SettingsHelper.getStringPreference(activity_, 2147483645, "useWebfonts", R.string.default_useWebfonts);
      final String fontFamily_ = SettingsHelper.getStringPreference(activity_, 2147483645, "fontFamily", R.string.default_fontFamily);
      final String font_ = SettingsHelper.getStringPreference(activity_, 2147483645, "font", R.string.default_font);
      String fontRoboto_ = SettingsHelper.getStringPreference(activity_, 2147483645, "fontRoboto", R.string.default_fontRoboto);
      String fontNoto_ = SettingsHelper.getStringPreference(activity_, 2147483645, "fontNoto", R.string.default_fontNoto);
      String fontAlegreya_ = SettingsHelper.getStringPreference(activity_, 2147483645, "fontAlegreya", R.string.default_fontAlegreya);
      String fontId_ = SettingsHelper.getStringPreference(activity_, 2147483645, "webfont", R.string.default_webfont);
      String fontWeight_ = SettingsHelper.getStringPreference(activity_, 2147483645, "fontWeight", R.string.default_fontWeight);
      String fontStyle_ = SettingsHelper.getStringPreference(activity_, 2147483645, "fontStyle", R.string.default_fontStyle);
      String customFont_ = SettingsHelper.getStringPreference(activity_, 2147483645, "customWebfont", R.string.default_customWebfont);
      String chartFontSize_ = SettingsHelper.getStringPreference(activity_, 2147483645, "fontSize", R.string.default_fontSize);
      // Old files write "regular" where the font-weight helpers expect "normal".
      if (fontWeight_.equals("regular")) {fontWeight_ = "normal";}
      if (fontStyle_.equals("regular")) {fontStyle_ = "normal";}
      String matchedFamily_ = "";
      String chartFontWeight_ = "400";
      String chartFontGroup_;
      if (useWebfonts_.equals("true")) {
        if (fontId_.equals("Custom")) {
          chartFontWeight_ = SettingsHelper.getFontWeight(fontWeight_, fontStyle_);
          chartFontGroup_ = "Custom";
          fontId_ = "Custom";
        } else {
          OptionGroups.OptionCategory fontCategory_ = SettingsHelper.findCategory(fontId_);
          // An unknown web font falls back to the entry "tex-gyre-adventor" from the tex-gyre
          // category.
          if (fontCategory_ == null) {
            OptionGroups.OptionCategory do_category_ = Settings2.texGyreCategory;
            chartFontGroup_ = (String)do_category_.primary;
            for (OptionGroups.OptionEntry optionEntry_ : (OptionGroups.OptionEntry[]) do_category_.secondary) {
              String optionVar_ = (String)optionEntry_.key;
              if (optionVar_.equals("tex-gyre-adventor")) {
                matchedFamily_ = (String)optionEntry_.value;
                break;
              }
            }
            fontId_ = matchedFamily_;
          } else {
            // Two named fonts keep weight "400"; other known web fonts get their weight from the
            // stored weight and style.
            if (!fontId_.equals("Rock Salt") && !fontId_.equals("Sirin Stencil")) {
              chartFontWeight_ = SettingsHelper.getFontWeight(fontWeight_, fontStyle_);
            }
            chartFontGroup_ = (String)fontCategory_.primary;
          }
        }
      } else {
        switch (fontFamily_) {
          case "tex-gyre": {
            OptionGroups.OptionCategory do_tex_gyre_involvement_ = Settings2.texGyreCategory;
            chartFontGroup_ = (String)do_tex_gyre_involvement_.primary;
            // The entry key is the family plus the font, so font "heros" looks up
            // "tex-gyre-heros"; "chorus" is fixed to "500i".
            final String font1_ = fontFamily_ + "-" + font_;
            for (OptionGroups.OptionEntry optionEntry_ : (OptionGroups.OptionEntry[]) do_tex_gyre_involvement_.secondary) {
              String optionVar_ = (String)optionEntry_.key;
              if (optionVar_.equals(font1_)) {
                matchedFamily_ = (String)optionEntry_.value;
                break;
              }
            }
            chartFontWeight_ = font_.equals("chorus")? "500i" : SettingsHelper.getFontWeight(fontWeight_, fontStyle_);
            fontId_ = matchedFamily_;
            break;
          }
          case "roboto":
            chartFontGroup_ = (String)Settings2.robotoCategory.primary;
            switch (fontRoboto_) {
              case "condensed":
                chartFontWeight_ = SettingsHelper.getFontWeight(fontWeight_, fontStyle_);
                fontId_ = "Roboto Condensed";
                break;
              case "slab":
                chartFontWeight_ = !fontWeight_.equals("normal") ? "700" : chartFontWeight_;
                fontId_ = "Roboto Slab";
                break;
              case "condensed-light":
                // Condensed-light maps normal weight to "300" and any other to "700", and adds "i"
                // for a non-normal style, so normal italic becomes "300i".
                chartFontWeight_ = (fontWeight_.equals("normal") ? "300" : "700").concat(!fontStyle_.equals("normal") ? "i" : matchedFamily_);
                fontId_ = "Roboto Condensed";
                break;
              default:
                chartFontWeight_ = SettingsHelper.getFontWeightForStyle(fontRoboto_, fontWeight_, fontStyle_);
                fontId_ = "Roboto";
                break;
            }
            break;
          case "noto":
            chartFontGroup_ = (String)Settings2.notoCategory.primary;
            fontId_ = fontNoto_.equals("sans-regular") ? "Noto Sans" : "Noto Serif";
            chartFontWeight_ = SettingsHelper.getFontWeight(fontWeight_, fontStyle_);
            break;
          case "alegreya":
            chartFontGroup_ = (String)Settings2.alegreyaCategory.primary;
            // "sans-sc" is tested before "sans" because any value containing the first also
            // contains the second.
            if (fontAlegreya_.contains("sans-sc")) {
              fontId_ = "Alegreya Sans SC";
            } else if (fontAlegreya_.contains("sans")) {
              fontId_ = "Alegreya Sans";
            } else if (fontAlegreya_.equals("serif-regular")) {
              fontId_ = "Alegreya";
            } else {
              fontId_ = "Alegreya SC";
            }
            chartFontWeight_ = SettingsHelper.getFontWeightForStyle(fontAlegreya_, fontWeight_, fontStyle_);
            break;
          default:
            // An unrecognized family clears group, family and style to empty strings.
            chartFontGroup_ = "";
            fontId_ = "";
            chartFontWeight_ = "";
            break;
        }
      }
      SettingsHelper.putPreferenceString(2147483645, activity_, "chartFontGroup", chartFontGroup_);
      SettingsHelper.putPreferenceString(2147483645, activity_, "chartFontFamily", fontId_);
      SettingsHelper.putPreferenceString(2147483645, activity_, "chartFontStyle", chartFontWeight_);
      SettingsHelper.putPreferenceString(2147483645, activity_, "chartFontCustom", customFont_);
      SettingsHelper.putPreferenceString(2147483645, activity_, "chartFontSize", chartFontSize_);
      SettingsHelper.removePreference(2147483645, activity_, "useWebfonts");
      SettingsHelper.removePreference(2147483645, activity_, "fontFamily");
      SettingsHelper.removePreference(2147483645, activity_, "font");
      SettingsHelper.removePreference(2147483645, activity_, "fontRoboto");
      SettingsHelper.removePreference(2147483645, activity_, "fontNoto");
      SettingsHelper.removePreference(2147483645, activity_, "fontAlegreya");
      SettingsHelper.removePreference(2147483645, activity_, "webfont");
      SettingsHelper.removePreference(2147483645, activity_, "fontWeight");
      SettingsHelper.removePreference(2147483645, activity_, "fontStyle");
      SettingsHelper.removePreference(2147483645, activity_, "customWebfont");
      SettingsHelper.removePreference(2147483645, activity_, "fontSize");
      SettingsHelper.putPreferenceString(2147483645, activity_, "migratedFontSettings", "true");
    }
    
    // The blocks run in the order written, not sorted by threshold. Each runs when the file's
    // version is below its number, so a version of 1600 runs only the blocks for 1604, 1613, 1625,
    // 1670, 1674, 1691 and 1712.
    if (memoriesInt < 732) {
      SettingsHelper.migrateTimeMachineButton(activity_, 2147483645, true);
    }
    
    if (memoriesInt < 833) {
      SettingsHelper.migrateHeaderSettings(activity_, 2147483645, true);
    }
    
    // Provider migrations replace a stored provider value with another throughout the staged
    // settings.
    if (memoriesInt < 727) {
      SettingsHelper.migrateProviders(activity_, 2147483645, "wunderground.com", "met.no", true);
    }

    if (memoriesInt < 1091) {
      SettingsHelper.migrateProviders(activity_, 2147483645, "weathernetwork.com", "met.no", true);
    }

    if (memoriesInt < 728) {
      SettingsHelper.migrateLabelsColorSettings(activity_, 2147483645, true);
    }
    
    if (memoriesInt < 773) {
      SettingsHelper.migrateTemperatureAndPrecipitation(activity_, 2147483645, true);
    }

    if (memoriesInt < 777) {
      SettingsHelper.migrateHeaderFeelslike(activity_, 2147483645, true);
    }
    // For versions below 989, "timeRangeExtended" takes the value of "zoomAndPan" after the
    // time-range updates.
    if (memoriesInt < 989) {
      SettingsHelper.updateTimeRange(activity_, 2147483645, true);
      SettingsHelper.migrateTimeRange(activity_, 2147483645, true);
      String zap_ = SettingsHelper.getStringPreference(activity_, 2147483645, "zoomAndPan", R.string.default_zoomAndPan);
      SettingsHelper.putPreferenceString(2147483645, activity_, "timeRangeExtended", zap_);
    }
    if (memoriesInt < 1165) {
      SettingsHelper.migrateProviderDefaults(activity_, 2147483645, true);
    }
    
    if (memoriesInt < 1168) {
      SettingsHelper.migrateProviders(activity_, 2147483645, "dwd.de|cosmod2", "dwd.de|icon-d2", true);
      SettingsHelper.migrateProviders(activity_, 2147483645, "dwd.de|cosmo-d2", "dwd.de|icon-d2", true);
    }
    
    if (memoriesInt < 1169) {
      SettingsHelper.migrateProviders(activity_, 2147483645, "dwd.de|iconeu", "dwd.de|icon-eu", true);
      SettingsHelper.migrateProviders(activity_, 2147483645, "dwd.de|icond2", "dwd.de|icon-d2", true);
    }
    
    if (memoriesInt < 1203) {
      SettingsHelper.migrateProviders(activity_, 2147483645, "climacell.co", "tomorrow.io", true);
    }
    
    if (memoriesInt < 1391) {
      SettingsHelper.migrateLocations(activity_, 2147483645, true);
    }
    
    if (memoriesInt < 1470) {
      SettingsHelper.applyAxisScales(activity_, 2147483645, true);
    }
    
    if (memoriesInt < 1478) {
      // Older files have a single trend-line range, which seeds the temperature-specific one.
      String hours_ = SettingsHelper.getStringPreference(activity_, 2147483645, "trendLineRangeHours", R.string.default_trendLineRangeHours);
      SettingsHelper.putPreferenceString(2147483645, activity_, "temperatureTrendLineRangeHours", hours_);
    }
    
    if (memoriesInt < 1544) {
      SettingsHelper.applyProviderTransitions(activity_, 2147483645, true);
    }
    
    if (memoriesInt < 1570) {
      SettingsHelper.putPreferenceString(2147483645, activity_, "waveHeightProvider", "noaa.gov");
    }
    
    if (memoriesInt < 1573) {
      SettingsHelper.applyWaveDefaults(activity_, 2147483645, true);
    }
    
    if (memoriesInt < 1579) {
      SettingsHelper.initTideDatum(activity_, 2147483645, true);
    }
    
    if (memoriesInt < 1604) {
      SettingsHelper.migrateProviders(activity_, 2147483645, "fmi.fi|hirlam", "fmi.fi|harmonie", true);
    }
    
    if (memoriesInt < 1613) {
      SettingsHelper.migrateProviders(activity_, 2147483645, "aerisweather.com", "met.no", true);
    }
    
    if (memoriesInt < 1625) {
      // The header integer setting starts out equal to the data-label one.
      String settingValue_ = SettingsHelper.getStringPreference(activity_, 2147483645, "dataLabelsInteger", R.string.default_dataLabelsInteger);
      SettingsHelper.putPreferenceString(2147483645, activity_, "headerInteger", settingValue_);
    }
    
    if (memoriesInt < 1670) {
      SettingsHelper.migrateProviders(activity_, 2147483645, "darksky.net", "met.no", true);
    }
    
    if (memoriesInt < 1674) {
      SettingsHelper.applyProviderAveraging(activity_, 2147483645, true);
    }
    
    if (memoriesInt < 1691) {
      SettingsHelper.migrateGfsParams(activity_, 2147483645, true);
    }
    
    if (memoriesInt < 1712) {
      SettingsHelper.updateHeaderWarningColors(activity_, 2147483645, true);
    }

    // The staged values are copied into store 2147483644; isFromBackup and copyLocation decide
    // what the copy includes.
    SettingsHelper.copyWidgetSettings(activity, 2147483645, false, 2147483644, false, isFromBackup, copyLocation);
    String appLocale_ = SettingsHelper.getStringPreference(activity_, 2147483644, "appLocale", SettingsHelper.getDefaultResId(activity_, "appLocale"));
    LocaleContextWrapper.setAppLocale(activity_, appLocale_);
    SectionListAdapter adapter_ = sectionAdapter;
    // A non-null payload rebinds every row in place, so icons and typefaces reflect the imported
    // values.
    adapter_.notifyItemRangeChanged(0, adapter_.sections.size(), "dummy");
  }
  
  /**
   * Whether the network can be used now; without it a message says so and false is returned.
   */
  public final boolean ensureNetworkAvailable() {
    if (SettingsHelper.isNetworkConnected(activity)) {
      return true;
    }
    Snackbar.make(findViewById(R.id.main_container), R.string.no_network_geocode, Snackbar.LENGTH_SHORT).show();
    return false;
  }

  /**
   * Refreshes the live preview now; reload fetches it even when its request has not changed.
   */
  public final void refreshPreview(boolean reload) {
    if (reload) {
      isLoading = true;
    }
    CustomImageView previewView = getPreviewView();
    if (previewView != null) {
      previewView.refreshPreview(this);
    }
  }

  /**
   * A null location is ignored; otherwise the place is stored and only the location row is
   * rebound.
   */
  public final void saveLocation(LocationInfo info) {
    if (info == null) return;
    SettingsHelper.savePlaceInfo(activity, 2147483644, info);
    refreshItem("location");
  }
  
  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.configure_menu, menu);
    MenuItem searchItem = menu.findItem(R.id.menu_item_search);
    searchView = (SearchView)searchItem.getActionView();
    searchItem.setOnMenuItemClickListener(new SearchExpandListener(this));
    searchView.setOnQueryTextFocusChangeListener(new FocusChangeListener(this, 2));
    searchView.setOnQueryTextListener(new ConfigureViewBinder(this, 0));
    return super.onCreateOptionsMenu(menu);
  }
  
  /**
   * A holder that is not bound, or is being removed, reports NO_POSITION and gets null;
   * notifySectionChanged then does nothing.
   */
  public final SectionInfo sectionOf(HighlightViewHolder holder) {
    int position = holder.getBindingAdapterPosition();
    return (position == RecyclerView.NO_POSITION)? null : sectionAdapter.getItem(position);
  }
  
  /**
   * Fetches JSON from the URL; both flags go to BackupCallback, and loadOptionSetButton passes
   * true and false.
   */
  public final void fetchJson(String text, boolean task1, boolean do_urlString) {
    WeatherFetchTask myTask = new WeatherFetchTask(text);
    BackupCallback fetchCallback = new BackupCallback(this, task1, do_urlString);
    ServiceHolder.getInstance().executeTask(myTask, fetchCallback);
  }
  
  /**
   * Does nothing when the section is unknown, has no listener, or the row has no content view.
   */
  public static void notifySectionChanged(HighlightViewHolder holder, SectionInfo info, boolean expanded) {
    if (info == null) return;
    SelectionListener listener = info.listener;
    if (listener == null || holder.divider == null) return;
    listener.onSelected(holder, expanded);
  }
  
  /**
   * Saves the current settings to a server slot under the name typed in the row. An empty name
   * shows a message and sends nothing.
   */
  public static void saveToServer(ConfigureActivity activity, HighlightViewHolder holder) {
    View root = holder.divider;
    String fileName = ((CompoundEditText) root.findViewById(R.id.widget_number)).getText();
    if (fileName.isEmpty()) {
      Snackbar.make(activity.findViewById(R.id.main_container), R.string.no_file_number, Snackbar.LENGTH_SHORT).show();
    } else {
      CompoundSwitch isShareExcludeSwitch_ = (CompoundSwitch)root.findViewById(R.id.server_switch);
      // A checked switch, or a missing one, leaves location rows out of the upload.
      boolean saveFavorite_ = (isShareExcludeSwitch_ == null) || isShareExcludeSwitch_.control.isChecked();
      String savedValues = activity.buildSettingsJson(true, !saveFavorite_);
      String dataString = Uri.encode(savedValues);
      ConfigureActivity activity_ = activity.activity;
      String slot_ = SettingsHelper.getDefaultString(activity_, "serverSlot");
      boolean isServerEntitled_ = MeteogramUtils.isEntitled(activity_, true, true);
      // Users who are not entitled see the missing-slot message, but the request below is still
      // sent.
      String errorMessage_ = (isServerEntitled_)? "" : "" + activity.getString(R.string.error_server_slot_missing);
      if (!errorMessage_.isEmpty()) {
        Snackbar.make(activity.findViewById(R.id.main_container), errorMessage_, Snackbar.LENGTH_SHORT).show();
      }
      // The request goes to the node server's save path with the default slot and the encoded file
      // name; the URI-encoded JSON is posted, and SaveToServerCallback handles the reply with the
      // row.
      String urlString = MeteogramUtils.getNodeServerUrl(activity_, activity.appWidgetId) + "/saveToServer/" + slot_
          + "/" + Uri.encode(fileName);
      PostRequest fetchTask = new PostRequest(dataString, urlString, 2, false);
      SaveToServerCallback fetchCallback = new SaveToServerCallback(activity, holder);
      ServiceHolder.getInstance().executeTask(fetchTask, fetchCallback);
    }
  }

}
