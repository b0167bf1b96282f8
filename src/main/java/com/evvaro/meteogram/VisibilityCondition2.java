/*
 * Evaluates one of several visibility tests chosen by kind, with first and second holding that
 * test's inputs. Each case casts them to the types it expects, so a mismatched pair throws
 * ClassCastException.
 */
package com.evvaro.meteogram;

import java.util.Arrays;

import app.chart.ChartSettingsProvider;

public final class VisibilityCondition2 implements Condition {

	public final int kind;
	public final Object first;
	public final Object second;

	public VisibilityCondition2(int kind, Object first, Object second) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean test() {
		switch (kind) {
			// True when the section's key is absent from the String array in second.
			case 0: {
				var helper = (SettingsSection) first;
				return !Arrays.asList((String[]) second).contains(helper.sectionKey);
			}
			case 1: {
				var provider = (ChartSettingsProvider) first;
				// versionTag must hold a SettingsSection here.
				return ((String) second).equals("daylightBands") && SettingsHelper.matchesSetting(((SettingsSection) provider.versionTag).context, "daylightBandsWeekendColorDiff", "true");
			}
			case 2:
				// This is a short-circuit OR: the row check runs only if the matcher fails.
				return ((PreferenceMatcher) first).test() || ((RowVisibilityCheck) second).test();
			case 3: {
				var host = (ChartSettings) first;
				// The matcher must pass first; after that, either axis grid lines or axis labels
				// being on for the section is enough.
				if (!((PreferenceMatcher) second).test()) {
					return false;
				}
				var helper = host.helper;
				var sectionKey = helper.sectionKey;
				var context = helper.context;
				return SettingsHelper.matchesSetting(context, sectionKey + "AxisGridLines", "true") ||
						SettingsHelper.matchesSetting(context, sectionKey + "AxisLabels", "true");
			}
			case 4: {
				// Needs the tide setting to be "true" and the row check to pass; case 5 reaches
				// the ChartSettings through the ConfigRowSpec's second.
				return SettingsHelper.matchesSetting(((ChartSettings) first).helper.context, "tide", "true") && ((RowVisibilityCheck) second).test();
			}
			case 5: {
				var host = (ChartSettings) ((ConfigRowSpec) first).second;
				return SettingsHelper.matchesSetting(host.helper.context, "tide", "true") && ((RowVisibilityCheck) second).test();
			}
			default: {
				return ((OrCondition) first).test() && ((PreferenceMatcher) second).test();
			}
		}
	}

}
