/*
 * Condition that tests a stored setting against a regular expression. The two-argument form holds
 * when the setting is anything other than exactly "true"; the three-argument form holds when the
 * whole value matches the pattern.
 */
package com.evvaro.meteogram;

import android.content.Context;

public final class PreferenceMatcher implements Condition {
    public final Context context;
    public final String key;
    public final boolean negate;
    public final String pattern;

    public PreferenceMatcher(Context context, String key) {
        this.context = context;
        this.key = key;
        this.pattern = "true";
        this.negate = true;
    }

    public PreferenceMatcher(Context context, String key, String pattern) {
        this.context = context;
        this.key = key;
        this.pattern = pattern;
        this.negate = false;
    }

    @Override // com.evvaro.meteogram.Condition
    public final boolean test() {
        String defaultString = SettingsHelper.getDefaultString(this.context, this.key);
        // A null setting never matches, so it passes the negated form and fails the plain one.
        // matches needs the whole string, e.g. "truex" does not match "true".
        return this.negate != (defaultString != null && defaultString.matches(this.pattern));
    }
}
