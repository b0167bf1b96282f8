/*
 * Computes a widget's pixel size from the launcher's reported size options, user correction
 * factors and screen density, and keeps the size in public fields together with density and
 * orientation. The constructors run computeSize straight away, so a built instance is ready to
 * read unless invalid is set. getCornerRadius separately resolves the corner radius in dp, as a
 * string, from a preference or from platform values.
 */
package com.evvaro.meteogram;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import java.util.regex.Pattern;

public final class WidgetLayout {
    public int width;
    public int height;
    public float density;
    public int orientation;
    /**
     * Set when either computed dimension is zero; width and height then stay at 0.
     */
    public boolean invalid = false;

    public final void computeSize(Context context, int appWidgetId, AppWidgetManager widgetManager, Resources resources, int orientation) {
        float density = resources.getDisplayMetrics().density;
        boolean forcePortrait = false;
        // With the preference "true", landscape (2) is measured as portrait, and forcePortrait
        // records this so the result can be marked below.
        if (SettingsHelper.getStringPreference(context, Integer.MAX_VALUE, "fixHomeScreenPortrait", R.string.default_fixHomeScreenPortrait).equals("true") && orientation == 2) {
            orientation = 1;
            forcePortrait = true;
        }
        String correctionFactorWidth;
        String correctionFactorHeight;
        String orientationName;
        int[] widgetSize;
        // Only 2 maps to landscape; 1 and any other value are measured as portrait.
        if (orientation != 1) {
            if (orientation == 2)
                orientationName = "landscape";
            else
                orientationName = "portrait";
        } else {
            orientationName = "portrait";
        }
        if (MeteogramUtils.isDefaultWidgetId(appWidgetId)) {
            // The default widget id has no launcher options, so it uses a fixed 360 by 180 dp
            // size.
            widgetSize = new int[]{360, 180};
        } else {
            Bundle widgetOptions = widgetManager.getAppWidgetOptions(appWidgetId);
            int minWidth = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int maxWidth = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
            int maxHeight = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            float correctedWidth, correctedHeight;
            switch (orientationName) {
                case "portrait":
                    correctionFactorHeight = SettingsHelper.getStringPreference(context, Integer.MAX_VALUE, "correctionFactorPortraitHeight", R.string.default_correctionFactorPortraitHeight);
                    correctionFactorWidth = SettingsHelper.getStringPreference(context, Integer.MAX_VALUE, "correctionFactorPortraitWidth", R.string.default_correctionFactorPortraitWidth);
                    // Portrait scales the minimum width and the maximum height, while landscape
                    // scales the maximum width and the minimum height. For example, factor "0.9"
                    // and minWidth 300 give 270.0. A non-numeric factor makes parseFloat throw
                    // NumberFormatException.
                    correctedWidth = Float.parseFloat(correctionFactorWidth) * minWidth;
                    correctedHeight = Float.parseFloat(correctionFactorHeight) * maxHeight;
                    break;
                case "landscape":
                    correctionFactorHeight = SettingsHelper.getStringPreference(context, Integer.MAX_VALUE, "correctionFactorLandscapeHeight", R.string.default_correctionFactorLandscapeHeight);
                    correctionFactorWidth = SettingsHelper.getStringPreference(context, Integer.MAX_VALUE, "correctionFactorLandscapeWidth", R.string.default_correctionFactorLandscapeWidth);
                    correctedWidth = Float.parseFloat(correctionFactorWidth) * maxWidth;
                    correctedHeight = Float.parseFloat(correctionFactorHeight) * minHeight;
                    break;
                default:
                    correctedWidth = minWidth;
                    correctedHeight = maxHeight;
            }
            // The cast truncates toward zero, so 270.9 becomes 270.
            widgetSize = new int[]{(int) correctedWidth, (int) correctedHeight};
        }
        int widgetWidth = widgetSize[0];
        int widgetHeight = widgetSize[1];
        // A forced portrait adds 1 to each side and reports orientation 2 again, so 360 by 180
        // becomes 361 by 181.
        if (forcePortrait) {
            widgetWidth++;
            widgetHeight++;
            orientation = 2;
        }
        float smallPortraitSize = widgetWidth;
        Math.round(smallPortraitSize / 80.0F);
        float smallLandscapeSize = widgetHeight;
        Math.round(smallLandscapeSize / 100.0F);

        // A zero dimension, for example when a size option is missing and reads as 0, marks the
        // layout invalid and leaves the fields unset.
        if (widgetWidth == 0 || widgetHeight == 0)
            invalid = true;
        else {
            int cornerRadius = widgetManager.getAppWidgetOptions(appWidgetId).getInt("com.teslacoilsw.launcher.appWidgetCornerRadius", -1);
            // Converts dp to pixels with rounding: 270 dp at density 2.75 is 742.5, which rounds
            // to 743 px.
            this.width = Math.round(smallPortraitSize * density);
            this.height = Math.round(smallLandscapeSize * density);
            this.density = density;
            // Stores the orientation that was measured, or the original landscape value when
            // portrait was forced.
            this.orientation = orientation;
        }
    }

    /**
     * Returns the radius in dp as a string.
     */
    public static String getCornerRadius(Context context, int appWidgetId) {
        String override = SettingsHelper.getStringPreference(context, appWidgetId, "cornerRadiusOverride", R.string.default_cornerRadiusOverride);
        // Below API 31, or when the user has overridden it, the stored preference is used, and an
        // empty value becomes "0".
        if (Build.VERSION.SDK_INT < 31 || override.equals("true")) {
            String stringPreference = SettingsHelper.getStringPreference(context, appWidgetId, "cornerRadius", R.string.default_cornerRadius);
            return stringPreference.isEmpty() ? "0" : stringPreference;
        }
        int _cornerRadius = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId)
                .getInt("com.teslacoilsw.launcher.appWidgetCornerRadius", -1);
        // The launcher option defaults to -1 when absent, so only a supplied value of 0 or more is
        // used as is.
        if (_cornerRadius >= 0) {
            return Integer.toString(_cornerRadius);
        } else {
            Resources resources = context.getResources();
            int innerRadius = (int) resources.getDimension(android.R.dimen.system_app_widget_inner_radius);
            Pattern pattern = MeteogramUtils.numberPattern;
            // Converts the platform's pixel value to dp with the system density and truncates, so
            // 48 px at density 3.0 gives "16".
            innerRadius = (int) (innerRadius / resources.getSystem().getDisplayMetrics().density);
            float backgroundRadius = resources.getDimension(android.R.dimen.system_app_widget_background_radius);
            backgroundRadius = backgroundRadius / resources.getSystem().getDisplayMetrics().density;
            return Integer.toString(innerRadius);
        }
    }

    /**
     * Leaves every field at its default: zero size, and invalid false.
     */
    public WidgetLayout() {
    }

    /**
     * Uses the device's current orientation.
     */
    public WidgetLayout(Context context, int appWidgetId) {
        this(context, appWidgetId, MeteogramUtils.getOrientation(context));
    }

    public WidgetLayout(Context context, int appWidgetId, int orientation) {
        computeSize(context, appWidgetId, AppWidgetManager.getInstance(context), context.getResources(), orientation);
    }
}
