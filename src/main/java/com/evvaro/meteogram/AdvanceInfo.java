/*
 * Immutable holder for two server URLs, an HTML base name, a JSON options override and a
 * server-overload flag. All five values are set once by the constructor and read through public
 * final fields.
 */
package com.evvaro.meteogram;

import org.json.JSONObject;

public final class AdvanceInfo {
    public final String baseNodeServerUrl;
    public final String baseURLForApp;
    public final String htmlBaseName;
    public final JSONObject optionsOverride;
    public final boolean serverOverload;

    /**
     * Stores the arguments as given. Any of the four reference fields may be null, and the boolean
     * defaults to nothing but what the caller passes.
     */
    public AdvanceInfo(String baseNodeServerUrl, String baseURLForApp, String htmlBaseName, JSONObject optionsOverride, boolean serverOverload) {
        this.baseNodeServerUrl = baseNodeServerUrl;
        this.baseURLForApp = baseURLForApp;
        this.htmlBaseName = htmlBaseName;
        this.optionsOverride = optionsOverride;
        this.serverOverload = serverOverload;
    }

    /**
     * Builds a one-line debug string of every field in declaration order. StringBuilder.append
     * writes "null" for null fields and uses JSONObject's own toString for optionsOverride.
     */
    @Override
    public final String toString() {
        StringBuilder sb;
        sb = new StringBuilder("{ AdvanceInfo: baseNodeServerUrl = " + this.baseNodeServerUrl + " baseURLForApp = ");
        sb.append(this.baseURLForApp);
        sb.append(" htmlBaseName = ");
        sb.append(this.htmlBaseName);
        sb.append(" optionsOverride = ");
        sb.append(this.optionsOverride);
        sb.append(" serverOverload = ");
        sb.append(this.serverOverload);
        sb.append(" }");
        return sb.toString();
    }
}
