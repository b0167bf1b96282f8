/*
 * Builds and posts a widget's weather notification, keeping one per orientation. Each is tagged
 * with the orientation constant as a string and numbered with the widget id.
 * showWeatherNotification reads the widget's notification settings. Any text it is not given comes
 * from the values it stored for the same orientation on the last call. It builds the notification,
 * with an optional chart and header in a custom layout, and saves the values it used. It then
 * posts the notification and cancels the other orientation's one, so a widget shows at most one of
 * the two.
 */
package com.evvaro.meteogram;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Spanned;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.text.HtmlCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class NotificationHelper {
    /**
     * From API 26 the value is a channel importance (MIN, and LOW below); earlier it is a
     * notification priority (MIN, and LOW below).
     */
    public static final int lowPriority = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? Notification.PRIORITY_MIN : NotificationManager.IMPORTANCE_MIN;
    public static final int highPriority = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? Notification.PRIORITY_LOW : NotificationManager.IMPORTANCE_LOW;

    /**
     * The tags are the orientation constants as strings, "1" for portrait and "2" for landscape,
     * the same tags used when posting.
     */
    public static void cancelNotifications(Context context, int appWidgetId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(String.valueOf(Configuration.ORIENTATION_PORTRAIT), appWidgetId);
            notificationManager.cancel(String.valueOf(Configuration.ORIENTATION_LANDSCAPE), appWidgetId);
        }
    }

    public static void createChannel(int importance, Context context, String channelId, String channelName) {
        // Channels exist only from API 26. On earlier releases NotificationCompat ignores the
        // channel id given to the builder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;

        // Creating a channel with an id that already exists is allowed and only updates its name
        // and description.
        NotificationChannel channel = SystemCompat.createNotificationChannel(channelId, importance, channelName);
        channel.setDescription(channelName);
        notificationManager.createNotificationChannel(channel);
    }

    public static void showWeatherNotification(Context context, int appWidgetId, String paramTemperature, String paramHeader, String paramLocation, String paramLastModified, String paramPlaceName, WidgetLayout layout) {
        // Without entitlement nothing is posted and nothing is cancelled.
        if (!MeteogramUtils.isEntitled(context, true, true)) return;

        String notificationsEnabled = SettingsHelper.getStringPreference(context, appWidgetId, "notifications", R.string.default_notifications);
        String persistent = SettingsHelper.getStringPreference(context, appWidgetId, "notificationsPersistent", R.string.default_notificationsPersistent);
        String includeTemperature = SettingsHelper.getStringPreference(context, appWidgetId, "notificationsTemperature", R.string.default_notificationsTemperature);
        String backgroundColor = SettingsHelper.getStringPreference(context, appWidgetId, "notificationsBackgroundColor", R.string.default_notificationsBackgroundColor);

        boolean tempEnabled = includeTemperature.equals("true");
        // The temperature setting picks both channel and importance. "true" gives with-temperature
        // at highPriority; any other value gives without-temperature at lowPriority.
        String channelId = tempEnabled ? "with-temperature" : "without-temperature";
        int channelImportance = tempEnabled ? highPriority : lowPriority;
        String channelName = context.getString(tempEnabled ? R.string.channel_with_temperature : R.string.channel_without_temperature);
        // From API 26 a notification is not shown on a channel that does not exist, so the channel
        // is created before the builder uses its id.
        createChannel(channelImportance, context, channelId, channelName);

        boolean contentIncludesChart;
        boolean contentIncludesHeader;

        NotificationManagerCompat notifyManager = NotificationManagerCompat.from(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        boolean notificationsEnabledFlag = notificationsEnabled.equals("true");

        // Only this orientation's notification is cancelled; the other one is left as it is.
        if (!notificationsEnabledFlag) {
            notificationManager.cancel(String.valueOf(layout.orientation), appWidgetId);
            return;
        }

        // Each argument that is null, or for temperature, header and location also "undefined", is
        // replaced by the value saved for this orientation last time. A refresh that lacks some
        // data therefore keeps showing the earlier values.
        String placeName = paramPlaceName;
        if (placeName == null) {
            placeName = layout.orientation == Configuration.ORIENTATION_PORTRAIT ? SettingsHelper.getStringPreference(context, appWidgetId, "notificationPlacenamePortrait", R.string.default_notificationPlacenamePortrait) : SettingsHelper.getStringPreference(context, appWidgetId, "notificationPlacenameLandscape", R.string.default_notificationPlacenameLandscape);
        }

        String lastDataDownload = paramLastModified;
        if (lastDataDownload == null) {
            lastDataDownload = layout.orientation == Configuration.ORIENTATION_PORTRAIT ? SettingsHelper.getStringPreference(context, appWidgetId, "notificationLastModifiedPortrait", R.string.default_notificationLastModifiedPortrait) : SettingsHelper.getStringPreference(context, appWidgetId, "notificationLastModifiedLandscape", R.string.default_notificationLastModifiedLandscape);
        }

        String temperature = paramTemperature;
        if (paramTemperature == null || paramTemperature.equals("undefined")) {
            temperature = layout.orientation == Configuration.ORIENTATION_PORTRAIT ? SettingsHelper.getStringPreference(context, appWidgetId, "notificationTemperaturePortrait", R.string.default_notificationTemperaturePortrait) : SettingsHelper.getStringPreference(context, appWidgetId, "notificationTemperatureLandscape", R.string.default_notificationTemperatureLandscape);
        }

        String header = paramHeader;
        if (paramHeader == null || paramHeader.equals("undefined")) {
            header = layout.orientation == Configuration.ORIENTATION_PORTRAIT ? SettingsHelper.getStringPreference(context, appWidgetId, "notificationHeaderPortrait", R.string.default_notificationHeaderPortrait) : SettingsHelper.getStringPreference(context, appWidgetId, "notificationHeaderLandscape", R.string.default_notificationHeaderLandscape);
        }

        String location = paramLocation;
        if (paramLocation == null || paramLocation.equals("undefined")) {
            location = layout.orientation == Configuration.ORIENTATION_PORTRAIT ? SettingsHelper.getStringPreference(context, appWidgetId, "notificationLocationPortrait", R.string.default_notificationLocationPortrait) : SettingsHelper.getStringPreference(context, appWidgetId, "notificationLocationLandscape", R.string.default_notificationLocationLandscape);
        }
        // Location falls back to the place name even after the stored fallback.
        if (location.equals("undefined")) {
            location = placeName;
        }

        String content = SettingsHelper.getStringPreference(context, appWidgetId, "notificationsContent", R.string.default_notificationsContent);
        // "both" turns on the chart and the header, and "chart" or "header" turns on one of them.
        // Any other value turns on neither, and the custom layout is then not used.
        contentIncludesChart = content.equals("chart") || content.equals("both");
        contentIncludesHeader = content.equals("header") || content.equals("both");

        String appLocale = MeteogramUtils.getAppLocale(context);
        String title;

        // In Japanese the update time goes before the label; in every other locale it goes after.
        if (appLocale.equals("ja")) {
            title = new StringBuilder().append(lastDataDownload).append(" ").append(context.getString(R.string.notification_last_updated)).toString();
        } else {
            title = new StringBuilder()
                    .append(context.getString(R.string.notification_last_updated))
                    .append(" ")
                    .append(lastDataDownload)
                    .toString();
        }
        // The suffix is appended in every locale.
        title = new StringBuilder().append(title).append(" ").append(context.getString(R.string.notification_title_suffix)).toString();

        String appPackageName = context.getPackageName();
        Resources resources = context.getResources();

        // isNum ends up true when the temperature is not an integer or lies outside -30 to 122.
        // For example, "12" leaves it false, while "12.5" and "-31" set it, and such values get
        // the "undefined" icon below.
        boolean isNum = false;
        try {
            int temperatureValue = Integer.parseInt(temperature);
            if (temperatureValue < -30 || temperatureValue > 122) {
                isNum = true;
            }

        } catch (NumberFormatException e1) {
            isNum = true;
        }

        // Only the icon falls back to "undefined"; the ticker and stored value keep the raw temperature
        String iconTemperature = temperature;
        if (temperature == null || temperature.isEmpty() || temperature.equals("undefined")) {
            iconTemperature = "undefined";
        } else if (isNum) {
            iconTemperature = "undefined";
        }

        // "-0" becomes "0" first, then the minus becomes "m". So "-5" looks up ic_no_m5, "-0"
        // looks up ic_no_0, and "undefined" looks up ic_no_undefined.
        String iconName = iconTemperature.replace("-0", "0");
        iconName = iconName.replace("-", "m");

        // getIdentifier returns 0 when no drawable has that name.
        int iconId = resources.getIdentifier("ic_no_" + iconName, "drawable", appPackageName);
        // The degree sign follows the raw temperature, e.g. "Home   7°".
        String tickerText = location + "   " + temperature + "\u00B0";

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
        notificationBuilder.setContentTitle(tickerText);
        notificationBuilder.setTicker(tickerText);
        // Replaced by the decoded header below whenever a header is present.
        notificationBuilder.setContentText(title);
        notificationBuilder.setSmallIcon(iconId);
        notificationBuilder.setOngoing(persistent.equals("true"));
        notificationBuilder.setPriority(channelImportance);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_meteogram);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, which
        // ends the call before anything is posted or saved.
        remoteViews.setInt(R.id.notification_background, "setBackgroundColor", Color.parseColor(backgroundColor));

        if (contentIncludesChart) {
            String authority = SettingsHelper.getWidgetFileAuthority(context);
            File folder = MeteogramUtils.getBitmapDir(context);
            String imageFileName = SettingsHelper.getImageFileName(context, appWidgetId, layout);
            File imageFile = new File(folder, imageFileName);
            // The chart reaches the custom view as a URI under the widget file authority, not as a
            // bitmap.
            remoteViews.setImageViewUri(R.id.notification_chart, AppWidgetFileProvider.getUriForFile(context, authority, imageFile));

            String wearable = SettingsHelper.getStringPreference(context, appWidgetId, "notificationsWearableBitmap", R.string.default_notificationsWearableBitmap);

            // The big-picture style is set even when the file is missing or cannot be decoded, in
            // which case res stays null.
            if (wearable.equals("true")) {
                folder = MeteogramUtils.getBitmapDir(context);
                imageFileName = SettingsHelper.getImageFileName(context, appWidgetId, layout);
                imageFile = new File(folder, imageFileName);
                Bitmap res = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                try (FileInputStream stream = new FileInputStream(imageFile)) {
                    res = BitmapFactory.decodeStream(stream, null, options);
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                }

                NotificationCompat.BigPictureStyle iconStyle = new NotificationCompat.BigPictureStyle();
                iconStyle.bigPicture(res);
                notificationBuilder.setStyle(iconStyle);
            }
        }

        // Visibility is set in every case, so a view reused with chart content turned off is
        // hidden.
        remoteViews.setViewVisibility(R.id.notification_chart, contentIncludesChart ? View.VISIBLE : View.GONE);

        if (header != null) {
            // The stored header is URI-encoded HTML, decoded and then parsed in mode 0 (legacy).
            // The span becomes the content text even when the header is hidden in the custom
            // layout.
            Spanned htmlSpan = HtmlCompat.fromHtml(Uri.decode(header), 0);
            if (contentIncludesHeader) {
                remoteViews.setTextViewText(R.id.notification_header, htmlSpan);
            }
            remoteViews.setViewVisibility(R.id.notification_header, contentIncludesHeader ? View.VISIBLE : View.GONE);
            notificationBuilder.setContentText(htmlSpan);
        }

        // With neither chart nor header the standard template shows only the title and text.
        if (contentIncludesChart || contentIncludesHeader) {
            notificationBuilder.setCustomContentView(remoteViews);
        }

        notificationBuilder.setContentIntent(SettingsHelper.getOpenAppPendingIntent(context, appWidgetId));
        Notification notification = notificationBuilder.build();

        // These stored values are what the fallbacks above read on the next call for this
        // orientation.
        int currentOrientation = layout.orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            SettingsHelper.putPreferenceString(appWidgetId, context, "notificationTemperaturePortrait", temperature);
            SettingsHelper.putPreferenceString(appWidgetId, context, "notificationLastModifiedPortrait", lastDataDownload);
            SettingsHelper.putPreferenceString(appWidgetId, context, "notificationPlacenamePortrait", placeName);
            SettingsHelper.putPreferenceString(appWidgetId, context, "notificationHeaderPortrait", header);
            SettingsHelper.putPreferenceString(appWidgetId, context, "notificationLocationPortrait", location);
            try {
                // A SecurityException from notify is swallowed. By then the values are saved, and
                // the other orientation is still cancelled.
                notifyManager.notify(String.valueOf(Configuration.ORIENTATION_PORTRAIT), appWidgetId, notification);
            } catch (SecurityException ignored) {
            }
            notificationManager.cancel(String.valueOf(Configuration.ORIENTATION_LANDSCAPE), appWidgetId);
        } else {
            SettingsHelper.putPreferenceString(appWidgetId, context, "notificationTemperatureLandscape", temperature);
            SettingsHelper.putPreferenceString(appWidgetId, context, "notificationLastModifiedLandscape", lastDataDownload);
            SettingsHelper.putPreferenceString(appWidgetId, context, "notificationPlacenameLandscape", placeName);
            SettingsHelper.putPreferenceString(appWidgetId, context, "notificationHeaderLandscape", header);
            SettingsHelper.putPreferenceString(appWidgetId, context, "notificationLocationLandscape", location);
            try {
                notifyManager.notify(String.valueOf(Configuration.ORIENTATION_LANDSCAPE), appWidgetId, notification);
            } catch (SecurityException ignored) {
            }
            notificationManager.cancel(String.valueOf(Configuration.ORIENTATION_PORTRAIT), appWidgetId);
        }
    }
}
