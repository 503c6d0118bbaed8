package app.net;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import network.RequestQueueProvider;

import s0.e_2;
import s0.n_2;
import s0.o_2;

import t0.k_2;

/**
 * Each request method builds a k_2 with the given callbacks, applies the same kind of e_2
 * settings, adds it to requestQueue and returns it.
 */
public class ApiClient {

    private Context context;
    private n_2 requestQueue;


    public ApiClient(Context context) {
        setContext(context);
        // The queue is taken from RequestQueueProvider rather than created here.
        RequestQueueProvider provider = RequestQueueProvider.getInstance(context);
        requestQueue = provider.getRequestQueue();
    }


    public k_2 delete(String url, final Map headers, o_2.b_2 success, o_2.a_2 error) {
        k_2 request = new k_2(3, url, success, error) {
            @Override
            public Map t() {
                return headers;
            }
        };
        // The first argument is 30 * 1000 = 30000; postJson passes 30 * 600 = 18000 instead.
        request.S(new e_2(30 * 1000,
                0,
                1.0F));
        requestQueue.a(request);

        return request;
    }

    public k_2 get(String url, final Map headers, o_2.b_2 success, o_2.a_2 error) {
        k_2 request = new k_2(0, url, success, error) {
            @Override
            public Map t() {
                return headers;
            }
        };
        request.S(new e_2(30 * 1000,
                0,
                1.0F));
        requestQueue.a(request);

        return request;
    }

    /**
     * A new map is built on every call, so callers may add entries without affecting other
     * requests.
     */
    public Map defaultHeaders() {
        Map headers = new HashMap();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    /**
     * Here headers come from v() and params from t(), while delete and get return headers from
     * t().
     */
    public k_2 post(String url, final Map headers, final Map params, o_2.b_2 success, o_2.a_2 error) {
        k_2 request = new k_2(1, url, success, error) {
            @Override
            protected Map v() {
                return headers;
            }

            @Override
            public Map t() {
                return params;
            }
        };
        request.S(new e_2(30 * 1000,
                0,
                1.0F));
        requestQueue.a(request);

        return request;
    }

    public k_2 postJson(String url, final JSONObject params, final Map headers, o_2.b_2 success, o_2.a_2 error) {
        k_2 request = new k_2(1, url, success, error) {

            @Override
            protected o_2 N(s0.k_2 response) {
                return super.N(response);
            }

            @Override
            public String q() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map t() {
                return headers;
            }

            @Override
            public byte[] p() {
                try {
                    // UTF-8 is always supported in Java, so the catch branch is not reached in
                    // practice. The body is the JSON text as UTF-8 bytes.
                    return params.toString() == null ? null : params.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    return null;
                }
            }
        };
        request.S(new e_2(30 * 600,
                0,
                1.0F));
        requestQueue.a(request);

        return request;
    }

    public k_2 put(String url, final Map headers, final Map params, o_2.b_2 success, o_2.a_2 error) {
        k_2 request = new k_2(2, url, success, error) {
            @Override
            protected Map v() {
                return headers;
            }

            @Override
            public Map t() {
                return params;
            }
        };
        request.S(new e_2(30 * 1000,
                0,
                1.0F));
        requestQueue.a(request);

        return request;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the status from finish(), or 0 if any IOException occurs; 0 is never a real HTTP
     * status. fieldName is sent as the value of "photo_name", and the file part is always named
     * "photo".
     */
    public int uploadPhoto(String url, String fieldName, String uploadFile, String access) {
        File uploadFileObj = new File(uploadFile);
        String charset = "UTF-8";
        MultipartUploader multipart = null;

        int result = 0;

        try {
            multipart = new MultipartUploader(url, charset, context);
            multipart.addHeader("Accept-Encoding", "application/json");
            multipart.addHeader("x-citytaxi-application-id", "YOUR_APPLICATION_ID");
            multipart.addHeader("x-citytaxi-master-key", "YOUR_MASTER_KEY");
            // Text fields go before the file part. finish() must come last because it closes the
            // body.
            multipart.addField("access", access);
            multipart.addField("photo_name", fieldName);

            multipart.addFile("photo", uploadFileObj);

            result = multipart.finish();

        } catch (IOException ex) {
            result = 0;
        }

        return result;
    }
}
