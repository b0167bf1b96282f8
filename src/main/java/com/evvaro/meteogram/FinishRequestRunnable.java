/*
 * Defers finishing a start request until the runnable runs, then hands the captured request and
 * widget state unchanged to MeteogramService.finishRequest.
 */
package com.evvaro.meteogram;

// Finishes the given start request for the given widget state.
final class FinishRequestRunnable implements Runnable {
    final MeteogramService.StartRequest startRequest;
    final MeteogramService.WidgetState widgetState;

    FinishRequestRunnable(MeteogramService.StartRequest startRequest, MeteogramService.WidgetState widgetState) {
        this.startRequest = startRequest;
        this.widgetState = widgetState;
    }

    @Override
    public final void run() {
        // Uses the same references captured at construction, whatever state those objects hold by
        // now.
        MeteogramService.finishRequest(startRequest, widgetState);
    }
}
