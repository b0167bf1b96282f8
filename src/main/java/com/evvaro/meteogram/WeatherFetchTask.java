/*
 * Fetches JSON through HttpClient on whichever thread runs it as a Callable. A constructor or
 * configure sets the URL, caching and timeouts, and call then reads them.
 */
package com.evvaro.meteogram;

import android.content.Context;

import java.util.concurrent.Callable;

import org.json.JSONObject;

import http.HttpClient;

/**
 * GETs a URL of the app's server and returns the reply as a JSON object, null on any failure.
 */
public final class WeatherFetchTask implements Callable {
    public Context context = null;

    public boolean useCache;
    public String cacheKey;
    public String cacheSubKey;
    public String sourceUrl;
    public int timeoutMs;
    public int readTimeoutMs;

    public WeatherFetchTask(String sourceUrl) {
        // Uncached fetch of the given URL, passing 5000 and 10000 as timeoutMs and readTimeoutMs.
        configure(false, null, sourceUrl, 5000, 10000);
    }

    public WeatherFetchTask(String cacheKey, String sourceUrl) {
        configure(true, cacheKey, sourceUrl, 5000, 10000);
    }

    /**
     * Leaves sourceUrl null and both timeouts 0, so configure must run before call.
     */
    public WeatherFetchTask() {
    }

    public final void configure(boolean useCache, String cacheKey, String sourceUrl, int timeoutMs, int readTimeoutMs) {
        this.useCache = useCache;
        this.cacheKey = cacheKey;
        // The sub-key is cleared on each configure; no method here sets it to anything else.
        this.cacheSubKey = null;
        this.sourceUrl = sourceUrl;
        this.timeoutMs = timeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    @Override
    public final Object call() {
        JSONObject api;
        api = null;

        String url;
        // The key goes into the path only when caching is off and a key is given: sourceUrl /data
        // with key k gives /data/k uncached, but stays /data cached.
        if (this.useCache || this.cacheKey == null) {
            url = this.sourceUrl;
        } else {
            url = this.sourceUrl + "/" + this.cacheKey;
        }

        try {
            HttpClient httpClient = new HttpClient(this.timeoutMs, this.readTimeoutMs);
            api = httpClient.getJson(url, this.useCache, this.cacheKey, this.cacheSubKey);
        } catch (Exception ignored) {
        }
        return api;
    }
}
