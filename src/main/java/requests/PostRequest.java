package requests;

import java.util.concurrent.Callable;

import http.HttpClient;

/**
 * POSTs a body to a URL and returns the reply as a JSON object (null when the server refuses it
 * or does not answer after all attempts).
 */
public final class PostRequest implements Callable {
    public final String body;
    public final String url;
    public final int attempts;
    public final boolean jsonContentType;

    /** jsonContentType false sends the body as text/plain (the app's URL-encoded JSON text). */
    public PostRequest(String body, String url, int attempts, boolean jsonContentType) {
        this.body = body;
        this.url = url;
        this.attempts = attempts;
        this.jsonContentType = jsonContentType;
    }

    @Override
    public final Object call() {
        HttpClient client = new HttpClient(5000, 10000);
        for (int i = 0; i < Math.max(1, attempts); i++) {
            try {
                return HttpClient.parseJson(client.request(url, body, jsonContentType ? "application/json" : "text/plain"));
            } catch (Exception e) {
                // a network failure is tried again
            }
        }
        return null;
    }
}
