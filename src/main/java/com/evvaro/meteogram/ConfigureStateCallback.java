/*
 * Reacts to a configure-screen section being opened or closed, with the constructor's mode
 * choosing the section's behaviour. Mode 0 fills app-info views. Mode 1 shows credit costs and
 * refreshes the preview. Mode 2 reloads token and filter preferences. Mode 3 sets up option sets,
 * and other modes show the subscription views. Each branch reads preferences through
 * SettingsHelper and MeteogramUtils and writes into the views under item.divider. Only mode 0
 * starts network work: when the section is selected, it queues a WeatherFetchTask on ServiceHolder
 * whose result goes to ResultCallback2 mode 1.
 */
package com.evvaro.meteogram;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import app.snackbar.ActionClickListener;
import app.core.ServiceHolder;

public final class ConfigureStateCallback implements SelectionListener {
    /**
     * Picks the branch in onSelected: 0, 1, 2 and 3 each have their own case, and all other values
     * share the default.
     */
    public final int mode;
    public final ConfigureActivity activity;

    public ConfigureStateCallback(ConfigureActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    /**
     * selected is true when the section is opened. Several branches still run on close, for
     * example to reset the add button.
     */
    @Override // com.evvaro.meteogram.SelectionListener
    public final void onSelected(HighlightViewHolder item, boolean selected) {
        ConfigureActivity configureActivity = this.activity;
        switch (this.mode) {
            case 0: {
                View view = item.divider;
                // Modes 0, 1 and the default pass the open/closed flag on so the add button
                // matches the section state.
                ConfigureActivity.setupAddButton(configureActivity, selected);
                View content = item.divider;
                ConfigureActivity context = configureActivity.activity;
                // Subscription status, with a link to manage it when one is configured
                String status;
                // The first matching check wins, in this order: premium user, cache bust,
                // entitled, then free. For example, a user for whom isPremiumUser is false but
                // isCacheBustEnabled is true sees the supporter text even if also entitled.
                if (MeteogramUtils.isPremiumUser(context, false)) {
                    status = configureActivity.getString(R.string.status_platinum).toLowerCase();
                } else if (MeteogramUtils.isCacheBustEnabled(context, true)) {
                    status = configureActivity.getString(R.string.status_supporter);
                } else if (MeteogramUtils.isEntitled(context, true, true)) {
                    status = configureActivity.getString(R.string.status_premium);
                } else {
                    status = configureActivity.getString(R.string.status_free);
                }
                String platinumLink = SettingsHelper.getStringPreference(context, Integer.MAX_VALUE, "deepLinkPlatinum", SettingsHelper.getDefaultResId(context, "deepLinkPlatinum"));
                // A non-null platinum deep link turns the status into HTML ending in "… <a
                // href=…>manage subscription</a>". A null link leaves the plain status text. The
                // same pattern follows for the cache-bust row.
                String statusHtml = platinumLink != null ? status + "\u2026 <a href=\"" + platinumLink + "\">manage subscription</a>" : status;
                ConfigureActivity.setLinkedText(item.divider, R.id.app_info_status, statusHtml);
                ((TextView) content.findViewById(R.id.app_info_version)).setText("5.3.10");
                ((TextView) content.findViewById(R.id.app_info_version_code)).setText(Integer.toString(1913));
                String cacheBust = configureActivity.getString(MeteogramUtils.isCacheBustEnabled(context, true) ? R.string.cache_bust_on : R.string.cache_bust_off);
                String cacheBustLink = SettingsHelper.getStringPreference(context, Integer.MAX_VALUE, "deepLinkCacheBust", SettingsHelper.getDefaultResId(context, "deepLinkCacheBust"));
                String cacheBustHtml = cacheBustLink != null ? cacheBust + "\u2026 <a href=\"" + cacheBustLink + "\">manage subscription</a>" : cacheBust;
                ConfigureActivity.setLinkedText(item.divider, R.id.cache_bust_status, cacheBustHtml);
                String credits = configureActivity.getString(R.string.app_info_credits_html);
                ConfigureActivity.setLinkedText(item.divider, R.id.app_info_credits, credits);
                // For the default widget id, the label and id rows are hidden. Otherwise they show
                // the widget label and numeric id, with "-" when the id is Integer.MAX_VALUE.
                if (MeteogramUtils.isDefaultWidgetId(configureActivity.appWidgetId)) {
                    configureActivity.setViewVisibilityById(R.id.app_info_widget_label_row, content, View.GONE, false);
                    configureActivity.setViewVisibilityById(R.id.app_info_widget_id_row, content, View.GONE, false);
                } else {
                    String label = SettingsHelper.getWidgetLabel(context, configureActivity.appWidgetId, true);
                    ((TextView) content.findViewById(R.id.app_info_widget_label)).setText(label);
                    TextView idView = (TextView) content.findViewById(R.id.app_info_widget_id);
                    int widgetId = configureActivity.appWidgetId;
                    idView.setText(widgetId == Integer.MAX_VALUE ? "-" : String.valueOf(widgetId));
                }
                String userHash = MeteogramUtils.getAccountId(context, 256);
                String premium = SettingsHelper.getStringPreference(context, Integer.MAX_VALUE, "premium", R.string.default_premium);
                String platformTag = MeteogramUtils.getPlatformTag(context);
                // The URL becomes serverUrl + "/getAppInfo/free/5.3.10/" + userHash + "/" +
                // premium + "/" + platformTag. For example, hash "h1", premium "false" and tag "t"
                // give "<server>/getAppInfo/free/5.3.10/h1/false/t".
                String flavour = "".concat("free");
                StringBuilder builder = new StringBuilder();
                builder.append(MeteogramUtils.getServerUrl(context, configureActivity.appWidgetId));
                builder.append("/getAppInfo/");
                builder.append(flavour);
                builder.append("/5.3.10/").append(userHash).append("/").append(premium);
                String url = builder.append("/").append(platformTag).toString();
                // The data usage rows are filled synchronously.
                configureActivity.updateDataUsage(item);
                // Fetch the app info from the server only when the section is opened
                if (selected) {
                    ((TextView) content.findViewById(R.id.app_info_whats_new)).setText(configureActivity.getString(R.string.info_fetchingValue));
                    ((TextView) content.findViewById(R.id.app_info_service_status)).setText(configureActivity.getString(R.string.info_fetchingValue));
                    ((TextView) content.findViewById(R.id.app_info_privacy_policy)).setText(configureActivity.getString(R.string.info_fetchingValue));
                    // The three info fields are set to the fetching placeholder before the task is
                    // queued. Closing the section queues nothing and leaves them as they are.
                    WeatherFetchTask task = new WeatherFetchTask(url);
                    ResultCallback2 callback = new ResultCallback2(configureActivity, item, 1);
                    ServiceHolder.getInstance().executeTask(task, callback);
                }
                // Listeners are attached again on every call, whether the section opens or closes.
                // The reset button uses ActionClickListener action 3, bound to this callback and
                // the item.
                view.findViewById(R.id.clear_caches_button).setOnClickListener(configureActivity.onClickAction5);
                view.findViewById(R.id.app_details_button).setOnClickListener(configureActivity.onClickAction6);
                view.findViewById(R.id.reset_data_usage_button).setOnClickListener(new ActionClickListener(3, this, item));
                return;
            }
            case 1:
                ConfigureActivity.setupAddButton(configureActivity, selected);
                configureActivity.showCreditCosts(item);
                configureActivity.refreshPreview(false);
                return;
            case 2: {
                if (selected) {
                    // The static ConfigureActivity fields are refreshed only on open, so closing
                    // keeps the last values. sectionFilter is read under widget id 2147483644,
                    // which equals Integer.MAX_VALUE - 3.
                    ConfigureActivity.tokenSystem = SettingsHelper.getStringPreference(configureActivity.activity, Integer.MAX_VALUE, "tokenSystem", R.string.default_tokenSystem);
                    ConfigureActivity.sectionFilter = SettingsHelper.getStringPreference(configureActivity.activity, 2147483644, "sectionFilter", R.string.default_sectionFilter);
                }
                List optionList = ConfigureActivity.optionList;
                return;
            }
            case 3: {
                View view = item.divider;
                // Highlight the title until option sets have been opened a few times
                if (Integer.parseInt(SettingsHelper.getStringPreference(configureActivity.activity, Integer.MAX_VALUE, "openOptionSetCount", R.string.default_openOptionSetCount)) < 3) {
                    item.background.setTypeface(null, 1);
                }
                ConfigureActivity.loadOptionSetImages(configureActivity, item);
                // One ActionClickListener (action 6) is shared by both shuffle buttons, so the two
                // buttons act identically.
                ActionClickListener listener = new ActionClickListener(6, this, item);
                view.findViewById(R.id.shuffle_option_sets).setOnClickListener(listener);
                view.findViewById(R.id.shuffle_option_sets_more).setOnClickListener(listener);
                return;
            }
            default: {
                View view = item.divider;
                ConfigureActivity.setupAddButton(configureActivity, selected);
                // The upgrade content is made visible whether the section is opened or closed.
                configureActivity.setupSubscriptionViews(view, false);
                configureActivity.setViewVisibility(view.findViewById(R.id.upgrade_content), View.VISIBLE, false);
                return;
            }
        }
    }
}
