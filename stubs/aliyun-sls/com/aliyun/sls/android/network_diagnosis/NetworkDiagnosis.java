// Stand-in for Aliyun SLS network diagnosis's NetworkDiagnosis
// (com.aliyun.sls.android.network_diagnosis). Each probe runs for real, on a background thread,
// against an address on this machine only (core.LocalHost; other targets end with an error):
//   http    GET of the URL (http:// is added to a bare host): status, header and total time, and
//           up to downloadBytesLimit body bytes unless headerOnly;
//   ping    COUNT echo probes (InetAddress.isReachable): loss and min/avg/max time;
//   tcpPing COUNT TCP connects to the port (80 when none is given): loss and min/avg/max time;
//   dns     a lookup of the host: its addresses and the time taken;
//   mtr     the route, which to an address on this machine is one hop, probed as ping does.
// ping, tcpPing and mtr probe every address of the host when multiple-ports detection is on, and
// its first address otherwise. The response (type, the request's context, the JSON content with
// "method", "domain", the results and "ext", the SLS user info current when the probe ends, or
// the error) goes to the registered callback and is uploaded through SLSAndroid.uploader(). Probes
// run only once SLSAndroid has switched network diagnosis on.
package com.aliyun.sls.android.network_diagnosis;

import com.aliyun.sls.android.core.LocalHost;
import com.aliyun.sls.android.core.SLSAndroid;
import com.aliyun.sls.android.core.configuration.Configuration;
import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkDiagnosis implements INetworkDiagnosis {
    static final int COUNT = 4;
    static final int TIMEOUT_MS = 2000;

    private static final NetworkDiagnosis instance = new NetworkDiagnosis();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "network-diagnosis");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean multiplePortsDetect;
    private volatile Callback2 callback;

    private interface Probe {
        void run(JSONObject content) throws Exception;
    }

    private interface Attempt {
        boolean reached(InetAddress address) throws IOException;
    }

    public static NetworkDiagnosis getInstance() {
        return instance;
    }

    public void setMultiplePortsDetect(boolean enable) {
        multiplePortsDetect = enable;
    }

    public void registerCallback(Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public void http(final HttpRequest request) {
        run(Type.HTTP, request, content -> {
            URL url = new URL(request.domain.contains("://") ? request.domain : "http://" + request.domain + "/");
            InetAddress address = LocalHost.resolve(url.getHost());
            long start = System.nanoTime();
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(false);
            int code = connection.getResponseCode();
            double headerMs = since(start);
            int bytes = 0;
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (!request.headerOnly && in != null) {
                byte[] buffer = new byte[1024];
                for (int n; bytes < request.downloadBytesLimit
                        && (n = in.read(buffer, 0, Math.min(buffer.length, request.downloadBytesLimit - bytes))) > 0; ) {
                    bytes += n;
                }
            }
            connection.disconnect();
            content.put("url", url.toString()).put("ip", address.getHostAddress()).put("code", code)
                    .put("header_ms", headerMs).put("total_ms", since(start)).put("bytes", bytes);
        });
    }

    @Override
    public void ping(final PingRequest request) {
        run(Type.PING, request, content -> content.put("results", probeEach(request, a -> a.isReachable(TIMEOUT_MS))));
    }

    @Override
    public void tcpPing(final TcpPingRequest request) {
        final int port = request.port > 0 ? request.port : 80;
        run(Type.TCPPING, request, content -> content.put("port", port).put("results", probeEach(request, a -> {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(a, port), TIMEOUT_MS);
                return true;
            } catch (IOException e) {
                return false;
            }
        })));
    }

    @Override
    public void mtr(final MtrRequest request) {
        run(Type.MTR, request, content -> {
            JSONArray stats = probeEach(request, a -> a.isReachable(TIMEOUT_MS));
            JSONArray routes = new JSONArray();
            for (int i = 0; i < stats.length(); i++) {
                JSONObject hop = stats.getJSONObject(i).put("hop", 1);
                routes.put(new JSONObject().put("target", hop.getString("ip")).put("hops", new JSONArray().put(hop)));
            }
            content.put("results", routes);
        });
    }

    @Override
    public void dns(final DnsRequest request) {
        run(Type.DNS, request, content -> {
            LocalHost.resolve(request.domain);
            long start = System.nanoTime();
            JSONArray ips = new JSONArray();
            for (InetAddress address : InetAddress.getAllByName(request.domain.replaceAll("^\\[|\\]$", ""))) {
                ips.put(address.getHostAddress());
            }
            content.put("ips", ips).put("time_ms", since(start));
        });
    }

    private void run(final Type type, final Request request, final Probe probe) {
        worker.execute(() -> {
            Response response = new Response();
            response.type = type;
            response.context = request.context;
            try {
                Configuration configuration = SLSAndroid.configuration();
                if (configuration == null || !configuration.enableNetworkDiagnosis) {
                    throw new IllegalStateException("network diagnosis is not enabled");
                }
                JSONObject content = new JSONObject().put("method", type.value).put("domain", request.domain);
                probe.run(content);
                configuration = SLSAndroid.configuration();
                if (configuration.userInfo != null) {
                    content.put("ext", new JSONObject(configuration.userInfo.ext));
                }
                response.content = content.toString();
            } catch (Exception e) {
                response.error = e.toString();
            }
            Callback2 callback = this.callback;
            if (callback != null) {
                callback.onComplete(response);
            }
            LogProducerClient uploader = SLSAndroid.uploader();
            if (uploader != null && response.content != null) {
                Map<String, String> contents = new LinkedHashMap<>();
                contents.put("method", type.value);
                contents.put("content", response.content);
                Log log = new Log();
                log.putContents(contents);
                uploader.addLog(log, 1);
            }
        });
    }

    private JSONArray probeEach(Request request, Attempt attempt) throws IOException, JSONException {
        InetAddress first = LocalHost.resolve(request.domain);
        InetAddress[] targets = request.multiplePortsDetect || multiplePortsDetect
                ? InetAddress.getAllByName(request.domain.replaceAll("^\\[|\\]$", "")) : new InetAddress[]{first};
        JSONArray results = new JSONArray();
        for (InetAddress target : targets) {
            int lost = 0;
            double min = Double.MAX_VALUE;
            double max = 0;
            double sum = 0;
            for (int i = 0; i < COUNT; i++) {
                long start = System.nanoTime();
                if (attempt.reached(target)) {
                    double ms = since(start);
                    min = Math.min(min, ms);
                    max = Math.max(max, ms);
                    sum += ms;
                } else {
                    lost++;
                }
            }
            JSONObject result = new JSONObject().put("ip", target.getHostAddress()).put("count", COUNT).put("loss", lost);
            if (lost < COUNT) {
                result.put("min", min).put("avg", sum / (COUNT - lost)).put("max", max);
            }
            results.put(result);
        }
        return results;
    }

    private static double since(long startNanos) {
        return (System.nanoTime() - startNanos) / 1e6;
    }
}
