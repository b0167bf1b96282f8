/*
 * Runs Meteogram's setup, then resets appWidgetId to Integer.MAX_VALUE once setup has used it.
 */
package com.evvaro.meteogram;

import android.os.Bundle;

public class MeteogramMain extends Meteogram {

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appWidgetId = Integer.MAX_VALUE;
    }
}
