/*
 * Supplies, for each settings row type, both the conditions that getOptions returns and the
 * listeners that bindTo attaches. The same type value drives both switches. Type 0 pairs
 * FlagCheck(0) with a CheckedChangeHandler, type 1 pairs the section's own condition with switch
 * code 4, and types 2 and 3 pair a notifications condition with codes 5 and 6. Any other type gets
 * two conditions and a click action.
 */
package com.evvaro.meteogram;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class SettingsItemFactory
        implements ListProvider {

    public final int type;
    public final TimeRangeHolder adapter;
    public SettingsItemFactory(TimeRangeHolder adapter, int type) {
        this.type = type;
        this.adapter = adapter;
    }

    @Override
    public final List<Condition> getOptions() {
        TimeRangeHolder adapter = this.adapter;
        switch (type) {
            case 0:
                // Collections.singletonList returns a fixed one-element list, so callers cannot
                // add to it.
                return Collections.<Condition>singletonList(new FlagCheck(0));
            case 1:
                return Collections.<Condition>singletonList(((SettingsSection) adapter.section).condition);
            case 2:
                // Types 2 and 3 use the same matcher: the notifications preference must equal
                // "true".
                return Collections.<Condition>singletonList(
                        new PreferenceMatcher(((SettingsSection) adapter.section).context, "notifications", "true"));
            case 3:
                return Collections.<Condition>singletonList(
                        new PreferenceMatcher(((SettingsSection) adapter.section).context, "notifications", "true"));
            default:
                Context context = ((SettingsSection) adapter.section).context;
                // One matcher checks that widgetSleep equals "true" and the other checks
                // updateInterval against excludeExact("manual"). Arrays.asList gives a fixed-size
                // list.
                return Arrays.<Condition>asList(
                        new PreferenceMatcher(context, "widgetSleep", "true"),
                        new PreferenceMatcher(context, "updateInterval", SettingsSection.excludeExact("manual"))
                );
        }
    }

    @Override
    public final void bindTo(ItemViewHolder itemHolder) {
        switch (type) {
            case 0:
                final CompoundSwitch flagSwitch = (CompoundSwitch) itemHolder.itemView;
                flagSwitch.setOnCheckedChangeListener(new CheckedChangeHandler(this, flagSwitch, itemHolder));

                return;
            case 1:
                CompoundSwitch darkModeSwitch = (CompoundSwitch) itemHolder.itemView;
                darkModeSwitch.setOnCheckedChangeListener(new SwitchChangeListener(4, this, darkModeSwitch));

                return;
            case 2:
                CompoundSwitch spamSwitch = (CompoundSwitch) itemHolder.itemView;
                spamSwitch.setOnCheckedChangeListener(new SwitchChangeListener(5, this, spamSwitch));

                return;
            case 3:
                CompoundSwitch notRateSwitch = (CompoundSwitch) itemHolder.itemView;
                notRateSwitch.setOnCheckedChangeListener(new SwitchChangeListener(6, this, notRateSwitch));

                return;
            default:
                // The default row is a text view, and tapping it runs the activity's
                // onClickAction4.
                ConfigureActivity.asTextView(itemHolder.itemView).setOnClickListener(((SettingsSection) adapter.section).activity.onClickAction4);
        }
    }
}
