/*
 * Holds a row kind and two untyped slots, first and second, and reads them differently per kind:
 * getOptions returns the conditions the row exposes, and bindTo applies that kind's view setup to
 * a list item. The constructors fill the slots in different orders, so the casts in both methods
 * only hold for objects built by the constructor meant for that kind. The three constructors that
 * set kind 3 put a key list in first and a condition list in second.
 */
package com.evvaro.meteogram;

import android.view.View;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// Options and view binding for a config row
public final class ConfigRowSpec implements ListProvider {
    /**
     * Selects the branch in getOptions and bindTo: 0, 1, 2 and 3 have their own branches, and any
     * other value takes the default branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * The single key and single condition are each wrapped in an immutable one-element list, so
     * kind 3 handles them the same way as the list constructors.
     */
    public ConfigRowSpec(String preferenceKey, Condition condition) {
        this.kind = 3;
        this.first = Collections.singletonList(preferenceKey);
        this.second = Collections.singletonList(condition);
    }

    // Preference-matcher
    public ConfigRowSpec(List<String> preferenceKeys, PreferenceMatcher matcher) {
        this.kind = 3;
        this.first = preferenceKeys;
        this.second = Collections.singletonList(matcher);
    }

    /**
     * The argument order is swapped: data goes to second and the condition to first. This matches
     * the default branches, which read a Condition from first and a SettingsSection from second.
     */
    public ConfigRowSpec(Object data, Condition condition, int kind) {
        this.kind = kind;
        this.second = data;
        this.first = condition;
    }

    // Raw condition list
    public ConfigRowSpec(List<Condition> conditions) {
        // first gets a fixed one-key list, so bindTo's kind 3 branch finds a non-null key list and
        // binds options.
        this.kind = 3;
        this.first = Collections.singletonList("dummy_affects");
        this.second = conditions;
    }

    /**
     * Stores the slots in argument order, for kinds whose casts differ from the other
     * constructors.
     */
    public ConfigRowSpec(int kind, Object data, Object condition) {
        this.kind = kind;
        this.first = data;
        this.second = condition;
    }

    @Override
    public List getOptions() {
        switch (kind) {
            case 0:
                return Collections.singletonList((VisibilityCondition2) second);
            case 1:
                // Kind 1 wraps this row and the RowVisibilityCheck from first into a single new
                // condition.
                return Collections.singletonList(new VisibilityCondition2(5, this, (RowVisibilityCheck) this.first));
            case 2: {
                // Kind 2 pairs the matcher from first with a second matcher for the
                // timeAxisLabelsTopUseFormat key and value true, built on the context of the
                // section that second holds.
                PreferenceMatcher timeFormat2 = new PreferenceMatcher(((SettingsSection) ((TimeRangeHolder) this.second).section).context, "timeAxisLabelsTopUseFormat", "true");
                return Arrays.asList(new Condition[]{(PreferenceMatcher) this.first, timeFormat2});
            }
            case 3:
                // Example: a row built from (key, condition) returns its one-element condition
                // list as stored.
                return (List) this.second;
            default:
                return Collections.singletonList((Condition) this.first);
        }
    }

    @Override
    public void bindTo(ItemViewHolder holder) {
        switch (kind) {
            case 0:
                ((ProviderItemBinder) this.first).bindTo(holder);
                break;
            case 1: {
                View itemView = holder.itemView;
                ChartSettings chartSettings = (ChartSettings) this.second;
                // Show/hide views depending on credit balance
                boolean showFreeLink = Float.parseFloat(SettingsHelper.getWidgetString(chartSettings.helper.context, "credits")) > 100.0f;
                // The credits preference is parsed as a float, and a non-numeric value makes
                // parseFloat throw. Above 100 the free view shows and the buy view is gone; at 100
                // or below it is the reverse.
                chartSettings.helper.activity.setViewVisibilityById(R.id.meteogram_free, itemView, showFreeLink ? View.VISIBLE : View.GONE, false);
                chartSettings.helper.activity.setViewVisibilityById(R.id.meteogram_buy, itemView, showFreeLink ? View.GONE : View.VISIBLE, false);
                chartSettings.helper.activity.setupSubscriptionViews(itemView, true);
                break;
            }
            case 2:
                // Sets linked text on the export view from a string looked up through the
                // section's activity.
                ConfigureActivity.setLinkedText(holder.itemView, R.id.time_axis_labels_top_use_format_export, ((SettingsSection) ((TimeRangeHolder) this.second).section).activity.getString(2131892276));

                break;
            case 3: {
                // A null key list leaves the row untouched; otherwise the item view must be a
                // CompoundControl or the cast throws.
                List<String> prefs = (List<String>) this.first;
                if (prefs != null) {
                    CompoundControl row = ((CompoundControl) holder.itemView);
                    row.bindOptions(holder, prefs);
                }
                break;
            }
            // Any other kind only sets up subscription views, through the activity of the
            // SettingsSection held in second.
            default:
                ((SettingsSection) this.second).activity.setupSubscriptionViews(holder.itemView, true);
                break;
        }
    }
}
