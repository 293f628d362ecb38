// Stand-in for Aliyun SLS producer's LogProducerClient (com.aliyun.sls.android.producer). addLog
// collects logs; a background thread sends them in batches, LINGER_MS after the first one or at
// once when flush is 1, as one HTTP POST of JSON to the config's endpoint, which must be on this
// machine:
//   POST {endpoint}/logstores/{logstore}/track
//   {"__topic__":"","__source__":"","__tags__":{tags},"__logs__":[{"__time__":"..", contents..}]}
// with the headers x-log-project, x-log-apiversion, x-log-bodyrawsize, x-log-signaturemethod,
// Date, Content-MD5 and, when the config has a secret,
//   Authorization: LOG accessKeyId:base64(HMAC-SHA1(accessKeySecret,
//                  "POST\n" + md5 + "\napplication/json\n" + date + "\n" + x-log headers + "\n" + path)).
// The outcome of each batch reaches the callback: the result code, the server's x-log-requestid,
// the error, and the bytes sent.
package com.aliyun.sls.android.producer;

import android.util.Base64;

import com.aliyun.sls.android.core.LocalHost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Collects logs under the pending lock and has one daemon thread send them in batches, each as one
 * signed JSON POST, either LINGER_MS after the first queued log or at once on flush 1. The body is
 * sent uncompressed, so the raw and sent sizes given to the callback are always equal. A batch
 * leaves pending before it is sent, and one that fails is reported to the callback and not queued
 * again.
 */
public class LogProducerClient {
    static final long LINGER_MS = 2000;

    private final LogProducerConfig config;
    private final LogProducerCallback callback;
    private final List<Log> pending = new ArrayList<>();
    private final ScheduledExecutorService sender = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "log-producer");
        t.setDaemon(true);
        return t;
    });
    private boolean scheduled;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null) {
            throw new LogProducerException("no config");
        }
        this.config = config;
        this.callback = callback;
    }

    public LogProducerResult addLog(Log log, int flush) {
        if (log == null || log.contents.isEmpty()) {
            return LogProducerResult.LOG_PRODUCER_INVALID;
        }
        synchronized (pending) {
            pending.add(log);
            if (flush == 1) {
                sender.execute(this::send);
            } else if (!scheduled) {
                scheduled = true;
                sender.schedule(this::send, LINGER_MS, TimeUnit.MILLISECONDS);
            }
        }
        return LogProducerResult.LOG_PRODUCER_OK;
    }

    private void send() {
        List<Log> batch;
        synchronized (pending) {
            scheduled = false;
            if (pending.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        LogProducerResult result;
        String reqId = "";
        String error = "";
        byte[] body = new byte[0];
        try {
            body = body(batch).getBytes(StandardCharsets.UTF_8);
            String path = "/logstores/" + config.logstore + "/track";
            URL url = new URL(config.endpoint.replaceAll("/+$", "") + path);
            // Unlike the SLS producer, which posts to the configured endpoint, this throws for a
            // host that is not on this machine. The batch then ends as
            // LOG_PRODUCER_SEND_NETWORK_ERROR without any request being made.
            LocalHost.resolve(url.getHost());
            String md5 = hex(MessageDigest.getInstance("MD5").digest(body));
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = format.format(new Date());
            Map<String, String> logHeaders = new TreeMap<>();
            logHeaders.put("x-log-apiversion", "0.6.0");
            logHeaders.put("x-log-bodyrawsize", String.valueOf(body.length));
            logHeaders.put("x-log-project", config.project);
            logHeaders.put("x-log-signaturemethod", "hmac-sha1");

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-MD5", md5);
            connection.setRequestProperty("Date", date);
            StringBuilder signed = new StringBuilder("POST\n" + md5 + "\napplication/json\n" + date + "\n");
            for (Map.Entry<String, String> header : logHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
                signed.append(header.getKey()).append(':').append(header.getValue()).append('\n');
            }
            signed.append(path);
            if (config.accessKeySecret != null && !config.accessKeySecret.isEmpty()) {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(config.accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
                String signature = Base64.encodeToString(mac.doFinal(signed.toString().getBytes(StandardCharsets.UTF_8)),
                        Base64.NO_WRAP);
                connection.setRequestProperty("Authorization", "LOG " + config.accessKeyId + ":" + signature);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            reqId = connection.getHeaderField("x-log-requestid") == null ? "" : connection.getHeaderField("x-log-requestid");
            if (code / 100 == 2) {
                result = LogProducerResult.LOG_PRODUCER_OK;
            } else {
                result = code == 401 || code == 403 ? LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED
                        : LogProducerResult.LOG_PRODUCER_SEND_SERVER_ERROR;
                error = code + " " + read(connection.getErrorStream());
            }
            connection.disconnect();
        } catch (IOException e) {
            result = LogProducerResult.LOG_PRODUCER_SEND_NETWORK_ERROR;
            error = e.toString();
        } catch (JSONException | GeneralSecurityException e) {
            result = LogProducerResult.LOG_PRODUCER_INVALID;
            error = e.toString();
        }
        if (callback != null) {
            callback.onCall(result.ordinal(), reqId, error, body.length, body.length);
        }
    }

    private String body(List<Log> batch) throws JSONException {
        JSONArray logs = new JSONArray();
        for (Log log : batch) {
            JSONObject item = new JSONObject();
            item.put("__time__", String.valueOf(log.time));
            for (Map.Entry<String, String> content : log.contents.entrySet()) {
                item.put(content.getKey(), content.getValue());
            }
            logs.put(item);
        }
        JSONObject body = new JSONObject();
        body.put("__topic__", "");
        body.put("__source__", "");
        body.put("__tags__", new JSONObject(config.tags));
        body.put("__logs__", logs);
        return body.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8").trim();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
