// Stand-in for the game's backend server, used by tests and the start script. Not the real server: a plain
// in-memory one on 127.0.0.1 that answers every path of gaps/server-endpoints.md from the request and its
// state (see Backend), the Twitter-like OAuth2 paths the sign-in code calls, and files for the downloader
// under /files/. Its URL reaches the SDK only as SDKInit's sdk_url.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final Pattern RANGE = Pattern.compile("^\\s*bytes\\s*=\\s*(\\d+)\\s*-\\s*(\\d*)\\s*$");

    private final HttpServer http;
    private final ExecutorService pool;
    private final File fileRoot;
    private final Backend backend = new Backend();
    private volatile boolean verbose;

    private BackendServer(HttpServer http, File fileRoot) {
        this.http = http;
        this.fileRoot = fileRoot;
        this.pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    /**
     * Starts the server on 127.0.0.1:port (0 picks a free port). fileRoot is the directory served under
     * /files/, or null for no file serving.
     */
    public static BackendServer start(int port, File fileRoot) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            BackendServer server = new BackendServer(http, fileRoot);
            http.start();
            server.backend.baseUrl = server.url();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Args: port [fileRoot]. Prints the URL and one line per request, and runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File root = args.length > 1 ? new File(args[1]) : null;
        BackendServer server = start(port, root);
        server.setVerbose(true);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.url());
        System.out.flush();
        new CountDownLatch(1).await();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", the value to pass as SDKInit's sdk_url. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Prints one line per request on stdout when true. */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    // ---------------------------------------------------------------------------------------------
    // host side: tables and state a test or the start script reads and sets

    /** The live settings object of app/getSettings (default app_debug 1, LOG_ENABLE 0). */
    public Map<String, Object> settings() {
        return backend.settings;
    }

    /** app/getSettings' top-level EuropeUnion (default false). */
    public void setEuropeUnion(boolean europeUnion) {
        synchronized (backend) {
            backend.europeUnion = europeUnion;
        }
    }

    /** The live table of app/getCode: R_CODE as a numeric string to its message. */
    public Map<String, String> errorCodes() {
        return backend.errorCodes;
    }

    /**
     * The live product list: maps with productId, storeProductId, storeId, currencyCode, price. pay/getProducts
     * answers those of the store the session's login named.
     */
    public List<Map<String, Object>> products() {
        return backend.products;
    }

    /** The live agreement texts: "AGREEMENT" for GET app/agreement, other keys for other/agreement's q. */
    public Map<String, List<String>> agreements() {
        return backend.agreements;
    }

    /** The URL of the agreement text (GET, {"data":[...]}). */
    public String agreementUrl() {
        return url() + "app/agreement";
    }

    /** The last e-mail code generated for this address by account/yostar_auth_request, or null. */
    public String lastMailCode(String email) {
        synchronized (backend) {
            return backend.lastMailCodes.get(email == null ? null : email.trim().toLowerCase(Locale.ROOT));
        }
    }

    /**
     * The host plays a Twitter sign-in: returns an authorization code that 2/oauth2/token exchanges
     * once for tokens of this user (2/users/me then answers id userId, name and username userName).
     */
    public String issueTwitterCode(String userId, String userName) {
        synchronized (backend) {
            return backend.issueCode(Backend.TWITTER.name(), userId, userName);
        }
    }

    /**
     * The host plays a Play Games sign-in: returns a server auth code that user/google_oauth_code
     * exchanges once (its ClientId must equal settings GOOGLE_CLIENT_ID when that is set).
     */
    public String issuePgsCode(String playerId, String displayName) {
        synchronized (backend) {
            return backend.issueCode(Backend.PGS.name(), playerId, displayName);
        }
    }

    /**
     * The host plays a sign-in at "facebook", "google", "amazon" or "twitter": returns the token that
     * platform's SDK would hand to the app (Facebook access token, Google id token, Login with Amazon
     * access token, Twitter OAuth2 access token). The server accepts a third-party credential if it issued it,
     * for the same user id; Login with Amazon tokens, Google id tokens and Play Games codes are also accepted
     * as their providers make them (the sign-in stand-ins): the user is read from them once their hash checks.
     */
    public String issueToken(String platform, String userId, String userName) {
        String p = platform.toLowerCase(Locale.ROOT);
        if (!List.of("facebook", "google", "amazon", "twitter").contains(p)) {
            throw new IllegalArgumentException("platform must be facebook, google, amazon or twitter: " + platform);
        }
        synchronized (backend) {
            return backend.issueToken(p, userId, userName);
        }
    }

    /** Marks an Amazon user id as a Prime member (the facets reply then holds amzn1.facet.386). */
    public void setPrime(String amazonUserId, boolean prime) {
        synchronized (backend) {
            if (prime) {
                backend.primeUsers.add(amazonUserId);
            } else {
                backend.primeUsers.remove(amazonUserId);
            }
        }
    }

    /** Adds a Prime offer of the game (its package name) valid from fromUtc until toUtc (ISO-8601 instants). */
    public void addPrimeOffer(String gameId, String offerId, String fromUtc, String toUtc) {
        synchronized (backend) {
            backend.primeOffers.add(Map.of("gameId", gameId, "offerId", offerId,
                    "from", Instant.parse(fromUtc).toString(), "to", Instant.parse(toUtc).toString()));
        }
    }

    /** A copy of the Prime offers fulfilled so far: maps with user (Amazon user id) and offerId. */
    public List<Map<String, String>> primeFulfillments() {
        synchronized (backend) {
            return new ArrayList<>(backend.primeFulfillments);
        }
    }

    /**
     * Bans a uid (login 4), a device id (create 1, login 3), an e-mail (code request 1, submit 50004) or
     * an IP (login 2).
     */
    public void ban(String key) {
        synchronized (backend) {
            backend.banned.add(key.trim());
            backend.banned.add(key.trim().toLowerCase(Locale.ROOT));
        }
    }

    public void unban(String key) {
        synchronized (backend) {
            backend.banned.remove(key.trim());
            backend.banned.remove(key.trim().toLowerCase(Locale.ROOT));
        }
    }

    /** Sets an account's KMC status: 1 certified (default), 2 or 3 not certified. */
    public void setKmcStatus(String uid, int status) {
        synchronized (backend) {
            Backend.Account a = backend.accounts.get(uid);
            if (a == null) {
                throw new IllegalArgumentException("unknown uid " + uid);
            }
            a.kmcStatus = status;
        }
    }

    /** Days between user/destroy and final deletion (default 7; 0 deletes at once, has_cool_days 0). */
    public void setDestroyWaitDays(int days) {
        synchronized (backend) {
            backend.destroyWaitDays = days;
        }
    }

    /** Minimum time between two code requests for one address (default 60000 ms; result 50003 inside it). */
    public void setMailIntervalMs(long ms) {
        synchronized (backend) {
            backend.mailIntervalMs = ms;
        }
    }

    /** Moves the server's clock forward (deletion deadlines, code lifetimes, intervals). */
    public void advanceClock(long ms) {
        synchronized (backend) {
            backend.clockOffsetMs += ms;
        }
    }

    /** The server's current time in ms. */
    public long now() {
        synchronized (backend) {
            return backend.now();
        }
    }

    /**
     * A copy of an account (uid, token, deviceId, channelId, links, birth, transcode, kmcStatus, deleted,
     * gone, rebornBefore, purchCnt), or null.
     */
    public Map<String, Object> account(String uid) {
        synchronized (backend) {
            return backend.accountView(uid);
        }
    }

    /** The uids of all accounts, oldest first. */
    public List<String> uids() {
        synchronized (backend) {
            return new ArrayList<>(backend.accounts.keySet());
        }
    }

    /** A copy of an order (orderId, uid, productId, storeId, extraData, serverTag, confirmed, receipts, meta), or null. */
    public Map<String, Object> order(String orderId) {
        synchronized (backend) {
            return backend.orderView(orderId);
        }
    }

    /** The order ids, oldest first. */
    public List<String> orderIds() {
        synchronized (backend) {
            return new ArrayList<>(backend.orders.keySet());
        }
    }

    /** A copy of the last 1000 requests: maps with method, path, params. */
    public List<Map<String, Object>> requests() {
        synchronized (backend) {
            return new ArrayList<>(backend.requests);
        }
    }

    /** The kept requests (as requests()) whose path starts with the prefix. */
    public List<Map<String, Object>> requests(String pathPrefix) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> r : requests()) {
            if (String.valueOf(r.get("path")).startsWith(pathPrefix)) {
                found.add(r);
            }
        }
        return found;
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void serve(HttpExchange ex) throws IOException {
        int status = 500;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            if (path.startsWith("files/") || path.equals("files")) {
                status = serveFile(ex, path.substring(Math.min(path.length(), 6)));
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0 && !parseBody(ex, body, params)) {
                status = send(ex, Backend.Reply.json(400, Map.of("error", "unreadable body")));
                return;
            }
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                if (!e.getValue().isEmpty()) {
                    headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
                }
            }
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            Backend.Req req = new Backend.Req(ex.getRequestMethod(), path, ip, params, headers);
            Object answer;
            synchronized (backend) {
                answer = backend.handle(req);
            }
            if (answer == null) {
                answer = Backend.Reply.json(404, Map.of("error", "no such path: " + path));
            }
            status = send(ex, answer instanceof Backend.Reply ? (Backend.Reply) answer : Backend.Reply.json(200, answer));
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = send(ex, Backend.Reply.json(500, Map.of("error", String.valueOf(e))));
        } finally {
            if (verbose) {
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + status);
            }
            ex.close();
        }
    }

    private static boolean parseBody(HttpExchange ex, byte[] body, Map<String, String> params) {
        String text = new String(body, StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        if (type.contains("json") || text.trim().startsWith("{")) {
            try {
                JsonElement el = JsonParser.parseString(text);
                if (!el.isJsonObject()) {
                    return false;
                }
                JsonObject o = el.getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    JsonElement v = e.getValue();
                    params.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        }
        parseForm(text, params);
        return true;
    }

    private static void parseForm(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static int send(HttpExchange ex, Backend.Reply reply) throws IOException {
        Object body = reply.body;
        byte[] bytes = (body instanceof String ? (String) body : GSON.toJson(body)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        return reply.status;
    }

    /** GET/HEAD /files/<name>: 200 whole file, 206 for "Range: bytes=N-[M]", 416 when N >= length, 404 otherwise. */
    private int serveFile(HttpExchange ex, String name) throws IOException {
        ex.getRequestBody().readAllBytes();
        File file = null;
        if (fileRoot != null && !name.isEmpty()) {
            File root = fileRoot.getCanonicalFile();
            File f = new File(root, name).getCanonicalFile();
            if (f.getPath().startsWith(root.getPath() + File.separator) && f.isFile()) {
                file = f;
            }
        }
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (file == null || !(head || "GET".equalsIgnoreCase(ex.getRequestMethod()))) {
            int code = file == null ? 404 : 405;
            return send(ex, Backend.Reply.json(code, Map.of("error", code == 404 ? "no such file" : "method not allowed")));
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches()) {
            start = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) {
                end = Math.min(end, Long.parseLong(m.group(2)));
            }
            if (start >= length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return 416;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        long count = end - start + 1;
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(code, -1);
            return code;
        }
        ex.sendResponseHeaders(code, count == 0 ? -1 : count);
        if (count > 0) {
            try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
                in.seek(start);
                byte[] buf = new byte[64 * 1024];
                long left = count;
                while (left > 0) {
                    int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                    if (n < 0) {
                        break;
                    }
                    out.write(buf, 0, n);
                    left -= n;
                }
            }
        }
        return code;
    }
}
