/*
 * Opens a WebView page for one widget. The page is either the alerts page whose URL is stored in
 * the widget's settings, or a weather map embed centred on the widget's location in its
 * temperature and wind units. The intent extras give the page type and the widget id; a user who
 * is not entitled gets an error snackbar instead of a page.
 */
package com.evvaro.meteogram;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class WebViewActivity extends AppCompatActivity {
    /**
     * 1 asks for the alerts page; 0, the default when no extras arrive, and any other value load
     * the map.
     */
    public int pageType = 0;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the colour change is in place before
        // the layout is inflated.
        if(MeteogramUtils.useSystemColors(this)) {
            ConfigureActivity.applyDynamicColors(this);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            pageType = b.getInt("PAGE_TYPE", 0);
        }

        // Returns before the WebView is set up, so no page loads; the error text names alerts for
        // page type 1 and the preview for any other type.
        if(!MeteogramUtils.isEntitled(this,true, true)) {
            int errorResourceId;
            if(pageType == 1) {
                errorResourceId = R.string.webview_alerts_error;
            } else {
                errorResourceId = R.string.webview_preview_error;
            }
            MeteogramUtils.showErrorSnackbar(WebViewActivity.this, R.id.root_layout, errorResourceId, true);
            return;
        }

        // Fallback coordinates, used only when the intent carries no extras.
        String lat = "51.638025";
        String lon = "-2.351248";
        int appWidgetId = 0;
        if (b != null) {
            appWidgetId = b.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);

            LocationInfo locationData;

            // The detect method uses the last stored location; any other method uses the place
            // saved for this widget, and a missing id reads settings for INVALID_APPWIDGET_ID.
            if(SettingsHelper.getStringPreference(WebViewActivity.this, appWidgetId, "locationMethod", R.string.pref_location_default)
                    .equals("detect")) {
                locationData = SettingsHelper.lastLocation(WebViewActivity.this);
            } else {
                locationData = SettingsHelper.getPlace(WebViewActivity.this, appWidgetId);
            }
            lat = locationData.latitude;
            lon = locationData.longitude;
        }
        WebView webView = findViewById(R.id.wv);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new InAppWebViewClient());
        String tempUnits = SettingsHelper.getStringPreference(WebViewActivity.this, appWidgetId, "temperatureUnit", R.string.pref_temperature_units_default);
        String windUnits = SettingsHelper.getStringPreference(WebViewActivity.this, appWidgetId, "windSpeedUnit", R.string.pref_wind_units_default);
        String windyOverlay = SettingsHelper.getStringPreference(WebViewActivity.this, appWidgetId, "windyOverlay", R.string.pref_windy_overlay_default);

        // Both switches turn stored unit names into URL-encoded codes for the map URL, e.g. knots
        // becomes kt and km/h becomes km%2Fh; a name not listed passes through unchanged.
        switch(tempUnits) {
            case "celsius":
                tempUnits = "%C2%B0C";
                break;
            case "fahrenheit":
                tempUnits = "%C2%B0F";
                break;
        }
        switch(windUnits) {
            case "mph":
                windUnits = "mph";
                break;
            case "km/h":
                windUnits = "km%2Fh";
                break;
            case "knots":
                windUnits = "kt";
                break;
            case "m/s":
                windUnits = "m%2Fs";
                break;
            case "beaufort":
                windUnits = "bft";
                break;
        }

        String unitsString = "&metricWind=" + windUnits + "&metricTemp=" + tempUnits;

        String windyUrl = "https://embed.windy.com/embed.html?lat=" + lat + "&lon=" + lon + "&zoom=6&level=surface" +
                "&overlay=" + windyOverlay + "&type=map&location=coordinates" +
                unitsString + "&marker=true";


        String alertsUrl = null;
        String alerts = SettingsHelper.getStringPreference(this, appWidgetId, "alerts", 0);

        try {
            JSONArray array = new JSONArray(alerts);
            alertsUrl = array.getString(0);
            alertsUrl = alertsUrl.replace("http://", "https://");
        } catch (JSONException err) {
            // Text that is not a JSON array, or an empty array, raises JSONException and leaves no
            // alerts URL.
            alertsUrl = null;
        } catch (NullPointerException ignored) {}
        // Page type 1 with no alerts URL falls back to the map, as does every other page type.
        if(pageType == 1 && alertsUrl != null) {
            webView.loadUrl(alertsUrl);
        } else {
            webView.loadUrl(windyUrl);
        }
    }
}
