/*
 * Every console message from the WebView is answered with true, which marks it handled so the
 * WebView does no default console logging. kind changes nothing, since both branches read the
 * message and return true.
 */
package com.evvaro.meteogram;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * WebChromeClient that swallows console messages.
 */
public final class ConsoleLogChromeClient extends WebChromeClient {
    public final int kind;

    public ConsoleLogChromeClient(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public boolean onConsoleMessage(final ConsoleMessage msg) {
        switch (this.kind) {
            case 0:
                msg.message();
                return true;
            default:
                msg.message();
                return true;
        }
    }
}
