/*
 * Routes clicks from configure-screen controls to an action chosen by the integer kind fixed at
 * construction. The actions are toggling live preview, starting a subscription purchase, recording
 * data usage, reloading from the node server, loading a file, reordering option sets, requesting
 * an API key, confirming a section-order reset, picking a date, opening help, removing a section
 * filter entry and opening a section fragment. Each branch casts target and payload to what it
 * needs, reaches the ConfigureActivity through them, and calls into SettingsHelper,
 * MeteogramUtils, BillingManager or the activity itself. The purchase, server reload and API key
 * branches check connectivity before any request is built.
 */
package app.snackbar;

import app.core.ClientSettings;
import app.core.ServiceHolder;
import app.tasks.BillingTask;
import callbacks.ApiKeyFetchCallback;

import android.content.Context;
import android.view.View;
import android.widget.Filter;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.evvaro.meteogram.ApiKeyRowBinder;
import com.evvaro.meteogram.BillingManager;
import com.evvaro.meteogram.RowsBuilder;
import com.evvaro.meteogram.CompoundSwitch;
import com.evvaro.meteogram.ConfigureActivity;
import com.evvaro.meteogram.ConfigureCallbacks;
import com.evvaro.meteogram.DialogClickListener3;
import com.evvaro.meteogram.SettingsHelper;
import com.evvaro.meteogram.MyDatePickerActivity;
import com.evvaro.meteogram.R;
import com.evvaro.meteogram.SettingsItemBinder;
import com.evvaro.meteogram.SubscriptionPlan;
import com.evvaro.meteogram.TimeRangeHolder;
import com.evvaro.meteogram.Triple;
import com.evvaro.meteogram.ConfigureViewBinder;
import com.evvaro.meteogram.MeteogramUtils;
import com.evvaro.meteogram.WeatherFetchTask;
import com.evvaro.meteogram.ConfigureStateCallback;
import com.evvaro.meteogram.ItemListBinder;
import com.evvaro.meteogram.SettingsSection;
import com.evvaro.meteogram.ItemViewHolder;
import com.evvaro.meteogram.SettingsFragment;
import com.evvaro.meteogram.HighlightViewHolder;
import com.evvaro.meteogram.SectionListAdapter;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Handles clicks for many unrelated controls of the configure screen, picking the behaviour by kind (1-12). The target and
 * payload are cast to the types that kind expects, so pairing a kind with objects of other types
 * fails with a ClassCastException when clicked, not when built.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; a value outside 1 to 12 matches no case, so the click has no
     * effect.
     */
    public final int kind;
    /**
     * Object each branch casts to reach the activity, for example a ConfigureActivity for kind 1
     * or a SectionListAdapter for kinds 11 and 12.
     */
    public final Object target;
    /**
     * Branch-specific argument: a View, SubscriptionPlan, holder, TextView, activity or String
     * depending on kind; onClick reads it into the local named listener.
     */
    public final Object payload;

    public ActionClickListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Shortcut for kind 12, which opens the section fragment for the given holder; only target and
     * payload are kept.
     */
    public ActionClickListener(SectionListAdapter target, int extra, String label, HighlightViewHolder payload) {
        this(12, target, payload);
    }

    @Override
    public final void onClick(View view) {
        Object listener = this.payload;
        Object holder = this.target;
        switch (this.kind) {
            // Flips live preview from the stored string: only exactly "false" counts as off, so
            // stored "false" writes "true" to both scopes, shows the warning and calls
            // setLivePreviewOn, while any other value takes the off path.
            case 1: {
                ConfigureActivity configureActivity = (ConfigureActivity) holder;
                ConfigureActivity activity = configureActivity.activity;
                String livePreview = SettingsHelper.getStringPreference(activity, 2147483644, "livePreview", R.string.default_livePreview);
                if (livePreview.equals("false")) {
                    ///Turning live preview on
                    SettingsHelper.putPreferenceString(2147483644, activity, "livePreview", "true");
                    // The same value is also written under this widget's appWidgetId so the
                    // per-widget copy matches.
                    SettingsHelper.putPreferenceString(configureActivity.appWidgetId, activity, "livePreview", "true");
                    // payload is the view that holds the warning, which is visible only while
                    // preview is on.
                    configureActivity.setViewVisibilityById(R.id.livePreviewWarning, (View) listener, View.VISIBLE, true);
                    configureActivity.setLivePreviewOn();
                } else {
                    ///Turning live preview off
                    ConfigureActivity activity2 = configureActivity.activity;
                    SettingsHelper.putGlobalString(activity2, "livePreview", "false");
                    SettingsHelper.putPreferenceString(configureActivity.appWidgetId, activity2, "livePreview", "false");
                    configureActivity.setViewVisibilityById(R.id.livePreviewWarning, (View) listener, View.GONE, true);
                    configureActivity.setLivePreviewOff(false);
                }
                break;
            }
            // Starts a purchase for the SubscriptionPlan in payload only when the network is
            // available, the billing manager allows dialogs, has a Context and holds
            // ProductDetails for the plan's productId; if any of these is missing the click ends
            // quietly.
            case 2: {
                List sectionNames = ConfigureActivity.sectionNames;
                ConfigureActivity configureActivity = (ConfigureActivity) holder;
                configureActivity.getClass();
                SubscriptionPlan plan = (SubscriptionPlan) listener;
                if (!configureActivity.ensureNetworkAvailable()) return;
                BillingManager billingManager = configureActivity.livePreviewController;
                billingManager.getClass();
                plan.toString();
                if (billingManager.showDialogs) {
                    Context context = billingManager.getContext();
                    if (context != null) {
                        ProductDetails product = billingManager.productDetails.get(plan.productId);
                        if (product != null) {
                            BillingTask task = new BillingTask(billingManager, product, plan, context, 1);
                            // A ready billing client runs the task at once; otherwise the task
                            // goes with the manager into the ClientSettings passed to
                            // startConnection, and with no client nothing happens.
                            if (billingManager.ready) {
                                task.run();
                            } else {
                                BillingClient connection = billingManager.billingClient;
                                if (connection != null) {
                                    connection.startConnection(new ClientSettings(12, billingManager, task));
                                }
                            }
                        }
                    }
                }
                break;
            }
            // Records data usage through MeteogramUtils with flag true, then lets the activity
            // refresh its display in the payload holder.
            case 3: {
                ConfigureActivity activity = ((ConfigureStateCallback) holder).activity;
                MeteogramUtils.updateDataUsage(activity.activity, true);
                activity.updateDataUsage((HighlightViewHolder) listener);
                break;
            }
            // Reloads data from the server. messageId starts as the demo notice and changes to the
            // no-internet notice only when the entitlement check passes but there is no
            // connection.
            case 4: {
                ConfigureActivity activity = ((ConfigureCallbacks) holder).activity;
                int messageId = R.string.notWhileDemo;
                if (MeteogramUtils.isEntitled(activity.activity, true, true)) {
                    ConfigureActivity context = activity.activity;
                    if (SettingsHelper.isNetworkConnected(context)) {
                        String accountId = MeteogramUtils.getAccountId(context, 256);
                        String slot = SettingsHelper.getStringPreference(context, 2147483644, "serverSlot", SettingsHelper.getDefaultStringResId(context, "serverSlot"));
                        String serverUrl = MeteogramUtils.getNodeServerUrl(context, activity.appWidgetId);
                        StringBuilder sb = new StringBuilder();
                        // For base S, account a1 and slot 2 this gives S/loadFromServer/a1/2.
                        String url = sb.append(serverUrl).append("/loadFromServer/").append(accountId).append("/").append(slot).toString();
                        CompoundSwitch autoScaleSwitch = (CompoundSwitch) ((View) listener).findViewById(R.id.autoScale_img_switch);
                        // The auto-scale switch is looked up inside the payload view; its inverted
                        // state is the last fetchJson argument, so an unchecked switch passes
                        // true.
                        boolean rescale = !autoScaleSwitch.control.isChecked();
                        activity.fetchJson(url, false, rescale);
                        // This break skips the Snackbar below, which is shown only on the two
                        // failure paths.
                        break;
                    }
                    messageId = R.string.noInternet;
                }
                Snackbar.make(activity.findViewById(R.id.main_container), messageId, Snackbar.LENGTH_SHORT).show();
                break;
            }
            // Uses the same demo gate as kind 4, then asks the activity to run its "load" file
            // action for the payload holder.
            case 5: {
                ConfigureActivity activity = ((ConfigureViewBinder) holder).activity;
                if (!MeteogramUtils.isEntitled(activity.activity, true, true)) {
                    Snackbar.make(activity.findViewById(R.id.main_container), R.string.notWhileDemo, Snackbar.LENGTH_SHORT).show();
                    break;
                } else {
                    activity.handleFileAction((HighlightViewHolder) listener, "load");
                    break;
                }
            }
            // Shuffles the option set names while pinning one entry first. Both literal entries
            // are removed after shuffling, and the annotated one is inserted at index 0 even if it
            // was not in the array. The other literal therefore no longer appears unless it
            // occurred more than once, because remove drops only the first match.
            case 6: {
                ConfigureActivity activity = ((ConfigureStateCallback) holder).activity;
                String[] names = activity.optionSetNames;
                if (names != null) {
                    LinkedList linkedlist = new LinkedList(Arrays.asList(activity.optionSetNames));
                    Collections.shuffle(linkedlist);
                    linkedlist.remove("cfc509f217f358d059f0b32348f23d-annotated");
                    linkedlist.remove("cfc509f217f358d059f0b32348f23d3d67f57429");
                    linkedlist.add(0, "cfc509f217f358d059f0b32348f23d-annotated");
                    activity.optionSetNames = (String[]) linkedlist.toArray(new String[0]);
                }
                // The images are reloaded whether or not the names were null.
                ConfigureActivity.loadOptionSetImages(activity, (HighlightViewHolder) listener);
                break;
            }
            // Requests a new API key. A key is built by buildLogLine with prefix "app_" and used
            // to form serverUrl/updateApiKey/accountId/key. A WeatherFetchTask for that URL then
            // runs on the shared ServiceHolder, and its result goes to an ApiKeyFetchCallback that
            // holds the row and the payload holder.
            case 7: {
                ApiKeyRowBinder apiKeyRow = (ApiKeyRowBinder) holder;
                RowsBuilder rowsBuilder = apiKeyRow.owner;
                SettingsSection section = rowsBuilder.owner;
                if (!section.activity.ensureNetworkAvailable()) return;
                Context context2 = section.context;
                int mode = section.mode;
                String key = MeteogramUtils.buildLogLine(28, context2, "app_");
                String accountId = MeteogramUtils.getAccountId(context2, 256);
                // Here the server URL is chosen by the section's mode, whereas kind 4 passes the
                // widget id.
                String serverUrl = MeteogramUtils.getNodeServerUrl(context2, mode);
                StringBuilder sb2 = new StringBuilder();
                StringBuilder sb3 = sb2.append(serverUrl).append("/updateApiKey/").append(accountId);
                String url = sb3.append("/").append(key).toString();
                ApiKeyFetchCallback callback = new ApiKeyFetchCallback(3, apiKeyRow, (ItemViewHolder) listener);
                WeatherFetchTask httpTask = new WeatherFetchTask(url);
                ServiceHolder.getInstance().executeTask(httpTask, callback);
                break;
            }
            // Shows a confirmation dialog with the reset-section-order text; the
            // DialogClickListener3 of kind 5 handed to the dialog carries the binder and the
            // payload holder.
            case 8: {
                SettingsItemBinder binder = (SettingsItemBinder) holder;
                SettingsSection section = (SettingsSection) binder.adapter.section;
                String chartType = section.activity.getString(R.string.reset_section_order_confirm);
                DialogClickListener3 onPositive = new DialogClickListener3(5, binder, (ItemViewHolder) listener);
                SettingsHelper.showConfirmDialog(section.context, chartType, onPositive);
                break;
            }
            // Shows a MaterialDatePicker. A Triple of kind 1 holding the binder and the payload
            // TextView is registered for the positive button, and the clicked view's tag, which
            // must be non-null, becomes the fragment tag.
            case 9: {
                ItemListBinder binder = (ItemListBinder) holder;
                TimeRangeHolder rangeHolder = (TimeRangeHolder) binder.owner;
                SettingsSection section = (SettingsSection) rangeHolder.section;
                int id = 2147483644;
                MaterialDatePicker picker = MyDatePickerActivity.buildDatePicker(section.context, id);
                String tag = view.getTag().toString();
                Triple pushDateHandler = new Triple(1, binder, (TextView) listener);
                picker.addOnPositiveButtonClickListener(pushDateHandler);
                section = (SettingsSection) rangeHolder.section;
                picker.show(section.activity.getSupportFragmentManager(), tag);
                break;
            }
            // Opens help for the fragment's tag; here payload is the activity and target the
            // fragment, the reverse of the other branches.
            case 10: {
                String tag = ((SettingsFragment) holder).tag;
                ((ConfigureActivity) listener).openHelp(tag);
                break;
            }
            // Removes the first match of the payload string from the stored sectionFilter list and
            // saves the list. It then re-runs the adapter's filter with the current search text so
            // the visible sections update; with no filter yet, only the saved list changes.
            case 11: {
                SectionListAdapter sectionListAdapter = (SectionListAdapter) holder;
                ConfigureActivity configureActivity = sectionListAdapter.activity;
                ArrayList list = MeteogramUtils.parseStringList(SettingsHelper.getDefaultString(configureActivity, "sectionFilter"));
                list.remove((String) listener);
                SettingsHelper.saveList(configureActivity, "sectionFilter", list);
                Filter filter = configureActivity.sectionAdapter.sectionFilter;
                if (filter != null) {
                    filter.filter(configureActivity.searchText);
                    break;
                } else {
                    break;
                }
            }
            // Opens the section fragment for the payload holder; the shortcut constructor builds
            // this kind.
            case 12: {
                SectionListAdapter sectionListAdapter = (SectionListAdapter) holder;
                ConfigureActivity configureActivity = sectionListAdapter.activity;
                configureActivity.openSectionFragment((HighlightViewHolder) listener);
                break;
            }
        }
    }
}
