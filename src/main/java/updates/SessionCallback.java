/*
 * Continues a widget update once the location step delivers a LocationInfo. A null place sends the
 * cannot-detect message and ends the session as failed. Otherwise the place is stored on the
 * session and the chart is made in one of two ways: rendered on the device by a LocationLoaderTask
 * and WidgetRenderTask pair, or fetched by MeteogramFetchTask, whose result comes back to
 * onFetched. onFetched either reports a failure message or updates the widget image, the
 * notification and the server message, then ends the session.
 */
package updates;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import app.core.ServiceHolder;

import com.evvaro.meteogram.FetchResult;
import com.evvaro.meteogram.LocaleContextWrapper;
import com.evvaro.meteogram.LocationInfo;
import com.evvaro.meteogram.LocationLoaderTask;
import com.evvaro.meteogram.MeteogramFetchTask;
import com.evvaro.meteogram.MeteogramUtils;
import com.evvaro.meteogram.MyApplication;
import com.evvaro.meteogram.NotificationHelper;
import com.evvaro.meteogram.R;
import com.evvaro.meteogram.ResultCallback;
import com.evvaro.meteogram.SettingsHelper;
import com.evvaro.meteogram.WidgetLayout;
import com.evvaro.meteogram.WidgetRenderTask;
import com.evvaro.meteogram.WidgetUpdateSession;

import model.WeatherData;

/**
 * The widget update once its place is known: the chart is drawn on the device by WidgetRenderTask
 * when SettingsHelper.isDeviceWidget allows it, else fetched from the server by
 * MeteogramFetchTask; the fetched result then goes to the widget and the notification.
 */
public final class SessionCallback implements ResultCallback {
    /**
     * This is the id that every settings, server URL, message and widget update call of this
     * update is made with.
     */
    public final int requestId;
    public final WidgetUpdateSession session;

    public SessionCallback(int requestId, WidgetUpdateSession session) {
        this.requestId = requestId;
        this.session = session;
    }

    @Override
    public void onValue(Object value) {
        Context context = LocaleContextWrapper.wrapContext(MyApplication.instance);
        WidgetUpdateSession session = this.session;
        LocationInfo location = (LocationInfo) value;
        if (location == null) {
            SettingsHelper.sendMessage(context, context.getString(R.string.cannot_detect_location), requestId,
                    AppWidgetManager.getInstance(context), 2500, "", session.widgetRenderer, session.widgetName);
            // The third argument is false on both failure paths and true only after the widget
            // image has been updated.
            SettingsHelper.finishRequest(context, session, false, false);
            return;
        }
        session.location = location;
        session.locationName = location.placeName;
        // The session is marked "location" here and "finish" in onFetched.
        session.markState("location");
        if (SettingsHelper.isDeviceWidget(context, requestId)) {
            String pageUrl = MeteogramUtils.getStaticServerUrl(context, requestId);
            // The render task gets the static server base and also the page address built from it.
            // For example, a base ending in /s gives /s/app/meteogram.html#getMeteogram/.
            WidgetRenderTask renderTask = new WidgetRenderTask(requestId, pageUrl, pageUrl + "/app/meteogram.html#getMeteogram/", session);
            // This on-device path does not return through onFetched.
            ServiceHolder.getInstance().executeTask(new LocationLoaderTask(context, session), renderTask);
        } else {
            String url = MeteogramUtils.getNodeServerUrl(context, requestId) + "/getMeteogram/";
            // The task's result is cast to FetchResult and passed on. A null result is allowed and
            // handled as a failure in onFetched.
            ServiceHolder.getInstance().executeTask(new MeteogramFetchTask(MyApplication.instance, requestId, url, session),
                    result -> onFetched((FetchResult) result));
        }
    }

    /** Shows the saved chart, the server's message and the notification, or the failure message. */
    public void onFetched(FetchResult result) {
        Context context = LocaleContextWrapper.wrapContext(MyApplication.instance);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        WidgetLayout layout = session.widgetRenderer;
        session.markState("finish");
        WeatherData data = result == null ? null : result.data;
        // The message is empty when there is no result, no data or no payload.
        String message = data == null || data.payload == null ? "" : (String) data.payload;
        // A missing result and a result without an update take the same failure path; the server's
        // message is used when there is one, else the download-problem text.
        if (result == null || !result.hasUpdate) {
            if (message.isEmpty()) message = context.getString(R.string.problem_downloading_meteogram_image);
            // If a saved chart file exists, the follow-up is empty, so only the message is sent.
            // If none exists, the message is also passed as the follow-up.
            String followUp = SettingsHelper.hasSavedFile(context, requestId, layout) ? "" : message;
            SettingsHelper.sendMessage(context, message, requestId, appWidgetManager, 2500, followUp, layout, session.widgetName);
            SettingsHelper.finishRequest(context, session, false, false);
            return;
        }
        // result.cached is forwarded so the image update can tell a cached chart from a fresh one.
        SettingsHelper.updateWidgetImage(context, requestId, appWidgetManager, session.widgetName, layout, result.cached);
        NotificationHelper.showWeatherNotification(context, requestId, (String) data.temperature, (String) data.header,
                (String) data.location, result.lastUpdated, session.locationName, layout);
        // The server's message, possibly empty, is sent after the image and the notification, with
        // no follow-up.
        SettingsHelper.sendMessage(context, message, requestId, appWidgetManager, 2500, "", layout, session.widgetName);
        SettingsHelper.finishRequest(context, session, true, false);
    }
}
