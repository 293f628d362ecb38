package com.norravia.sdkcall.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Sends SdkClient's requests through the process's one Volley queue, started by the first loader.
 * Volley delivers every answer on the main thread. Nothing is cached and nothing is retried, so a
 * POST reaches the server once.
 */
public class VolleyHttpLoader {

    private static final int TIMEOUT_MS = 15000;
    private static RequestQueue queue;

    public VolleyHttpLoader(Context context) {
        synchronized (VolleyHttpLoader.class) {
            if (queue == null) {
                queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
                queue.start();
            }
        }
    }

    /**
     * body and contentType are null for a GET. The callback gets the body as text (charset from
     * the answer, UTF-8 when it names none), or an SdkException with the HTTP status, or -1 when
     * no answer arrived.
     */
    public void load(int method, String url, String contentType, byte[] body, Map<String, String> headers,
                     SdkHttpCallback<String> callback) {
        queue.add(new BodyRequest(method, pointed(url), contentType, body, headers, callback));
    }

    /**
     * A URL whose host has the system property "sdkcall.host.HOST" goes to the base URL that the
     * property gives instead: the start and the tests point the SDK's fixed hosts (the push
     * service, Google's conversion API) at the stand-in server.
     */
    static String pointed(String url) {
        String rest = url.substring(url.indexOf("://") + 3);
        int slash = rest.indexOf('/');
        String base = System.getProperty("sdkcall.host." + (slash < 0 ? rest : rest.substring(0, slash)));
        return base == null ? url : base.replaceAll("/+$", "") + (slash < 0 ? "/" : rest.substring(slash));
    }

    private static class BodyRequest extends Request<String> {
        private final String contentType;
        private final byte[] body;
        private final Map<String, String> headers;
        private final SdkHttpCallback<String> callback;

        BodyRequest(int method, String url, String contentType, byte[] body, Map<String, String> headers,
                    final SdkHttpCallback<String> callback) {
            super(method, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onFailed(toException(error));
                }
            });
            this.contentType = contentType;
            this.body = body;
            this.headers = headers;
            this.callback = callback;
            setShouldCache(false);
            setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        }

        @Override
        public String getBodyContentType() {
            return contentType != null ? contentType : super.getBodyContentType();
        }

        @Override
        public byte[] getBody() {
            return body;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                return Response.success(text, null);
            } catch (UnsupportedEncodingException e) {
                return Response.error(new VolleyError(e));
            }
        }

        @Override
        protected void deliverResponse(String response) {
            callback.onSuccess(response);
        }

        private static SdkException toException(VolleyError error) {
            NetworkResponse response = error.networkResponse;
            if (response != null) {
                return new SdkException(response.statusCode, "HTTP " + response.statusCode + ": " + new String(response.data));
            }
            return new SdkException(-1, error.getCause() != null ? error.getCause().toString() : error.toString());
        }
    }
}
