/*
 * WebView that tracks its pixel size and starts a meteogram fetch each time that size changes.
 * onSizeChanged records density, width and height, then calls fetchImage. fetchImage shows a
 * Snackbar if network use is not allowed for the widget; otherwise it starts an integrity check
 * whose completion IntegrityErrorHandler handles. The stored width and height also decide the
 * conditional cases in getRotationDegrees. Both the density lookup and the network check read
 * context, so setContext must be called before the first size change.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.webkit.WebView;

import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;

import com.google.android.material.snackbar.Snackbar;

public final class MeteogramWebView extends WebView {
    public int width;
    public int height;
    public Meteogram meteogram;
    public boolean fromWidget;
    public Context context;
    public int appWidgetId;
    public float density;

    public MeteogramWebView(Context context) {
        super(context);
    }

    /**
     * Maps the appRotate setting for widget i, looked up with the JSON object as an extra source,
     * to a rotation in degrees given as a string. For example, "clockwise (w < h)" gives "90" on a
     * 300 by 500 view and "0" on a 500 by 300 view.
     */
    public final String getRotationDegrees(int i, Context context, JSONObject jSONObject) {
        String lookupString = SettingsHelper.lookupString(context, i, "appRotate", R.string.default_appRotate, jSONObject);
        lookupString.getClass();
        // c starts at a value that matches no case. The hash switch only narrows the candidates,
        // and equals confirms the text before c is set.
        char c = 65535;
        switch (lookupString.hashCode()) {
            case -1457131739:
                if (lookupString.equals("clockwise")) {
                    c = 0;
                    break;
                }
                break;
            case 3387192:
                if (lookupString.equals("none")) {
                    c = 1;
                    break;
                }
                break;
            case 454225318:
                if (lookupString.equals("anticlockwise")) {
                    c = 2;
                    break;
                }
                break;
            case 734541385:
                if (lookupString.equals("clockwise (w < h)")) {
                    c = 3;
                    break;
                }
                break;
            case 1012880679:
                if (lookupString.equals("anticlockwise (w < h)")) {
                    c = 4;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                return "90";
            case 1:
                return "0";
            case 2:
                return "-90";
            case 3:
                return this.width < this.height ? "90" : "0";
            case 4:
                if (this.width < this.height) {
                    return "-90";
                }
                return "0";
        }
        // Unrecognised values rotate anticlockwise
        return "-90";
    }

    public final void fetchImage() {
        // On refusal the message is shown on the Meteogram activity's container, so meteogram must
        // be set before this path can run.
        if (!MeteogramUtils.isNetworkAllowed(this.context, this.appWidgetId, false)) {
            Snackbar.make(this.meteogram.findViewById(R.id.container), R.string.misc_noInternetPermissionError, Snackbar.LENGTH_LONG).show();
            return;
        }
        CompletableFuture completableFuture = new CompletableFuture();
        // IntegrityResult.check completes the future, and the rest of the fetch runs in the
        // whenComplete handler rather than in this call.
        IntegrityResult.check(this.context, completableFuture, true);
        completableFuture.whenComplete(new IntegrityErrorHandler(this, 2));
    }

    public int[] getPxDimensions() {
        return new int[]{this.width, this.height};
    }

    @Override // android.webkit.WebView, android.view.View
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // The size is stored before fetchImage runs, so the fetch and any later rotation decision
        // see the new dimensions.
        this.density = this.context.getResources().getDisplayMetrics().density;
        this.width = width;
        this.height = height;
        fetchImage();
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setIsAppFromWidget(boolean fromWidget) {
        this.fromWidget = fromWidget;
    }
}
