/*
 * Wraps a shared Volley RequestQueue to send DELETE, GET, POST, JSON POST and PUT string requests.
 * It also uploads a photo as a multipart form through MultipartUploader. The constructor obtains
 * the queue from RequestQueueProvider and keeps the context, which uploadPhoto later passes on.
 * Callers supply the header map themselves, and defaultHeaders offers a starting set.
 */
package app.net;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import network.RequestQueueProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

/**
 * Each request method builds a StringRequest with the given callbacks, applies the same kind of
 * DefaultRetryPolicy settings, adds it to requestQueue and returns it.
 */
public class ApiClient {

    private Context context;
    /**
     * Shared queue obtained in the constructor; every request method adds its request here before
     * returning it.
     */
    private RequestQueue requestQueue;


    public ApiClient(Context context) {
        // The context is kept only so uploadPhoto can hand it to MultipartUploader.
        setContext(context);
        RequestQueueProvider provider = RequestQueueProvider.getInstance(context);
        requestQueue = provider.getRequestQueue();
    }


    public StringRequest delete(String url, final Map headers, Response.Listener success, Response.ErrorListener error) {
        // Method code 3 is Volley's DELETE; the anonymous subclass returns the caller's map as the
        // request headers.
        StringRequest request = new StringRequest(3, url, success, error) {
            @Override
            public Map getHeaders() {
                return headers;
            }
        };
        // 30000 ms initial timeout, 0 retries and backoff multiplier 1.0, so a request that times
        // out fails without a second attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
                0,
                1.0F));
        requestQueue.add(request);

        return request;
    }

    public StringRequest get(String url, final Map headers, Response.Listener success, Response.ErrorListener error) {
        // Method code 0 is Volley's GET; no body or params are sent.
        StringRequest request = new StringRequest(0, url, success, error) {
            @Override
            public Map getHeaders() {
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
                0,
                1.0F));
        requestQueue.add(request);

        return request;
    }

    /**
     * Builds a new mutable map on each call, so callers can add entries without affecting other
     * requests. The form-urlencoded Content-Type fits post and put, whose getParams maps Volley
     * encodes as a form body.
     */
    public Map defaultHeaders() {
        Map headers = new HashMap();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    public StringRequest post(String url, final Map params, final Map headers, Response.Listener success, Response.ErrorListener error) {
        // Method code 1 is POST; Volley encodes the map returned by getParams into the request
        // body.
        StringRequest request = new StringRequest(1, url, success, error) {
            @Override
            protected Map getParams() {
                return params;
            }

            @Override
            public Map getHeaders() {
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
                0,
                1.0F));
        requestQueue.add(request);

        return request;
    }

    public StringRequest postJson(String url, final JSONObject params, final Map headers, Response.Listener success, Response.ErrorListener error) {
        // JSON variant of POST: getBody sends params as UTF-8 JSON text and getBodyContentType
        // declares JSON, so getParams is not overridden.
        StringRequest request = new StringRequest(1, url, success, error) {

            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map getHeaders() {
                return headers;
            }

            @Override
            public byte[] getBody() {
                try {
                    return params.toString() == null ? null : params.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    // If UTF-8 encoding is reported unsupported, the request goes out with no
                    // body.
                    return null;
                }
            }
        };
        // 30 * 600 gives an 18000 ms timeout, shorter than the 30000 ms used by the other methods,
        // still with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 600,
                0,
                1.0F));
        requestQueue.add(request);

        return request;
    }

    public StringRequest put(String url, final Map params, final Map headers, Response.Listener success, Response.ErrorListener error) {
        // Method code 2 is PUT, with the same form-params handling as post.
        StringRequest request = new StringRequest(2, url, success, error) {
            @Override
            protected Map getParams() {
                return params;
            }

            @Override
            public Map getHeaders() {
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
                0,
                1.0F));
        requestQueue.add(request);

        return request;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Runs synchronously on the calling thread over HttpURLConnection instead of the Volley queue.
     * Returns the response's HTTP status, or 0 when any IOException occurs.
     */
    public int uploadPhoto(String url, String fieldName, String uploadFile, String access) {
        File uploadFileObj = new File(uploadFile);
        String charset = "UTF-8";
        MultipartUploader multipart = null;

        int result = 0;

        try {
            multipart = new MultipartUploader(url, charset, context);
            // All headers are set before the first addField, because MultipartUploader opens the
            // output stream, and so connects, when the first part is written.
            multipart.addHeader("Accept-Encoding", "application/json");
            multipart.addHeader("x-citytaxi-application-id", "YOUR_APPLICATION_ID");
            multipart.addHeader("x-citytaxi-master-key", "YOUR_MASTER_KEY");
            multipart.addField("access", access);
            multipart.addField("photo_name", fieldName);

            // The file is sent as the part named photo, carrying its own file name and a content
            // type guessed from that name.
            multipart.addFile("photo", uploadFileObj);

            // finish writes the closing boundary and then waits for the status code.
            result = multipart.finish();

        } catch (IOException ex) {
            result = 0;
        }

        return result;
    }
}
