/*
 * Wraps a WidgetRenderTask.showStatus call with a fixed string as a Runnable, so it can be posted
 * and run later. The boolean constructor sets mode 0 and ignores its flag, the two-argument one
 * sets mode 1, and both modes make the same call.
 */
package com.evvaro.meteogram;

public final class StringCallRunnable implements Runnable {
    public final WidgetRenderTask target;
    public final String argument;
    public final int mode;

    public StringCallRunnable(WidgetRenderTask target, String argument, boolean x) {
        mode = 0;
        this.target = target;
        this.argument = argument;
    }

    public StringCallRunnable(WidgetRenderTask target, String argument) {
        mode = 1;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // call WidgetRenderTask#showStatus with a string arg
                target.showStatus(argument);
                return;
            default:
                ((WidgetRenderTask)target).showStatus(argument);
                return;
        }
    }
}
