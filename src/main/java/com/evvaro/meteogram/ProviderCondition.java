/*
 * Tests a settings section's provider preferences, building each key from the section's key. Kind
 * 0 needs the key not to be a provider variable and "<key>Provider" to be "global". Any other kind
 * needs "<key>ProviderFollow" and "<key>ProviderMulti" both set to "false" and
 * "<key>ProviderFunction" set to "custom".
 */
package com.evvaro.meteogram;

import android.content.Context;

public final class ProviderCondition implements Condition {

	public final int kind;
	public final SettingsSection helper;

	public ProviderCondition(SettingsSection helper, int kind) {
		this.kind = kind;
		this.helper = helper;
	}

	@Override
	public boolean test() {
		SettingsSection h = helper;
		Context ctx = h.context;
		String key = h.sectionKey;
		switch (kind) {
			case 0:
				return MeteogramUtils.isNotProviderVariable(ctx, key, null) && SettingsHelper.matchesSetting(ctx, key + "Provider", "global");
			default:
				return SettingsHelper.matchesSetting(ctx, key + "ProviderFollow", "false") && SettingsHelper.matchesSetting(ctx, key + "ProviderMulti", "false") && SettingsHelper.matchesSetting(ctx, key + "ProviderFunction", "custom");
		}
	}

}
