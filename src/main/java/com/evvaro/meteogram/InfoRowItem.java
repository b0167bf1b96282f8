/*
 * Binds a settings row that shows one of two views, depending on whether either of two stored
 * setting values passes MeteogramUtils.hasCredits. The keys of both values are given at
 * construction. getOptions supplies one VisibilityCondition with code 6.
 */
package com.evvaro.meteogram;

import android.view.View;

import java.util.Collections;
import java.util.List;

public final class InfoRowItem implements ListProvider {
    public final SettingsSection owner;
    public final String labelKeyOne;
    public final String labelKeyTwo;

    public InfoRowItem(SettingsSection owner, String labelKeyOne, String labelKeyTwo) {
        this.owner = owner;
        this.labelKeyOne = labelKeyOne;
        this.labelKeyTwo = labelKeyTwo;
    }

    @Override
    public final List getOptions() {
        return Collections.singletonList(new VisibilityCondition(this, 6));
    }

    @Override
    public final void bindTo(ItemViewHolder holder) {
        View view = holder.itemView;
        SettingsSection section = this.owner;
        String valueOne = SettingsHelper.getDefaultString(section.context, this.labelKeyOne);
        String valueTwo = SettingsHelper.getDefaultString(section.context, this.labelKeyTwo);
        boolean hasFirst = MeteogramUtils.hasCredits(section.activity, valueOne, true);
        boolean hasSecond = MeteogramUtils.hasCredits(section.activity, valueTwo, true);
        boolean flag = false;
        // Example: if only the second value passes, flag is true.
        if (hasFirst || hasSecond) {
            flag = true;
        }
        // 0 is View.VISIBLE and 8 is View.GONE. When neither value passes, the first view shows
        // and the second is hidden; otherwise it is the reverse.
        section.activity.setViewVisibilityById(2131303098, view, !flag ? 0 : 8, false);
        section.activity.setViewVisibilityById(2131302457, view, flag ? 0 : 8, false);
        section.activity.setupSubscriptionViews(view, true);
    }
}
