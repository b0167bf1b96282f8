package com.evvaro.meteogram;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.StandardIntegrityManager;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The app's Play Integrity state. start() prepares a standard integrity token provider (the
 * result IntegrityCallback receives); check() requests a token with it and completes its future
 * with a line that tells the outcome, which the caller logs before it goes on. Every future
 * handed in completes, also when Play is missing or does not answer.
 */
public final class IntegrityResult {
    /**
     * The standard request needs the maker's cloud project number, which is not in this source: 0
     * names none, so Play refuses to prepare and the check takes its error path.
     */
    public static final long CLOUD_PROJECT_NUMBER = 0L;
    public static final long TIMEOUT_SECONDS = 10L;
    public static final String PLAY_STORE_PACKAGE = "com.android.vending";
    public static volatile IntegrityResult instance;

    public final StandardIntegrityManager.StandardIntegrityTokenProvider provider;

    public IntegrityResult(StandardIntegrityManager.StandardIntegrityTokenProvider provider) {
        this.provider = provider;
    }

    /** Play Integrity answers through the Play Store app; without it there is no check. */
    public static boolean isAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Prepares the provider; ready, when given, gets the result, or null on failure or when the
     * check is off (no Play Store).
     */
    public static void start(Context context, CompletableFuture<IntegrityResult> ready) {
        boolean disabled = !isAvailable(context);
        IntegrityCallback callback = new IntegrityCallback(context, disabled);
        if (disabled) {
            callback.accept(null, null);
            if (ready != null) ready.complete(null);
            return;
        }
        try {
            StandardIntegrityManager manager = IntegrityManagerFactory.createStandard(context);
            manager.prepareIntegrityToken(StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
                            .setCloudProjectNumber(CLOUD_PROJECT_NUMBER).build())
                    .addOnSuccessListener(provider -> {
                        instance = new IntegrityResult(provider);
                        callback.accept(instance, null);
                        if (ready != null) ready.complete(instance);
                    })
                    .addOnFailureListener(e -> {
                        callback.accept(null, e);
                        if (ready != null) ready.complete(null);
                    });
        } catch (RuntimeException e) {
            callback.accept(null, e);
            if (ready != null) ready.complete(null);
        }
        if (ready != null) ready.completeOnTimeout(null, TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Requests an integrity token and completes future with the outcome. Without a prepared
     * provider, one is prepared first when prepare is set, else the check ends at once.
     */
    public static void check(Context context, CompletableFuture<String> future, boolean prepare) {
        future.completeOnTimeout("integrity check timed out", TIMEOUT_SECONDS, TimeUnit.SECONDS);
        IntegrityResult result = instance;
        if (result != null) {
            result.request(context, future);
        } else if (prepare) {
            CompletableFuture<IntegrityResult> ready = new CompletableFuture<>();
            ready.thenAccept(prepared -> {
                if (prepared == null) future.complete("integrity check unavailable");
                else prepared.request(context, future);
            });
            start(context, ready);
        } else {
            future.complete("integrity check not prepared");
        }
    }

    public final void request(Context context, CompletableFuture<String> future) {
        try {
            provider.request(StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
                            .setRequestHash(context.getPackageName()).build())
                    .addOnSuccessListener(token -> future.complete("integrity token received"))
                    .addOnFailureListener(e -> future.complete("integrity check failed: " + e.getMessage()));
        } catch (RuntimeException e) {
            future.complete("integrity check failed: " + e.getMessage());
        }
    }
}
