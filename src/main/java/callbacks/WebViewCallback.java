package callbacks;

import android.content.Context;

import com.evvaro.meteogram.LocationInfo;
import com.evvaro.meteogram.MeteogramUtils;
import com.evvaro.meteogram.MeteogramWebView;
import com.evvaro.meteogram.ResultCallback;

/**
 * Receives the place that a main-screen WebView is to show. Kind 21 builds the meteogram page
 * URL for it (the server's /app/meteogram.html page with the request parameters after
 * "#getMeteogram/") and loads it into the WebView on the WebView's thread.
 */
public final class WebViewCallback implements ResultCallback {
    public static final String PAGE_PATH = "/app/meteogram.html#getMeteogram/";

    public final MeteogramWebView webView;
    public final int kind;

    public WebViewCallback(MeteogramWebView webView, int kind) {
        this.webView = webView;
        this.kind = kind;
    }

    /** The page URL for the WebView's slot, size and density at place. */
    public static String buildPageUrl(MeteogramWebView view, LocationInfo place) {
        Context context = view.context;
        int widgetId = view.appWidgetId;
        String[] params = MeteogramUtils.buildRequestParams(context, widgetId, place, view.width, view.height,
                view.density, view.getRotationDegrees(widgetId, context, null), "app",
                view.fromWidget ? "app_from_widget" : "app", null, false, true);
        return MeteogramUtils.getStaticServerUrl(context, widgetId) + PAGE_PATH + params[0];
    }

    @Override
    public void onValue(Object value) {
        LocationInfo place = (LocationInfo) value;
        MeteogramWebView view = this.webView;
        view.post(() -> view.loadUrl(buildPageUrl(view, place)));
    }
}
