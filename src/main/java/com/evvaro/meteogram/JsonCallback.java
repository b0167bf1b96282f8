/*
 * Callback that receives a parsed JSON object through onJson.
 */
package com.evvaro.meteogram;

import org.json.JSONObject;

public interface JsonCallback {
    void onJson(JSONObject result);
}
