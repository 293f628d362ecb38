/*
 * A local HttpServer answers each path from the bodies and statuses maps, and records the last
 * request's query or body, its content type and its Authorization header. Each test calls
 * SdkClient, and the callback writes into the shared fields that await polls. setUp starts the
 * server and calls SdkClient.init with a VolleyHttpLoader, which must happen before
 * SdkClient.getInstance is used. Main-thread delivery is checked by comparing the callback's
 * looper with the main looper.
 */
package com.norravia.sdkcall.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norravia.sdkcall.tools.entity.LoginResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The rules the SDK's requests rest on: the callback's type argument decides how the body is read,
 * an empty body is onSuccess(null), a failed request is onFailed, and answers arrive on the main
 * thread. A local HTTP server answers with the body and status set for the path.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkClientTest {

    private HttpServer server;
    private String base;
    /**
     * Response body and status for each request path. A path found in neither map is answered with
     * status 200 and an empty body.
     */
    private final Map<String, String> bodies = new HashMap<>();
    private final Map<String, Integer> statuses = new HashMap<>();
    /**
     * Holds the raw query when the URI has one and the request body otherwise. This lets a GET's
     * parameters and a POST's form or JSON payload be compared through the same field.
     */
    private String lastRequest;
    private String lastContentType;
    private String lastAuthorization;

    /**
     * The callbacks write these fields and the test reads them after await. Setting done ends the
     * wait.
     */
    private Object result;
    private SdkException failure;
    private boolean done;
    private boolean onMainThread;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; the port actually bound is read back into
        // base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // The request body is drained before the answer is sent, even when the query is what
            // gets recorded.
            in.transferTo(buffer);
            lastRequest = exchange.getRequestURI().getRawQuery() != null
                    ? exchange.getRequestURI().getRawQuery() : buffer.toString(StandardCharsets.UTF_8);
            lastContentType = exchange.getRequestHeaders().getFirst("Content-Type");
            lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            byte[] body = bodies.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // A length of -1 tells HttpServer that no body follows, which gives
            // anEmptyBodyIsSuccessWithNull a truly empty response. Any other body declares its
            // exact byte count.
            exchange.sendResponseHeaders(statuses.getOrDefault(path, 200), body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Re-initialised before each test, so SdkClient.getInstance serves a client backed by this
        // run's Robolectric application.
        SdkClient.init(new VolleyHttpLoader(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Tries up to 500 times at 10 ms each, about five seconds in all. Each round idles the main
     * looper, because answers are posted to the main thread and run only when the test idles it;
     * without the idle, done would never turn true.
     */
    private void await() throws InterruptedException {
        for (int i = 0; i < 500 && !done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", done);
    }

    private void answered(Object value) {
        result = value;
        // Checked inside the callback, where Looper.myLooper is the looper of the thread that
        // delivered the answer.
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
        done = true;
    }

    @Test
    public void aBeanTypeIsParsedFromTheFormPost() throws Exception {
        // These fields fill a LoginResult because the callback is typed
        // SdkHttpCallback<LoginResult>. show_migrate_page is read back through
        // isShow_migrate_page.
        bodies.put("/user/login", "{\"result\":0,\"uid\":\"42\",\"accessToken\":\"tok\",\"show_migrate_page\":true}");
        Map<String, Object> params = new HashMap<>();
        params.put("uid", "42");
        // An Integer value: it must arrive as the form text createNew=1.
        params.put("createNew", 1);
        SdkClient.getInstance().post(base + "user/login", params, new SdkHttpCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                answered(loginResult);
            }

            @Override
            public void onFailed(SdkException exception) {
                failure = exception;
                done = true;
            }
        });
        await();
        assertTrue(onMainThread);
        LoginResult loginResult = (LoginResult) result;
        assertEquals("42", loginResult.getUid());
        assertEquals("tok", loginResult.getAccessToken());
        assertTrue(loginResult.isShow_migrate_page());
        assertTrue(lastContentType.startsWith("application/x-www-form-urlencoded"));
        // HashMap iteration order is not fixed, so each form pair is checked on its own rather
        // than the whole body.
        assertTrue(lastRequest.contains("createNew=1") && lastRequest.contains("uid=42"));
    }

    @Test
    public void aStringTypeGetsTheRawBody() throws Exception {
        // The same kind of JSON a bean would take, but the String type argument makes the client
        // hand back the body unparsed.
        String settings = "{\"EuropeUnion\":false,\"settings\":{\"app_debug\":1}}";
        bodies.put("/app/getSettings", settings);
        SdkClient.getInstance().post(base + "app/getSettings", new HashMap<String, Object>(), new SdkHttpCallback<String>() {
            @Override
            public void onSuccess(String body) {
                answered(body);
            }

            @Override
            public void onFailed(SdkException exception) {
                done = true;
            }
        });
        await();
        assertEquals(settings, result);
    }

    @Test
    public void anEmptyBodyIsSuccessWithNull() throws Exception {
        // A non-null marker, so the later assertNull proves that onSuccess ran with null rather
        // than never writing result.
        result = "unset";
        // No entry in bodies for this path, so the server replies 200 with no body.
        SdkClient.getInstance().post(base + "user/create", new HashMap<String, Object>(), new SdkHttpCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                answered(loginResult);
            }

            @Override
            public void onFailed(SdkException exception) {
                failure = exception;
                done = true;
            }
        });
        await();
        assertNull(failure);
        assertNull(result);
    }

    @Test
    public void anErrorStatusIsAFailureWithItsCode() throws Exception {
        // A 500 status with a JSON body still ends in onFailed, and the failure carries the HTTP
        // status as its code.
        statuses.put("/pay/createOrder", 500);
        bodies.put("/pay/createOrder", "{\"error\":\"down\"}");
        SdkClient.getInstance().post(base + "pay/createOrder", new HashMap<String, Object>(), new SdkHttpCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                answered(loginResult);
            }

            @Override
            public void onFailed(SdkException exception) {
                failure = exception;
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
                done = true;
            }
        });
        await();
        assertEquals(500, failure.getCode());
        assertTrue(onMainThread);
    }

    @Test
    public void aServerThatIsNotThereIsAFailure() throws Exception {
        // With the server stopped, base points at a closed port and the connection itself fails,
        // so the code is -1 rather than an HTTP status.
        server.stop(0);
        SdkClient.getInstance().get(base + "app/agreement", new HashMap<String, Object>(), new SdkHttpCallback<String>() {
            @Override
            public void onSuccess(String body) {
                answered(body);
            }

            @Override
            public void onFailed(SdkException exception) {
                failure = exception;
                done = true;
            }
        });
        await();
        assertEquals(-1, failure.getCode());
    }

    @Test
    public void getAddsItsParametersToAQueryAndPostJsonSendsJsonWithHeaders() throws Exception {
        bodies.put("/conversion", "{}");
        Map<String, Object> params = new HashMap<>();
        params.put("value", "4.99");
        // The URL already carries lat=0, and the params are appended after it with &, which gives
        // the query lat=0&value=4.99.
        SdkClient.getInstance().get(base + "conversion?lat=0", params, new SdkHttpCallback<String>() {
            @Override
            public void onSuccess(String body) {
                answered(body);
            }

            @Override
            public void onFailed(SdkException exception) {
                done = true;
            }
        });
        await();
        assertEquals("lat=0&value=4.99", lastRequest);

        // Reset so the second await waits for the JSON call's answer instead of returning at once
        // on the GET's.
        done = false;
        Map<String, Object> body = new HashMap<>();
        // An Integer must stay a JSON number in the body, as in {"notification_id":7}, not a
        // quoted string.
        body.put("notification_id", 7);
        Map<String, Object> headers = new HashMap<>();
        headers.put("Authorization", "Bearer tok");
        SdkClient.getInstance().postJson(base + "conversion", body, headers, new SdkHttpCallback<String>() {
            @Override
            public void onSuccess(String answer) {
                answered(answer);
            }

            @Override
            public void onFailed(SdkException exception) {
                done = true;
            }
        });
        await();
        assertEquals("{\"notification_id\":7}", lastRequest);
        assertTrue(lastContentType.startsWith("application/json"));
        assertEquals("Bearer tok", lastAuthorization);
    }
}
