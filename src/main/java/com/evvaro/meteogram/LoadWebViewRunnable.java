package com.evvaro.meteogram;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

// Materialise the WebView inside a 0×0 overlay window, set up its
// chrome/page/JS-bridge clients, configure cache/JS, and kick off loadUrl.
final class LoadWebViewRunnable implements Runnable {
    final MeteogramService.WebLoader loader;

    LoadWebViewRunnable(MeteogramService.WebLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        final MeteogramService.WebLoader loader = this.loader;
        // Kept on the loader so the capture step can draw it; capture does nothing while it is
        // null.
        loader.webView = new WebView(loader.context);
        // Transparent background.
        loader.webView.setBackgroundColor(0);
        loader.webView.setVerticalScrollBarEnabled(false);
        loader.webView.setHorizontalScrollBarEnabled(false);

        // Set up chrome client.
        loader.webView.setWebChromeClient(new WidgetChromeClient(loader));

        // Set up web page load client.
        loader.webView.setWebViewClient(new PageLoadClient(loader.context, loader, loader.widgetId));

        // 100 percent, so the page is shown at its own scale rather than zoomed to fit.
        loader.webView.setInitialScale(100);
        // Page script reaches the bridge under the name "Android"; renaming it breaks those calls.
        loader.webView.addJavascriptInterface(new JsBridge(loader, loader.context), "Android");
        WebSettings webSettings =  loader.webView.getSettings();

        // Enable full debugging for developer builds.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            // setWebContentsDebuggingEnabled exists only from KitKat, hence the version guard.
            if ( BuildConfig.FLAVOR.equals("devfree") ||
                 BuildConfig.FLAVOR.equals("devpro") ) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // Set cache properties.
        boolean isOfflineModeEnabled = WidgetUtils.isCacheEnabled(loader.context, loader.widgetId, true);
        webSettings.setAppCacheEnabled(true);
        // With the cache setting on, pages load normally; with it off, loading is restricted to
        // cached content only.
        webSettings.setCacheMode(isOfflineModeEnabled ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ONLY);
        webSettings.setAppCachePath(loader.context.getCacheDir().getAbsolutePath());

        // Enable JavaScript and DOM storage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Zero-sized overlay window holding the WebView.
        int windowManagerParamsType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        // Oreo and later require TYPE_APPLICATION_OVERLAY for app overlays; the older system
        // overlay type is refused there.
        int windowManagerFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 0x0018 : WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        WindowManager.LayoutParams params  = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, // w
                WindowManager.LayoutParams.WRAP_CONTENT, // h
                windowManagerParamsType,
                windowManagerFlags,
                PixelFormat.TRANSLUCENT
        );
        // Zero size at the origin keeps the overlay from showing on screen.
        params.x = 0; params.y = 0; params.width = 0; params.height = 0;

        loader.overlay = new FrameLayout(loader.context);
        loader.overlay.addView(loader.webView);
        WindowManager windowManager = (WindowManager) loader.context.getSystemService(Context.WINDOW_SERVICE);

        // Finally, add the WebView with overlay layout parameters.
        windowManager.addView(loader.overlay, params);

        // Start loading the page.
        loader.webView.loadUrl(loader.fullUrl);

        // Show an updating message in the widget.
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(loader.context);
        MeteogramService.showMessageInWidget(loader.context, loader.context.getString(R.string.message_updating),
                loader.widgetId, widgetManager, loader.widgetState);
    }
}
