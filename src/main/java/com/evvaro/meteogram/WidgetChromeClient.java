package com.evvaro.meteogram;

import android.webkit.WebChromeClient;

// Default chrome client bound to a WebLoader.
final class WidgetChromeClient extends WebChromeClient {
    final MeteogramService.WebLoader loader;

    /**
     * Overrides nothing, so default WebChromeClient behaviour applies; the loader is only held.
     */
    WidgetChromeClient(MeteogramService.WebLoader loader) {
        this.loader = loader;
    }
}
