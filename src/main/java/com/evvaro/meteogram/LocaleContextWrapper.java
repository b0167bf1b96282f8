package com.evvaro.meteogram;

import android.app.LocaleManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * ContextWrapper utility for applying app-specific locale changes.
 */

public final class LocaleContextWrapper extends ContextWrapper {

    public static final int DEFAULT_MODE = 0;

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    /**
     * Wrap context with the app's configured locale.
     *
     * @param context The original context
     * @return Wrapped context with app-specific locale
     */
    public static LocaleContextWrapper wrapContext(Context context) {
        // Wraps twice: once to apply the stored app locale, then in a LocaleContextWrapper.
        final String language = MeteogramUtils.getAppLocale(context);
        Context wrapped = wrapWithLocale(context, language);
        return new LocaleContextWrapper(wrapped);
    }

    /**
     * Wrap context with a locale language code.
     *
     * @param context      The context to wrap
     * @param languageCode The language code (e.g., "en", "nb")
     * @return Context with the specified locale applied
     */
    public static Context wrapWithLocale(Context context, String languageCode) {
        // The current locale is kept when its language already matches, so its country survives.
        // For example, en_GB with "en" stays en_GB, while "nb" becomes a bare nb locale.
        // languageCode must be non-null.
        final Locale originalLocale = getCurrentLocale(context);
        Locale locale = originalLocale;
        if (!languageCode.equals(locale.getLanguage())) {
            // Create new locale
            locale = new Locale(languageCode);
        }
        // Locale.setDefault changes the default for the whole process, not only for the returned
        // context.
        Locale.setDefault(locale);

        // Create configuration with the new locale
        Configuration config = new Configuration();
        config.setLocale(locale);

        // Return new context with updated configuration
        return context.createConfigurationContext(config);
    }

    /**
     * Get the first locale of the current locale list.
     *
     * @param context Context to access the locale service from
     * @return Current locale
     */
    public static Locale getCurrentLocale(Context context) {
        // On API 33 and above this reads per-app locales from the locale service. Below that it
        // reads the system configuration. If the service is null, O.j_2.b is used.
        O.j_2 currentAppLocales = O.j_2.b;
        if (Build.VERSION.SDK_INT >= 33) {
            Object localeManager = context.getSystemService(Context.LOCALE_SERVICE);
            if (localeManager != null) {
                LocaleList platformLocales = F.o_2.b(localeManager);
                currentAppLocales = new O.j_2(new O.k_2(platformLocales));
            }
        } else {
            Configuration configuration = Resources.getSystem().getConfiguration();
            currentAppLocales = F.n_2.a(configuration);
        }
        return currentAppLocales.a.a.get(0);
    }

    /**
     * Set the app-specific locale.
     *
     * @param context Context to use (activity or application)
     * @param language Locale to set as app-specific locale
     */
    public static void setAppLocale(Context context, String language) {
        O.j_2 appLocale;
        // The default language string is mapped to O.j_2.b rather than being passed to O.j_2.a.
        if (language.equals(context.getString(R.string.default_app_language))) {
            appLocale = O.j_2.b;
        } else {
            appLocale = O.j_2.a(language);
        }
        // An IllegalStateException here is swallowed, so callers never see it.
        try {
            g.o_2.k(appLocale);
        } catch (IllegalStateException e) {

        }
    }

    /**
     * Copies the per-app locale reported by LocaleManager into the stored "appLocale".
     * LocaleList.get(0) returns null when no app locale is set, and that maps to the default
     * language. A change also resets the translation info, matching the locale spinner.
     */
    public static void syncAppLocale(Context context) {
        if (Build.VERSION.SDK_INT < 33) {
            return;
        }
        LocaleManager localeManager = (LocaleManager) context.getSystemService(Context.LOCALE_SERVICE);
        Locale applicationLocales = localeManager.getApplicationLocales().get(0);
        String systemLanguage;
        if (applicationLocales == null) {
            systemLanguage = context.getString(R.string.default_app_language);
        } else systemLanguage = applicationLocales.getLanguage();

        if (!SettingsHelper.getStringPreference(context, Integer.MAX_VALUE, "appLocale", SettingsHelper.getDefaultStringResId(context, "appLocale")).equals(systemLanguage)) {

            SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context, "appLocale", systemLanguage);

            SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context, "translationProgress", context.getString(R.string.translation_progress_default));
            SettingsHelper.putPreferenceString(Integer.MAX_VALUE, context, "lastShowedTranslationsInfo", context.getString(R.string.last_showed_translations_info_default));
        }
    }
}
