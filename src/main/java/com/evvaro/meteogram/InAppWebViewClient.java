/*
 * Routes each URL the WebView is asked to open back into that same WebView and returns false, so
 * no other app receives the link.
 */
package com.evvaro.meteogram;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/*
Keeps link navigation inside the WebView.
 */
public final class InAppWebViewClient extends WebViewClient {

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        webView.loadUrl(url);
        return false;
    }
}
