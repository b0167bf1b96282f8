/*
 * Hosts the main forecast screen: onCreate reads the widget id and launch source from the intent,
 * applies orientation, toolbar, ad padding and a pulsing background shape, then builds a
 * MeteogramWebView inside the meteogram_fragment container with a JavaScript bridge. Menu actions
 * from both the toolbar and the popup go through prepareMenu and handleMenuSelection, which open
 * picker, alert and configure screens through activityLauncher. Several actions are gated by
 * MeteogramUtils.isEntitled and show a snackbar when it fails. onStart and onStop pair up to queue
 * and cancel background work for the default widget id, and onDestroy releases the billing
 * connection, animation and web view.
 */
package com.evvaro.meteogram;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import callbacks.ActivityCallback;
import listeners.ClickAction;
import sizing.WidgetSize;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Meteogram extends AppCompatActivity {
    /**
     * Static handle to the newest instance; the weak reference lets a destroyed activity be
     * collected even though the field outlives it.
     */
    public static WeakReference<Meteogram> currentInstance;

    public FrameLayout container;
    /**
     * Same object as this, kept so helpers and listeners receive the activity without a qualified
     * this.
     */
    public final Meteogram activity = this;
    public BillingManager loader;
    public final ActivityCallback locationCallback = new ActivityCallback(this, 21);
    public ActivityResultLauncher<Intent> activityLauncher;
    public ActivityResultLauncher<String[]> permissionLauncher;
    public MeteogramWebView webView;
    public MeteogramWebViewClient webViewClient;
    /**
     * Integer.MAX_VALUE is kept when the intent carries no appWidgetId, and is the same id this
     * class passes when reading app-wide settings such as showToolbar.
     */
    public int appWidgetId = Integer.MAX_VALUE;
    /**
     * Read by prepareMenu each time a menu is built to decide whether the global alert item is
     * shown.
     */
    public boolean menuItemVisible = false;
    public boolean fromWidget = false;
    /**
     * Kept in a field so onDestroy can cancel the infinitely repeating animation.
     */
    private ObjectAnimator shapeScale;

    /**
     * Returns true for every item id it recognises and false otherwise, so onOptionsItemSelected
     * knows when to defer to the superclass.
     */
    public final boolean handleMenuSelection(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_settings) {
            startConfigure(null);
        } else if (itemId == R.id.menu_location) {
            // Location, provider and both alert screens need entitlement; without it only an error
            // snackbar is shown and nothing launches.
            if (MeteogramUtils.isEntitled(activity, true, true)) {
                Intent placePickerIntent = new Intent(getApplicationContext(), MyPlacePickerActivity.class);
                placePickerIntent.setAction("ChooseLocation");
                placePickerIntent.putExtra("appWidgetId", appWidgetId);
                placePickerIntent.setAction("PlacePicker");
                placePickerIntent.putExtra("appWidgetId", appWidgetId);
                placePickerIntent.putExtra("isAppFromWidget", fromWidget);
                placePickerIntent.putExtra("fromAppMenu", true);
                // Launched through activityLauncher so the result returns to ActivityResultHandler
                // with mode 0.
                activityLauncher.launch(placePickerIntent);
            } else {
                MeteogramUtils.showErrorSnackbar(
                        this,
                        R.id.coordinator_layout,
                        R.string.entitlement_message_location_change,
                        false
                );
            }
        } else if (itemId == R.id.menu_provider) {
            if (MeteogramUtils.isEntitled(activity, true, true)) {
                Intent providerIntent = new Intent(getApplicationContext(), MyProviderPickerActivity.class);
                providerIntent.setAction("ChooseProvider");
                providerIntent.putExtra("appWidgetId", appWidgetId);
                providerIntent.setAction("ProviderPicker");
                providerIntent.putExtra("appWidgetId", appWidgetId);
                providerIntent.putExtra("isAppFromWidget", fromWidget);
                providerIntent.putExtra("fromAppMenu", true);
                activityLauncher.launch(providerIntent);
            } else {
                MeteogramUtils.showErrorSnackbar(
                        this,
                        R.id.coordinator_layout,
                        R.string.entitlement_message_provider_change,
                        false
                );
            }
        } else if (itemId == R.id.menu_refresh) {
            webView.fetchImage();
        } else if (itemId == R.id.menu_local_alert) {
            if (MeteogramUtils.isEntitled(activity, true, true)) {
                Intent localAlertIntent = new Intent(getApplicationContext(), WebViewActivity.class);
                localAlertIntent.setAction("WebView");
                localAlertIntent.putExtra("appWidgetId", appWidgetId);
                // PAGE_TYPE 0 opens the local alert page; the global branch below sends 1 to the
                // same WebViewActivity.
                localAlertIntent.putExtra("PAGE_TYPE", 0);
                activityLauncher.launch(localAlertIntent);
            } else {
                MeteogramUtils.showErrorSnackbar(
                        this,
                        R.id.coordinator_layout,
                        R.string.entitlement_message_local_alerts,
                        false
                );
            }
        } else if (itemId == R.id.menu_global_alert) {
            if (MeteogramUtils.isEntitled(activity, true, true)) {
                Intent globalAlertIntent = new Intent(getApplicationContext(), WebViewActivity.class);
                globalAlertIntent.setAction("WebView");
                globalAlertIntent.putExtra("appWidgetId", appWidgetId);
                globalAlertIntent.putExtra("PAGE_TYPE", 1);
                activityLauncher.launch(globalAlertIntent);
            } else {
                MeteogramUtils.showErrorSnackbar(
                        this,
                        R.id.coordinator_layout,
                        R.string.entitlement_message_global_alerts,
                        false
                );
            }
        } else if (itemId == R.id.menu_show_toolbar) {
            SettingsHelper.setWidgetString(activity, "showToolbar", "true");
            SettingsHelper.setWidgetString(activity, "showToolbar", "true");
            // Restarting with the same intent keeps the appWidgetId and isAppFromWidget extras, so
            // the new onCreate rebuilds the layout with the changed toolbar setting.
            Intent restartIntent = getIntent();
            finish();
            startActivity(restartIntent);
        } else if (itemId == R.id.menu_hide_toolbar) {
            boolean isHeaderOnly = SettingsHelper.getStringPreference(activity, Integer.MAX_VALUE, "headerOnly", R.string.default_headerOnly)
                    .equals("true");
            // Hiding the toolbar is refused while headerOnly is "true"; the snackbar duration -1
            // is Snackbar.LENGTH_SHORT.
            if (isHeaderOnly) {
                View coordinatorLayout = findViewById(R.id.coordinator_layout);
                Snackbar.make(
                        coordinatorLayout,
                        R.string.notify_hide_toolbar_failed,
                        -1
                ).show();
            } else {
                SettingsHelper.putPreferenceString(Integer.MAX_VALUE, activity, "showToolbar", "false");
                SettingsHelper.putPreferenceString(Integer.MAX_VALUE, activity, "showToolbar", "false");
                Intent restartIntent = getIntent();
                finish();
                startActivity(restartIntent);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * A null section sends no openSection extra; any other value is passed to ConfigureActivity as
     * the section to open.
     */
    public final void startConfigure(String section) {
        Intent configureIntent = new Intent(activity, ConfigureActivity.class);
        configureIntent.setAction("ConfigureWidget");
        configureIntent.putExtra("appWidgetId", appWidgetId);
        configureIntent.putExtra("isAppFromWidget", fromWidget);
        // From a widget the size comes from WidgetSize for that id; otherwise it is the web view's
        // current pixel size, so this branch needs onCreate to have built webView.
        if (fromWidget) {
            WidgetSize widgetSize = new WidgetSize(activity, appWidgetId);
            configureIntent.putExtra("intentWidth", widgetSize.width);
            configureIntent.putExtra("intentHeight", widgetSize.height);
        } else {
            int[] pxDimensions = webView.getPxDimensions();
            configureIntent.putExtra("intentWidth", pxDimensions[0]);
            configureIntent.putExtra("intentHeight", pxDimensions[1]);
        }
        if (section != null) {
            configureIntent.putExtra("openSection", section);
        }
        activityLauncher.launch(configureIntent);
    }

    public final void requestAllPermissions(ArrayList<String> permissions) {
        // The request runs asynchronously, yet the firstTime_ flags are written at once, for
        // example firstTime_android.permission.ACCESS_FINE_LOCATION set to "false", before the
        // user answers.
        permissionLauncher.launch(permissions.toArray(new String[0]));
        for (String permission : permissions) {
            String key = "firstTime_" + permission;
            SettingsHelper.setWidgetString(activity, key, "false");
        }
    }

    /**
     * Shared by the options menu and the popup, so both show the same items; exactly one of show
     * toolbar and hide toolbar is visible.
     */
    public final void prepareMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu_meteogram, menu);
        menu.findItem(R.id.menu_global_alert).setVisible(menuItemVisible);
        boolean isToolbarVisible = SettingsHelper.getWidgetString(activity, "showToolbar").equals("true");
        menu.findItem(R.id.menu_show_toolbar).setVisible(!isToolbarVisible);
        menu.findItem(R.id.menu_hide_toolbar).setVisible(isToolbarVisible);
    }

    public final void showPopupMenu() {
        View anchor = findViewById(R.id.menu_more_button);
        // Anchored to menu_more_button; item clicks go through PopupMenuHandler.
        PopupMenu popup = new PopupMenu(this.activity, anchor);
        prepareMenu(popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenuHandler(this));
        popup.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kill the process if the resources are unavailable
        if (this.getResources() == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        currentInstance = new WeakReference<>(this);

        // Register activity result launchers
        activityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultHandler(this, 0)
        );

        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultHandler(this, 1)
        );

        // Dynamic colours are applied ahead of super.onCreate and setContentView, so the theme is
        // in place before any view is inflated.
        if (MeteogramUtils.useSystemColors(activity))
            ConfigureActivity.applyDynamicColors(activity);

        super.onCreate(savedInstanceState);

        // Retrieve extras from Intent
        Bundle extras = getIntent().getExtras();
        // Without extras the fields keep their defaults: Integer.MAX_VALUE and not from a widget.
        if (extras != null) {
            appWidgetId = extras.getInt(
                    "appWidgetId",
                    Integer.MAX_VALUE
            );

            fromWidget = extras.getBoolean("isAppFromWidget", false);
        }

        String appOrientation = SettingsHelper.getStringPreference(
                activity, appWidgetId, "appRotate", R.string.default_appRotate);

        int setOrientation = 0;
        // Any other value leaves 0, which Android defines as SCREEN_ORIENTATION_LANDSCAPE.
        switch (appOrientation) {
            case "auto" -> setOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
            case "none" -> setOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
            case "clockwise" -> setOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case "anticlockwise" -> setOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            case "portrait" -> setOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        setRequestedOrientation(setOrientation);

        setContentView(R.layout.activity_meteogram);

        // Defaults are written for this id before BillingManager and the preference reads below
        // use it.
        SettingsHelper.applyDefaults(activity, appWidgetId);
        loader = new BillingManager(
                activity, appWidgetId, false, false
        );

        // Location detection is scheduled through locationCallback only when the app-wide
        // locationMethod is "detect".
        if (SettingsHelper.getStringPreference(activity, Integer.MAX_VALUE, "locationMethod", R.string.defaults_location_method)
                .equals("detect")) {
            SettingsHelper.runOnMainDelayed(this, appWidgetId, locationCallback);
        }

        boolean freeEntitlement = MeteogramUtils.isEntitled(activity, true, true);

        // Stays 0 for entitled users, so no space is kept for the ad banner.
        int adDimenOffset = 0;
        if (!freeEntitlement) {
            // Calculate Standard Ad banner heights plus 10dp margin
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            final float dpHeight = metrics.heightPixels / metrics.density;
            // The banner height follows the screen height in dp: above 720 gives 90, above 400
            // gives 50, otherwise 32. For example 1920 px at density 2.625 is about 731 dp, so 90
            // dp plus 10 dp margin becomes 262 px after the int cast of 262.5.
            int adHeightDp = dpHeight > 720 ? 90 : (dpHeight > 400 ? 50 : 32);
            adDimenOffset = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    adHeightDp + 10f,
                    metrics
            );
        }

        // Apply toolbar visibility and top padding
        boolean toolbarVisible = !SettingsHelper.getStringPreference(
                activity, Integer.MAX_VALUE, "showToolbar",
                R.string.default_show_toolbar
        ).equals("false");

        if (!toolbarVisible) {
            findViewById(R.id.toolbar).setVisibility(View.GONE);
            // With no toolbar only the bottom ad offset is padded.
            findViewById(R.id.meteogram_fragment).setPadding(0, 0, 0, adDimenOffset);
        } else {
            int topPadding = 0;

            // Set up toolbar
            TypedValue tv = MeteogramUtils.resolveThemeAttribute(activity, android.R.attr.actionBarSize);

            // If the theme has no actionBarSize the top padding stays 0 and content starts under
            // the toolbar.
            if (tv != null) {
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                topPadding = TypedValue.complexToDimensionPixelSize(tv.data, metrics);
            }

            findViewById(R.id.meteogram_fragment).setPadding(0, topPadding, 0, adDimenOffset);
            // Added to the shapes layer's existing padding rather than replacing it, so its layout
            // offsets are kept.
            findViewById(R.id.backgroundShapes).setPadding(
                    findViewById(R.id.backgroundShapes).getPaddingLeft(),
                    findViewById(R.id.backgroundShapes).getPaddingTop() + topPadding,
                    findViewById(R.id.backgroundShapes).getPaddingRight(),
                    findViewById(R.id.backgroundShapes).getPaddingBottom() + adDimenOffset
            );

            findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            setSupportActionBar((MaterialToolbar) findViewById(R.id.toolbar));

            int defaultTitleResId = R.string.app_name;  // Default title
            int customTitleResId  = R.string.local_forecast;  // Custom title
            // From a widget the title is app_name_widget; otherwise the default id gets app_name
            // and any other id gets local_forecast.
            String desiredTitle = getString(
                    fromWidget
                            ? R.string.app_name_widget
                            : (MeteogramUtils.isDefaultWidgetId(appWidgetId)
                            ? defaultTitleResId
                            : customTitleResId
                    )
            );

            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle(desiredTitle);
            }
        }

        MeteogramUtils.updateDataUsage(activity, false);

        // Uses the same entitlement check as the bottom offset, so the banner appears exactly when
        // space was reserved for it.
        if (!freeEntitlement) {
            // Init Ads
            findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
            SettingsHelper.initAds(this, R.id.ad_view);
        }

        findViewById(R.id.menu_button).setOnClickListener(new ClickAction(this, 6));

        // Animate background elements
        PropertyValuesHolder scaleXValuesHolder =
                PropertyValuesHolder.ofFloat("scaleX", 0.95f);
        PropertyValuesHolder scaleYValuesHolder =
                PropertyValuesHolder.ofFloat("scaleY", 0.95f);

        // Given a single value, each property animates from the shape's current scale to 0.95;
        // REVERSE with INFINITE repeats makes it pulse back and forth every 1150 ms.
        shapeScale = ObjectAnimator.ofPropertyValuesHolder(
                findViewById(R.id.topLeftShape), scaleXValuesHolder, scaleYValuesHolder);

        shapeScale.setDuration(1150);
        shapeScale.setRepeatCount(ObjectAnimator.INFINITE);
        shapeScale.setRepeatMode(ObjectAnimator.REVERSE);
        shapeScale.start();

        // Any container or web view this instance already holds is released before a new one is
        // built, so no stale view or JavaScript bridge stays attached.
        if (container != null) {
            container.removeAllViews();
            container = null;
        }

        if (webView != null) {
            webView.stopLoading();
            webView.removeJavascriptInterface("Android");
            webView.setTag(null);
            webView.clearHistory();
            webView.removeAllViews();
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }
        webViewClient = null;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
        );

        container = findViewById(R.id.meteogram_fragment);
        Context appContext = getApplicationContext();
        // Built with the application context, while the meteogram field gives the view its link
        // back to this activity.
        MeteogramWebView newWebView = new MeteogramWebView(appContext);
        newWebView.fromWidget = false;
        newWebView.context = appContext;
        newWebView.meteogram = this;
        webView = newWebView;
        newWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        container.addView(webView, params);
        webView.setWebChromeClient(new ConsoleLogChromeClient(1));
        webViewClient = new MeteogramWebViewClient(activity);
        webView.setWebViewClient(webViewClient);
        webView.setAppWidgetId(appWidgetId);
        webView.setIsAppFromWidget(fromWidget);

        WebSettings settings = webView.getSettings();

        // Choose the cache mode
        settings.setCacheMode(MeteogramUtils.shouldUseFullCache(
                activity, appWidgetId, true)
                ? WebSettings.LOAD_DEFAULT
                : WebSettings.LOAD_CACHE_ONLY);

        settings.setJavaScriptEnabled(true);      // Allow JavaScript
        settings.setDomStorageEnabled(true);      // Enable DOM storage
        settings.setDatabaseEnabled(true);

        // Add JavaScript interface
        webView.addJavascriptInterface(new JsBridge(this, activity), "Android");
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        prepareMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        // Releases billing, the animation and the web view; the web view is detached from its
        // container before destroy.
        super.onDestroy();
        if (loader != null)
            loader.disconnect();
        if (shapeScale != null)
            shapeScale.cancel();
        if (webView != null) {
            webView.stopLoading();
            if (container != null)
                container.removeView(webView);
            webView.removeJavascriptInterface("Android");
            webView.destroy();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Unhandled items go to the superclass, but the result is still true whatever happens.
        if (!handleMenuSelection(item))
            super.onOptionsItemSelected(item);

        return true;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Queues "app_open" work only for the default widget id; onStop cancels that work under
        // the same condition.
        if (MeteogramUtils.isDefaultWidgetId(appWidgetId))
            MeteogramWorker.enqueueWork(
                    getApplicationContext(),
                    new PendingResultHolder(appWidgetId, "app_open", null, null));
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (MeteogramUtils.isDefaultWidgetId(appWidgetId)) {
            // Cancels the app_open, resume and stop work for this id, so no queued refresh runs
            // after the screen is hidden.
            SettingsHelper.cancelWidgetWork(activity, appWidgetId, "app_open");
            SettingsHelper.cancelWidgetWork(activity, appWidgetId, "resume");
            SettingsHelper.cancelWidgetWork(activity, appWidgetId, "stop");
        }
    }
}
