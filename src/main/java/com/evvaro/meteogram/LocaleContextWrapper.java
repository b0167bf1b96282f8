package com.evvaro.meteogram;

import android.app.LocaleManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.core.app.LocaleManagerCompat;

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
        // On API 33 and above this reads the system locales from the locale service. Below that
        // it reads the system configuration.
        LocaleListCompat currentAppLocales = LocaleManagerCompat.getSystemLocales(context);
        return currentAppLocales.get(0);
    }

    /**
     * Set the app-specific locale.
     *
     * @param context Context to use (activity or application)
     * @param language Locale to set as app-specific locale
     */
    public static void setAppLocale(Context context, String language) {
        LocaleListCompat appLocale;
        // The default language string is mapped to the empty list (follow the system) rather
        // than being parsed as a tag.
        if (language.equals(context.getString(R.string.default_app_language))) {
            appLocale = LocaleListCompat.getEmptyLocaleList();
        } else {
            appLocale = LocaleListCompat.forLanguageTags(language);
        }
        // An IllegalStateException here is swallowed, so callers never see it. From Android 13
        // the platform keeps per-app locales; AppCompat reaches it only through an open activity,
        // so the locale service is told directly (also at app start, with none open).
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                context.getSystemService(LocaleManager.class).setApplicationLocales(LocaleList.forLanguageTags(appLocale.toLanguageTags()));
            } else {
                AppCompatDelegate.setApplicationLocales(appLocale);
            }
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
