/*
 * Handles taps on the widget configuration screen through one listener class, where the integer
 * action chosen at construction picks the branch that onClick runs. Each instance holds the host
 * ConfigureActivity and reaches back into it for views, strings, its appWidgetId, launchers and
 * helper methods. Many branches read or write preferences through SettingsHelper; the save branch
 * adjusts values in slot 2147483644 and then copies that slot to the widget's own id before
 * returning a result and finishing the activity. Other branches open system or store screens, send
 * support e-mail, copy text to the clipboard, or show diagnostic snackbars.
 */
package com.evvaro.meteogram;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import app.core.ServiceHolder;
import model.RowSettings;
import app.work.task.TaskRunnable;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.timepicker.MaterialTimePicker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One instance is created per clickable control; the same class serves different controls by
 * giving each a different action code.
 */
public final class ConfigureClickListener implements View.OnClickListener {
   /**
    * Selects the switch branch in onClick; codes not listed there fall through to the default
    * debug-message snackbar.
    */
   public final int action;
   /**
    * Host screen used as context, view root and source of the widget id for every branch.
    */
   public final ConfigureActivity activity;

   public ConfigureClickListener(ConfigureActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      // Copied into a local so the switch reads the value fixed at construction.
      int action = this.action;

      switch(action) {
         case 0: {
            // Sends the support e-mail with the widget's options and diagnostics attached
            ConfigureActivity context = this.activity.activity;
            // Adds ".P" to the subject tag when isEntitled returns true, so the subject carries
            // both entitlement and widget id.
            String proSuffix = MeteogramUtils.isEntitled(context, true, true) ? ".P" : "";
            String optionsJson = this.activity.buildSettingsJson(false, false);
            String otherInfo = MeteogramUtils.toJsonString(MeteogramUtils.buildDeviceInfoRows(context, true));
            // Reads this widget's stored debug messages, parses them into a list and joins them
            // with a null limit, unlike the default branch, which passes 15.
            String debugInfo = SettingsHelper.joinLastLines(MeteogramUtils.parseStringList(SettingsHelper.getStringPreference(context, this.activity.appWidgetId, "debugMessages", R.string.default_debugMessages)), null);
            String workInfo = SettingsHelper.getWorkInfo(context);
            String usefulInfo = MeteogramUtils.buildDebugInfo(this.activity, this.activity.appWidgetId);
            String[] recipients = {"help@weather-support.example"};
            String subject = this.activity.getString(R.string.support_email_subject) + " (5.3.10.1913" + proSuffix + "." + this.activity.appWidgetId + ")";
            Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
            intent.putExtra("android.intent.extra.EMAIL", recipients);
            intent.putExtra("android.intent.extra.SUBJECT", subject);
            // Each writeShareFile result may be null; only non-null files become attachments, so a
            // failed write just leaves that file out of the e-mail.
            File optionsFile = MeteogramUtils.writeShareFile(context, "my_options.json", optionsJson);
            File otherInfoFile = MeteogramUtils.writeShareFile(context, "other_info.json", otherInfo);
            File debugInfoFile = MeteogramUtils.writeShareFile(context, "debug_info.txt", debugInfo);
            File workInfoFile = MeteogramUtils.writeShareFile(context, "work_info.txt", workInfo);
            File usefulInfoFile = MeteogramUtils.writeShareFile(context, "useful_info.txt", usefulInfo);
            ArrayList<Uri> attachments = new ArrayList<>();
            if (optionsFile != null) {
               // Each file is exposed through FileProvider with the widget file authority, giving
               // a content URI the receiving app can open.
               attachments.add(FileProvider.getUriForFile(this.activity, SettingsHelper.getWidgetFileAuthority(this.activity), optionsFile));
            }
            if (otherInfoFile != null) {
               attachments.add(FileProvider.getUriForFile(this.activity, SettingsHelper.getWidgetFileAuthority(this.activity), otherInfoFile));
            }
            if (debugInfoFile != null) {
               attachments.add(FileProvider.getUriForFile(this.activity, SettingsHelper.getWidgetFileAuthority(this.activity), debugInfoFile));
            }
            if (workInfoFile != null) {
               attachments.add(FileProvider.getUriForFile(this.activity, SettingsHelper.getWidgetFileAuthority(this.activity), workInfoFile));
            }
            if (usefulInfoFile != null) {
               attachments.add(FileProvider.getUriForFile(this.activity, SettingsHelper.getWidgetFileAuthority(this.activity), usefulInfoFile));
            }
            // Flag value 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, letting the target app read
            // the attached content URIs.
            intent.addFlags(1);
            intent.putExtra("android.intent.extra.STREAM", attachments);
            // Restricts the share targets to e-mail apps
            Intent selector = new Intent("android.intent.action.SENDTO");
            selector.setData(Uri.parse("mailto:"));
            intent.setSelector(selector);
            // Tries the selector-restricted intent first; if that throws, falls back to a chooser,
            // and if that also fails shows a no-email-app snackbar.
            try {
               this.activity.startActivity(intent);
            } catch (Exception e) {
               try {
                  this.activity.startActivity(Intent.createChooser(intent, this.activity.getString(R.string.send_email_chooser)));
               } catch (Exception e1) {
                  Snackbar.make(this.activity.findViewById(R.id.main_container), R.string.no_email_app, Snackbar.LENGTH_SHORT).show();
               }
            }
            break;
         }
         case 1: {
            ConfigureActivity context = this.activity.activity;
            // The logcat dump happens only when external storage is mounted read-write and a files
            // directory exists.
            if ("mounted".equals(Environment.getExternalStorageState())) {
               File externalFilesDir = context.getExternalFilesDir((String)null);
               if (externalFilesDir != null) {
                  try {
                     // Dumps logcat into the app's external files directory
                     String fileName = "logcat-" + System.currentTimeMillis() + ".txt";
                     File logFile = new File(externalFilesDir, fileName);
                     String command = "logcat -d -v time -f " + logFile + " *:V";
                     // The command is started without waiting for it, then the snackbar reports
                     // the path; an IOException from exec is swallowed and no snackbar appears.
                     Runtime.getRuntime().exec(command);
                     // Strips the primary-storage prefix so the snackbar shows a shorter path.
                     String shownPath = logFile.getPath().replace("/storage/emulated/0", "");
                     MeteogramUtils.makeSnackbar(this.activity, 10, this.activity.getString(R.string.log_saved_to) + " " + shownPath).show();
                  } catch (IOException e) {
                  }
               }
            }
            break;
         }
         case 2: {
            // Opens the manufacturer's auto-start settings where there is one
            List manufacturers = Arrays.asList(new String[]{"xiaomi", "oppo", "vivo", "Letv", "Honor"});
            String manufacturer = Build.MANUFACTURER;
            // List.contains is case-sensitive, so Build.MANUFACTURER must match one entry exactly
            // before any component is tried.
            if (manufacturers.contains(manufacturer)) {
               try {
                  Intent intent = new Intent();
                  if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                     intent.setComponent(new ComponentName("com.miui.securitycenter",
                           "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                  } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                     intent.setComponent(new ComponentName("com.coloros.safecenter",
                           "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                  } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                     intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                           "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                  } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                     intent.setComponent(new ComponentName("com.letv.android.letvsafe",
                           "com.letv.android.letvsafe.AutobootManageActivity"));
                  } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                     intent.setComponent(new ComponentName("com.huawei.systemmanager",
                           "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                  }
                  // Flag 65536 is PackageManager.MATCH_DEFAULT_ONLY; the activity is started only
                  // when some activity resolves the explicit component, and any exception is
                  // ignored.
                  if (!this.activity.getPackageManager().queryIntentActivities(intent, 65536).isEmpty()) {
                     this.activity.startActivity(intent);
                  }
               } catch (Exception e) {
               }
            }
            break;
         }
         case 3:
            // Hides the top info block and stores "false" for showAutoStartSetting in the widget
            // settings.
            this.activity.setViewVisibility(this.activity.findViewById(R.id.top_info_block), View.GONE, true);
            SettingsHelper.setWidgetString(this.activity.activity, "showAutoStartSetting", "false");
            break;
         case 4: {
            ConfigureActivity activity = this.activity;

            try {
               // Opens the store app page for the pro package; if no activity handles the market
               // scheme, opens the web store page instead.
               activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.evvaro.meteogram.pro")));
            } catch (ActivityNotFoundException e) {
               activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.evvaro.meteogram.pro")));
            }
            break;
         }
         case 5:
            // Clears caches with both flags true, then confirms with a long snackbar.
            MeteogramUtils.clearCaches(this.activity.activity, true, true);
            Snackbar.make(this.activity.findViewById(R.id.main_container), R.string.caches_cleared, Snackbar.LENGTH_LONG).show();
            break;
         case 6: {
            ConfigureActivity activity = this.activity;
            Intent intent = new Intent();
            // Opens the system app-details screen for this package.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), (String)null));
            activity.startActivity(intent);
            break;
         }
         case 7:
            this.activity.pickAccount();
            break;
         case 8: {
            ConfigureActivity activity = this.activity;
            // The view is cast to TextView, so this action must only be attached to text views.
            TextView textView = (TextView)view;
            ClipboardManager clipboard = (ClipboardManager)activity.getSystemService("clipboard");
            ClipData clip = ClipData.newPlainText("api key", textView.getText());
            // getSystemService can return null; the copy is then skipped but the confirmation
            // snackbar still shows.
            if (clipboard != null) {
               clipboard.setPrimaryClip(clip);
            }
            Snackbar.make(this.activity.findViewById(R.id.main_container), R.string.api_key_copied, Snackbar.LENGTH_SHORT).show();
            break;
         }
         case 9: {
            ConfigureActivity context = this.activity.activity;
            // Non-entitled users get a snackbar instead of the favourites dialog.
            if (!MeteogramUtils.isEntitled(context, true, true)) {
               Snackbar.make(this.activity.findViewById(R.id.main_container), R.string.notWhileDemo, Snackbar.LENGTH_SHORT).show();
            } else {
               // The working copy, where the screen keeps its favourites along with the app's.
               RowSettings favourites = MeteogramUtils.loadFavouriteLocations(context, 2147483644);
               AlertDialog.Builder builder = new AlertDialog.Builder(context);
               // With no favourites the dialog shows only a message and the Close button;
               // otherwise the items list is shown with DialogClickListener3 handling a pick.
               if (favourites.count == 0) {
                  builder.setMessage(this.activity.getString(R.string.no_favourite_locations));
               } else {
                  builder.setTitle(this.activity.getString(R.string.favourite_locations_title));
                  builder.setIcon(MeteogramUtils.getTintedDrawable(context, R.drawable.ic_favourite));
                  // favourites.items is cast directly, so it must already hold a CharSequence
                  // array in the same order as the favourites.
                  CharSequence[] items = (CharSequence[])favourites.items;
                  DialogClickListener3 listener = new DialogClickListener3(1, this.activity, favourites);
                  builder.setItems(items, listener);
               }

               builder.setNegativeButton(this.activity.getString(R.string.close), null);
               builder.create().show();
            }
            break;
         }
         case 10: {
            ConfigureActivity activity = this.activity;
            TextView textView = (TextView)view;
            ClipboardManager clipboard = (ClipboardManager)activity.getSystemService("clipboard");
            // Same copy flow as the API key branch, with a different clip label and snackbar text.
            ClipData clip = ClipData.newPlainText("token", textView.getText());
            if (clipboard != null) {
               clipboard.setPrimaryClip(clip);
            }
            Snackbar.make(this.activity.findViewById(R.id.main_container), R.string.token_copied, Snackbar.LENGTH_SHORT).show();
            break;
         }
         case 11: {
            // The view's tag is the preference key; it names both the stored time and the picker's
            // fragment tag.
            String key = view.getTag().toString();
            ConfigureActivity context = this.activity.activity;
            // The stored default is expected as "H:M"; for example "07:30" gives hour 7 and minute
            // 30, while any string without exactly one colon falls back to the current time.
            String[] parts = SettingsHelper.getDefaultString(context, key).split(":");
            int hour;
            int minute;
            if (parts.length == 2) {
               hour = Integer.parseInt(parts[0]);
               minute = Integer.parseInt(parts[1]);
            } else {
               Calendar calendar = Calendar.getInstance();
               // Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE.
               hour = calendar.get(11);
               minute = calendar.get(12);
            }

            // Values 1 and 0 are the picker's 24-hour and 12-hour clock formats, following the
            // device setting.
            int format = DateFormat.is24HourFormat(context) ? 1 : 0;
            // Input mode 0 is the clock dial; title, button texts and theme stay at their defaults.
            MaterialTimePicker picker = new MaterialTimePicker.Builder().setTimeFormat(format)
                  .setHour(hour).setMinute(minute).setInputMode(0).build();
            ConfigureActivity activity = this.activity;
            // DialogClickListener4 gets the picker and key, so the positive button can read the
            // chosen time and store it under that key.
            DialogClickListener4 listener = new DialogClickListener4(activity, picker, key);
            picker.addOnPositiveButtonClickListener(listener);
            picker.show(activity.getSupportFragmentManager(), key);
            break;
         }
         case 12: {
            FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
            // Pops only when a back-stack entry exists.
            if (fragmentManager.getBackStackEntryCount() > 0) {
               fragmentManager.popBackStack();
            }
            break;
         }
         case 13: {
            ConfigureActivity context = this.activity.activity;
            // Non-premium users get the listed options reset to defaults in slot 2147483644, plus
            // every option key ending in "Bar" outside the five free bars.
            if (!MeteogramUtils.isPremiumUser(context, true)) {
               List freeBars = Arrays.asList("weatherBar", "indicesBar", "airAndPollenBar", "trendsBar", "alertsBar");
               SettingsHelper.putPreferenceString(2147483644, context, "alertsBar", this.activity.getString(R.string.default_alertsBar));
               SettingsHelper.putPreferenceString(2147483644, context, "headerAlerts", this.activity.getString(R.string.default_headerAlerts));
               SettingsHelper.putPreferenceString(2147483644, context, "providerModelDwd", this.activity.getString(R.string.default_providerModelDwd));
               Iterator options = SettingsHelper.getAllOptions().iterator();

               while(options.hasNext()) {
                  OptionItem option = (OptionItem)options.next();
                  String optionKey = option.key;
                  // The regex matches keys ending in "Bar", so "weatherBar" is skipped as free
                  // while any other "...Bar" key is reset to the providerMulti default.
                  if (optionKey.matches(".*Bar$") && !freeBars.contains(option.key)) {
                     SettingsHelper.putPreferenceString(2147483644, context, optionKey, this.activity.getString(R.string.default_providerMulti));
                  }
               }
            }

            // Non-entitled users get notifications, time machine, fonts, days, symbols and
            // provider choices reset; a "Custom" webfont is reset while other webfonts stay.
            if (!MeteogramUtils.isEntitled(context, true, true)) {
               SettingsHelper.putPreferenceString(2147483644, context, "notifications", this.activity.getString(R.string.default_notifications));
               SettingsHelper.putPreferenceString(2147483644, context, "timeMachine", this.activity.getString(R.string.default_timeMachine));
               if (SettingsHelper.getStringPreference(context, 2147483644, "webfont", R.string.default_webfont).equals("Custom")) {
                  SettingsHelper.putPreferenceString(2147483644, context, "webfont", this.activity.getString(R.string.default_webfont));
               }

               SettingsHelper.putPreferenceString(2147483644, context, "fontFamily", this.activity.getString(R.string.default_fontFamily));
               SettingsHelper.putPreferenceString(2147483644, context, "chartFontGroup", this.activity.getString(R.string.default_chartFontGroup));
               SettingsHelper.putPreferenceString(2147483644, context, "chartFontFamily", this.activity.getString(R.string.default_chartFontFamily));
               SettingsHelper.putPreferenceString(2147483644, context, "chartFontStyle", this.activity.getString(R.string.default_chartFontStyle));
               Float[] timeRange = MeteogramUtils.parseFloatArray(SettingsHelper.getStringPreference(context, 2147483644, "timeRangeHours", R.string.default_timeRangeHours));
               float rangeEnd = 0.0F;
               float rangeStart;
               // A null parse leaves the start at 0, which skips the reset below.
               if (timeRange != null) {
                  rangeStart = timeRange[0];
               } else {
                  rangeStart = 0.0F;
               }

               // A time range starting in the past is reset to start now
               if (Math.round(rangeStart) < 0) {
                  // The stored value is parsed again here and only the end is taken from it, so
                  // only the start changes.
                  timeRange = MeteogramUtils.parseFloatArray(SettingsHelper.getStringPreference(context, 2147483644, "timeRangeHours", R.string.default_timeRangeHours));
                  if (timeRange != null) {
                     rangeEnd = timeRange[1];
                  }

                  int roundedEnd = Math.round(rangeEnd);
                  SettingsHelper.putPreferenceString(2147483644, context, "timeRangeHours", MeteogramUtils.formatPair(String.valueOf(0), String.valueOf(roundedEnd)));
               }

               SettingsHelper.putPreferenceString(2147483644, context, "daysFull", this.activity.getString(R.string.default_daysFull));
               SettingsHelper.putPreferenceString(2147483644, context, "weatherSymbolsSet", this.activity.getString(R.string.default_weatherSymbolsSet));
               SettingsHelper.putPreferenceString(2147483644, context, "providerMulti", this.activity.getString(R.string.default_providerMulti));
               Iterator options = SettingsHelper.getAllOptions().iterator();

               while(options.hasNext()) {
                  String optionKey = ((OptionItem)options.next()).key;
                  // Resets every option whose key ends in "ProviderMulti" to the providerMulti
                  // default.
                  if (optionKey.matches(".*ProviderMulti$")) {
                     SettingsHelper.putPreferenceString(2147483644, context, optionKey, this.activity.getString(R.string.default_providerMulti));
                  }
               }
            }

            // Without a valid account the activity's own account reset runs before the copy below,
            // so the widget receives those values.
            if (!MeteogramUtils.hasValidAccount(context)) {
               this.activity.resetAccountDefaults();
            }

            String currentInterval = SettingsHelper.getDefaultString(context, "updateInterval");
            boolean tokenSystem = MeteogramUtils.isTokenSystemEnabled(context);
            String minimumInterval = "30 minutes";
            // The allowed minimum is "30 minutes", or "15 minutes" when the token system is
            // enabled.
            if (tokenSystem) {
               minimumInterval = "15 minutes";
            }

            String interval;
            // Raises the interval to the minimum when parseIntervalMillis ranks it lower; for
            // example, "15 minutes" without the token system becomes "30 minutes" if the parser
            // orders them that way.
            if (SettingsHelper.parseIntervalMillis(currentInterval) < SettingsHelper.parseIntervalMillis(minimumInterval)) {
               interval = minimumInterval;
            } else {
               interval = currentInterval;
            }

            SettingsHelper.putPreferenceString(2147483644, context, "updateInterval", interval);
            // The copy comes after every adjustment above, so the widget's own id receives the
            // reset and clamped values; writing to slot 2147483644 after this line would not reach
            // the widget.
            SettingsHelper.copyWidgetSettings(context, 2147483644, false, this.activity.appWidgetId, true, false, true);
            // Marks this widget id as configured once its settings are in place.
            SettingsHelper.putPreferenceString(this.activity.appWidgetId, context, "configured", "true");
            String notifications = SettingsHelper.getStringPreference(context, 2147483644, "notifications", R.string.default_notifications);
            Context applicationContext = this.activity.getApplicationContext();
            // For a real widget id, applies the time machine when that setting is on, then posts
            // TaskRunnable action 7 with the notifications value to the main looper after 250 ms.
            if (!MeteogramUtils.isDefaultWidgetId(this.activity.appWidgetId)) {
               if (SettingsHelper.isSettingTrue(this.activity.appWidgetId, context, "timeMachine")) {
                  MyDatePickerActivity.applyTimeMachine(context, this.activity.appWidgetId, false);
               }

               ConfigureActivity activity = this.activity;
               (new Handler(Looper.getMainLooper())).postDelayed(new TaskRunnable(activity, notifications, applicationContext, 7), 250L);
            }

            // RESULT_OK (-1) with the activity's result intent, then finish closes the screen.
            this.activity.setResult(-1, this.activity.resultIntent);
            this.activity.finish();
            break;
         }
         case 14:
            // Acts only on the button being checked, not on a tap that leaves it unchecked.
            if (((RadioButton)view).isChecked()) {
               ConfigureActivity context = this.activity.activity;
               if (view.getId() == R.id.radio_button_detect) {
                  // Choosing detection copies the place from slot 2147483644 into slot 2147483643
                  // and schedules the live preview; choosing manual copies it back the other way.
                  SettingsHelper.putGlobalString(context, "locationMethod", "detect");
                  SettingsHelper.savePlaceInfo(context, 2147483643, SettingsHelper.getPlace(context, 2147483644));
                  SettingsHelper.runOnMainDelayed(this.activity, this.activity.appWidgetId, this.activity.onLivePreviewClick);
               } else if (view.getId() == R.id.radio_button_manual) {
                  SettingsHelper.putGlobalString(context, "locationMethod", "choose");
                  SettingsHelper.savePlaceInfo(context, 2147483644, SettingsHelper.getPlace(context, 2147483643));
               }

               // Either way the location row is refreshed to show the new method.
               this.activity.refreshItem("location");
            }
            break;
         case 15: {
            ConfigureActivity context = this.activity.activity;
            // Geocoding needs a network; without one a snackbar explains and nothing is queued.
            if (!SettingsHelper.isNetworkConnected(context)) {
               Snackbar.make(this.activity.findViewById(R.id.main_container), R.string.no_network_geocode, Snackbar.LENGTH_SHORT).show();
            } else {
               String query = ((EditText)this.activity.findViewById(R.id.place_name_edit_text)).getText().toString().trim();
               // A blank or whitespace-only query is ignored; otherwise GeocodeTask runs through
               // ServiceHolder and its result goes to ConfigureCallback with code 7.
               if (!query.isEmpty()) {
                  ConfigureCallback callback = new ConfigureCallback(this.activity, 7);
                  GeocodeTask task = new GeocodeTask(context, query, this.activity.appWidgetId);
                  ServiceHolder.getInstance().executeTask(task, callback);
               }
            }
            break;
         }
         case 16: {
            // Same store-then-web fallback as the pro link, using this app's own package name.
            String packageName = this.activity.getPackageName();
            try {
               this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
               this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
            break;
         }
         case 17:
         case 21:
            // Both action codes open the tokenSystem section.
            this.activity.selectSection("tokenSystem");
            break;
         case 18: {
            Pattern pattern = MeteogramUtils.numberPattern;
            break;
         }
         case 19: {
            ConfigureActivity activity = this.activity;
            // Shows the debug summary for this widget id in a snackbar.
            MeteogramUtils.makeSnackbar(activity, 25, MeteogramUtils.buildDebugInfo(activity, activity.appWidgetId)).show();
            break;
         }
         case 20:
            // Shows the worker description for this widget id in a snackbar.
            MeteogramUtils.makeSnackbar(this.activity, 25, SettingsHelper.describeWorkers(this.activity.activity, this.activity.appWidgetId, true)).show();
            break;
         case 22:
            // Without Play services a snackbar explains; otherwise the autocomplete intent is
            // launched, and any exception from building or launching it is ignored.
            if (!MeteogramUtils.checkPlayServices(this.activity)) {
               Snackbar.make(this.activity.findViewById(R.id.main_container), R.string.google_play_services_unavailable, Snackbar.LENGTH_LONG).show();
            } else {
               try {
                  Intent intent = MyPlacePickerActivity.buildAutocompleteIntent(this.activity);
                  this.activity.openDocumentLauncher.launch(intent);
               } catch (Exception e) {
               }
            }
            break;
         default: {
            ConfigureActivity context = this.activity.activity;
            // Shows at most the last 15 stored debug lines for this widget, as passed to
            // joinLastLines.
            String debugMessages = SettingsHelper.joinLastLines(MeteogramUtils.parseStringList(SettingsHelper.getStringPreference(context, this.activity.appWidgetId, "debugMessages", R.string.default_debugMessages)), 15);
            MeteogramUtils.makeSnackbar(this.activity, 30, debugMessages).show();
         }
      }

   }
}
