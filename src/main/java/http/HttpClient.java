package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's JSON client over HttpURLConnection: GET or POST a URL and parse the reply as a JSON
 * object. Replies fetched with useCache are kept in memory under key (and subKey).
 */
public class HttpClient {
    private static final HashMap<String, JSONObject> cache = new HashMap<>();
    public final int connectTimeout;
    public final int readTimeout;

    public HttpClient(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /** The reply of a GET as a JSON object; null on an error status or when it is not one. */
    public JSONObject getJson(String url, boolean useCache, String key, String subKey) throws IOException {
        String cacheKey = key + "/" + subKey;
        if (useCache && key != null) {
            synchronized (cache) {
                if (cache.containsKey(cacheKey)) return cache.get(cacheKey);
            }
        }
        JSONObject json = parseJson(request(url, null, null));
        if (useCache && key != null && json != null) {
            synchronized (cache) {
                cache.put(cacheKey, json);
            }
        }
        return json;
    }

    /**
     * Sends body (when not null) as a POST of contentType, else a GET. Returns the reply text, or
     * null on an error status (400 and above). Throws on a network error.
     */
    public String request(String url, String body, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() >= 400) return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
            in.close();
            return text.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** text as a JSON object, or null when it is empty or not one. */
    public static JSONObject parseJson(String text) {
        if (text == null) return null;
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
