package sizing;

import android.content.Context;

import com.evvaro.meteogram.SettingsHelper;
import com.evvaro.meteogram.WidgetLayout;

/**
 * The chart size for a widget: its layout size in pixels, with width and height swapped when the
 * widget's "widgetRotate" setting turns the chart, and that rotation in degrees ("0", "90", "-90").
 */
public final class WidgetSize {
    public int width;
    public int height;
    public String rotation = "0";

    public WidgetSize() {
    }

    public WidgetSize(Context context, int appWidgetId) {
        init(context, appWidgetId, new WidgetLayout(context, appWidgetId));
    }

    /** The "(w < h)" settings turn the chart only when the widget is taller than wide. */
    public void init(Context context, int appWidgetId, WidgetLayout layout) {
        String rotate = SettingsHelper.getStringPreference(context, appWidgetId, "widgetRotate",
                SettingsHelper.getDefaultStringResId(context, "widgetRotate"));
        boolean taller = layout.width < layout.height;
        switch (rotate == null ? "none" : rotate) {
            case "clockwise":
                rotation = "90";
                break;
            case "anticlockwise":
                rotation = "-90";
                break;
            case "clockwise (w < h)":
                rotation = taller ? "90" : "0";
                break;
            case "anticlockwise (w < h)":
                rotation = taller ? "-90" : "0";
                break;
            default:
                rotation = "0";
        }
        boolean turned = !rotation.equals("0");
        width = turned ? layout.height : layout.width;
        height = turned ? layout.width : layout.height;
    }
}
