package com.evvaro.meteogram;

/**
 * Passes a fetch failure message to the {@link MeteogramService.WebLoader},
 * always with retry set.
 */
final class FetchFailureRunnable implements Runnable {
    final MeteogramService.WebLoader loader;
    final String message;
    final boolean retry;

    FetchFailureRunnable(MeteogramService.WebLoader loader, String message) {
        this.loader = loader;
        this.message = message;
        // Always true here, so every failure passed through this class is handled as retryable.
        this.retry = true;
    }

    @Override
    public final void run() {
        loader.handleFetchFailure(message, retry);
    }
}
