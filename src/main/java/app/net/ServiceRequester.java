package app.net;

import android.content.Context;

import com.android.volley.Response;

import java.util.Map;

/**
 * Sends a GET request with the given headers through ApiClient; the body arrives as a String.
 */
public class ServiceRequester {

    private ApiClient client;

    public ServiceRequester(Context context) {
        client = new ApiClient(context);
    }

    public void sendRequest(String url, Map<String, String> headers, Response.Listener<String> success, Response.ErrorListener error) {
        client.get(url, headers, success, error);
    }
}
