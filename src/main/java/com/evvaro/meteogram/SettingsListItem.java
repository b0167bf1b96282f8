/*
 * A settings row that highlights itself while its Condition holds and hands its options to the
 * row's CompoundControl. The constructor that takes a NotificationsCondition tags the row
 * "notifications", and binding such a row also requests notification permission. The other
 * constructors leave the tag null. Only the four-argument constructor stores sub-items, which
 * getOptions returns; the other constructors leave it null.
 */
package com.evvaro.meteogram;

import android.view.View;

import java.util.List;

public final class SettingsListItem implements ListProvider {
    public final SettingsSection owner;
    public final String tag;
    public final Condition switchHandler;
    public final List options;
    public final List subItems;

    public SettingsListItem(SettingsSection owner, NotificationsCondition condition, List options) {
        this.owner = owner;
        this.tag = "notifications";
        this.switchHandler = condition;
        this.options = options;
        this.subItems = null;
    }

    public SettingsListItem(SettingsSection owner, Condition condition, List options) {
        this.owner = owner;
        this.tag = null;
        this.switchHandler = condition;
        this.options = options;
        this.subItems = null;
    }

    public SettingsListItem(SettingsSection owner, Condition condition, List options, List list) {
        this.owner = owner;
        this.tag = null;
        this.switchHandler = condition;
        this.options = options;
        this.subItems = list;
    }

    @Override
    public final List getOptions() {
        return this.subItems;
    }

    @Override
    public final void bindTo(ItemViewHolder holder) {
        int background;
        View itemView = holder.itemView;
        // The condition is tested on every bind, so the highlight follows the current settings;
        // background 0 clears it.
        boolean test = this.switchHandler.test();
        boolean isNotifications = true;
        if (test) {
            background = R.drawable.row_highlight;
        } else {
            background = 0;
        }
        itemView.setBackgroundResource(background);
        ((CompoundControl) holder.itemView).bindOptions(holder, this.options);
        // Only the NotificationsCondition constructor sets this tag, so only those rows reach the
        // permission request.
        if (this.tag == null || !this.tag.equals("notifications")) {
            isNotifications = false;
        }
        if (isNotifications) {
            SettingsSection section = this.owner;
            ConfigureActivity configureActivity = section.activity;
            // Runs on every call of bindTo, not just the first.
            SettingsHelper.requestNotificationPermission(configureActivity, section.mode, configureActivity.onLivePreviewLongClick);
        }
    }
}
