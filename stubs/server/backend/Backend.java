// Stand-in for the game's backend server, used by tests and the start script: the in-memory state
// (accounts, third-party identities, codes, orders) and the answer of every path in
// gaps/server-endpoints.md. Every answer is computed from the request and this state. Not thread-safe
// by itself: BackendServer calls handle() under this object's lock.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;

final class Backend {

    /** One request: method, path without the leading "/", caller address, merged query and body params. */
    static final class Req {
        final String method;
        final String path;
        final String ip;
        final Map<String, String> params;
        final Map<String, String> headers;

        Req(String method, String path, String ip, Map<String, String> params, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.ip = ip;
            this.params = params;
            this.headers = headers;
        }

        /** The trimmed value, "" when absent. */
        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        /** Header by lower-case name, "" when absent. */
        String header(String name) {
            String v = headers.get(name.toLowerCase(Locale.ROOT));
            return v == null ? "" : v;
        }
    }

    /** A non-JSON reply or a JSON reply with a status other than 200. */
    static final class Reply {
        final int status;
        final String contentType;
        final Object body;

        Reply(int status, String contentType, Object body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, Object body) {
            return new Reply(status, "application/json; charset=utf-8", body);
        }

        static Reply html(int status, String title, String bodyHtml) {
            return new Reply(status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + bodyHtml
                    + "</body></html>");
        }
    }

    /**
     * A third-party platform: its name, its name in paths, the request keys for its id, token and display
     * name ("" when the request has none), and the reply fields for the id and name in login results.
     */
    record Plat(String name, String path, String idKey, String tokenKey, String nameKey, String idField,
                String nameField) {
    }

    static final Plat TWITTER = new Plat("twitter", "twitter", "twitter_id", "twitter_authToken", "twitter_username",
            "twitter_id", "twitter_username");
    static final Plat FACEBOOK = new Plat("facebook", "facebook", "facebook_uid", "facebook_token", "",
            "facebook_uid", "facebook_username");
    static final Plat GOOGLE = new Plat("google", "googleplay", "google_id", "google_idToken", "google_username",
            "google_id", "google_username");
    static final Plat AMAZON = new Plat("amazon", "amazon", "", "amazon_accesstoken", "amazon_username",
            "amazon_userid", "amazon_username");
    static final Plat YOSTAR = new Plat("yostar", "yostar", "yostar_uid", "yostar_token", "yostar_username",
            "yostar_uid", "yostar_username");
    static final Plat PGS = new Plat("pgs", "pgs", "", "pgs_local_token", "", "pgs_userid", "pgs_username");
    static final Plat[] PLATS = {TWITTER, FACEBOOK, GOOGLE, AMAZON, YOSTAR, PGS};

    /** Who a third-party token or code stands for. */
    record Identity(String platform, String id, String name) {
    }

    /**
     * Credentials the providers make themselves (the Play Games, Login with Amazon and Google Sign-In
     * stand-ins): platform to prefix and the JSON keys of the id and the name, in
     * prefix + "." + base64url(JSON) + "." + base64url(SHA-256 of the JSON).
     */
    private static final Map<String, String[]> PROVIDED = Map.of(
            "pgs", new String[]{"pgs", "playerId", "displayName"},
            "amazon", new String[]{"lwa", "user_id", "name"},
            "google", new String[]{"gsi", "sub", "name"});

    static final class Account {
        final String uid;
        final String token;
        final String deviceId;
        final String channelId;
        final Map<String, Identity> links = new LinkedHashMap<>();
        String birth = "";
        String transcode = "";
        int kmcStatus = 1;
        boolean deleted;
        long rebornBefore;
        int waitDays;
        int purchCnt;

        Account(String uid, String token, String deviceId, String channelId) {
            this.uid = uid;
            this.token = token;
            this.deviceId = deviceId;
            this.channelId = channelId;
        }
    }

    static final class Order {
        final String orderId;
        final String uid;
        final String productId;
        final String storeId;
        final String extraData;
        final String serverTag;
        final long createTime;
        boolean confirmed;
        String receiptData = "";
        String receiptInfo = "";
        final List<String> meta = new ArrayList<>();

        Order(String orderId, String uid, String productId, String storeId, String extraData, String serverTag,
              long createTime) {
            this.orderId = orderId;
            this.uid = uid;
            this.productId = productId;
            this.storeId = storeId;
            this.extraData = extraData;
            this.serverTag = serverTag;
            this.createTime = createTime;
        }
    }

    static final class MailCode {
        final String code;
        final long issuedAt;
        int failures;

        MailCode(String code, long issuedAt) {
            this.code = code;
            this.issuedAt = issuedAt;
        }
    }

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final DateTimeFormatter BIRTH = DateTimeFormatter.ofPattern("uuuuMMdd")
            .withResolverStyle(ResolverStyle.STRICT);
    private static final long MAIL_CODE_LIFETIME_MS = 10 * 60 * 1000L;
    private static final int MAIL_CODE_MAX_FAILURES = 5;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();

    // host-editable tables
    final Map<String, Object> settings = Defaults.settings();
    final Map<String, String> errorCodes = Defaults.errorCodes();
    final List<Map<String, Object>> products = Defaults.products();
    final Map<String, List<String>> agreements = Defaults.agreements();
    boolean europeUnion;
    int destroyWaitDays = 7;
    long mailIntervalMs = 60_000L;
    long clockOffsetMs;
    String baseUrl = "";

    // state
    final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> deviceIndex = new HashMap<>();
    private final Map<String, String> linkIndex = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    /** The store id each access token's login named (user/login's storeId). */
    private final Map<String, String> sessionStores = new HashMap<>();
    private final Map<String, Identity> thirdTokens = new HashMap<>();
    private final Map<String, Identity> twitterRefresh = new HashMap<>();
    private final Map<String, Identity> codes = new HashMap<>();
    private final Set<String> spentCodes = new HashSet<>();
    private final Map<String, MailCode> mailCodes = new HashMap<>();
    final Map<String, String> lastMailCodes = new HashMap<>();
    private final Map<String, String> yostarUids = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String[]> surveys = new HashMap<>();
    private final Set<String> surveysDone = new HashSet<>();
    private final Map<String, String> kmcRequests = new HashMap<>();
    final Set<String> banned = new HashSet<>();
    final Set<String> primeUsers = new HashSet<>();
    /** Prime offers: gameId, offerId, from and to (ISO-8601 instants). */
    final List<Map<String, String>> primeOffers = new ArrayList<>();
    /** Fulfilled Prime offers: user (Amazon user id) and offerId. */
    final List<Map<String, String>> primeFulfillments = new ArrayList<>();
    final List<Map<String, Object>> requests = new ArrayList<>();

    Backend() {
        route("app/getSettings", this::getSettings);
        route("app/getCode", this::getCode);
        route("app/client_info", r -> res(0));
        route("app/agreement", r -> agreements.containsKey("AGREEMENT") ? data(agreements.get("AGREEMENT")) : res(1));
        route("other/agreement", this::shopAgreement);

        route("user/create", this::deviceCreate);
        route("user/login", this::login);
        route("user/transcode_request", this::transcodeRequest);
        route("user/transcode_verify", this::transcodeVerify);
        route("account/yostar_auth_request", this::mailRequest);
        route("account/yostar_auth_submit", this::mailSubmit);
        route("user/birth_set", this::birthSet);
        route("user/destroy", this::destroy);
        route("user/reborn", this::reborn);
        route("user/survey_wjx", this::survey);
        route("user/survey_page", this::surveyPage);
        route("user/survey_submit", this::surveySubmit);
        route("user/kmc_info", this::kmcInfo);
        route("user/kmc_start", this::kmcStart);
        route("user/kmc_done", this::kmcDone);

        for (Plat pl : new Plat[]{TWITTER, FACEBOOK, YOSTAR, GOOGLE, AMAZON}) {
            route("user/" + pl.path() + "_createlogin", r -> createLogin(pl, r));
            route("user/" + pl.path() + "_link", r -> link(pl, r));
            route("user/" + pl.path() + "_re_link", r -> reLink(pl, r));
        }
        route("user/googleplay_login", r -> thirdLogin(GOOGLE, r));
        route("user/amazon_login", r -> thirdLogin(AMAZON, r));
        for (Plat pl : PLATS) {
            route("user/" + pl.path() + "_unlink", r -> unlink(pl, r));
        }
        route("user/google_oauth_code", this::pgsAuth);
        route("user/pgs_login", this::pgsLogin);
        route("user/pgs_link", this::pgsLink);
        route("user/pgs_re_link", this::pgsReLink);

        route("pay/getProducts", this::getProducts);
        route("pay/createOrder", this::createOrder);
        route("pay/confirmOrder", this::confirmOrder);
        route("pay/setOrderMeta", this::setOrderMeta);

        route("api/sdk/gamer/info/commit", this::pushCommit);
        route("api/sdk/notification/push/callback", this::pushCallback);
        route("benefits/authenticated-customer/facets", this::primeFacets);
        route("benefits/game-offers", this::primeOffers);
        route("benefits/authenticated-customer/fulfillments", this::primeFulfill);
        route("2/oauth2/token", this::twitterToken);
        route("2/users/me", this::twitterMe);
        route("pagead/conversion/app/1.0", this::conversion);
        route("logstores/track", this::slsTrack);
    }

    private void route(String path, Function<Req, Object> handler) {
        routes.put(path, handler);
    }

    /** The answer to one request: a Map (JSON, 200) or a Reply; null for an unknown path. */
    Object handle(Req r) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("method", r.method);
        entry.put("path", r.path);
        entry.put("params", new LinkedHashMap<>(r.params));
        requests.add(entry);
        if (requests.size() > 1000) {
            requests.remove(0);
        }
        Function<Req, Object> h = routes.get(r.path.matches("logstores/[^/]+/track") ? "logstores/track" : r.path);
        return h == null ? null : h.apply(r);
    }

    // ---------------------------------------------------------------------------------------------
    // host actions (BackendServer's public methods)

    long now() {
        return System.currentTimeMillis() + clockOffsetMs;
    }

    String issueCode(String platform, String userId, String userName) {
        String code = hex(20);
        codes.put(code, new Identity(platform, userId, userName));
        return code;
    }

    String issueToken(String platform, String userId, String userName) {
        String token = hex(32);
        thirdTokens.put(token, new Identity(platform, userId, userName));
        return token;
    }

    Map<String, Object> accountView(String uid) {
        Account a = accounts.get(uid);
        if (a == null) {
            return null;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", a.uid);
        m.put("token", a.token);
        m.put("deviceId", a.deviceId);
        m.put("channelId", a.channelId);
        Map<String, Object> links = new LinkedHashMap<>();
        for (Identity i : a.links.values()) {
            links.put(i.platform(), Map.of("id", i.id(), "name", i.name()));
        }
        m.put("links", links);
        m.put("birth", a.birth);
        m.put("transcode", a.transcode);
        m.put("kmcStatus", a.kmcStatus);
        m.put("deleted", a.deleted);
        m.put("gone", gone(a));
        m.put("rebornBefore", a.rebornBefore);
        m.put("purchCnt", a.purchCnt);
        return m;
    }

    Map<String, Object> orderView(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            return null;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("orderId", o.orderId);
        m.put("uid", o.uid);
        m.put("productId", o.productId);
        m.put("storeId", o.storeId);
        m.put("extraData", o.extraData);
        m.put("serverTag", o.serverTag);
        m.put("createTime", o.createTime);
        m.put("confirmed", o.confirmed);
        m.put("receiptData", o.receiptData);
        m.put("receiptInfo", o.receiptInfo);
        m.put("meta", new ArrayList<>(o.meta));
        return m;
    }

    // ---------------------------------------------------------------------------------------------
    // app

    private Object getSettings(Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("EuropeUnion", europeUnion);
        m.put("settings", settings);
        return m;
    }

    private Object getCode(Req r) {
        String codestr = r.p("codestr");
        boolean all = "1".equals(r.p("all")) || "0".equals(codestr) || codestr.isEmpty();
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map.Entry<String, String> e : errorCodes.entrySet()) {
            if (all || e.getKey().equals(codestr)) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("codestr", e.getKey());
                c.put("codemessage", e.getValue());
                data.add(c);
            }
        }
        Map<String, Object> m = res(data.isEmpty() ? 1 : 0);
        m.put("data", data);
        return m;
    }

    private Object shopAgreement(Req r) {
        if (r.p("q").isEmpty()) {
            Map<String, Object> m = res(1);
            m.put("data", new ArrayList<>());
            return m;
        }
        Map<String, Object> m = data(agreements.get(r.p("q")));
        m.put("result", 0);
        return m;
    }

    private static Map<String, Object> data(List<String> list) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", list == null ? new ArrayList<>() : new ArrayList<>(list));
        return m;
    }

    // ---------------------------------------------------------------------------------------------
    // device account and login

    private Object deviceCreate(Req r) {
        String deviceId = r.p("deviceId");
        if (deviceId.isEmpty() || isBanned(deviceId)) {
            return res(1);
        }
        Account a = deviceOwner(deviceId);
        int isNew = 0;
        if (a == null) {
            a = newAccount(deviceId, r.p("channelId"));
            deviceIndex.put(deviceId, a.uid);
            isNew = 1;
        }
        return created(a, isNew);
    }

    private Object login(Req r) {
        if (captchaRequired() && !captchaPassed(r)) {
            return res(7);
        }
        Account a = byCredentials(r.p("uid"), r.p("token"));
        if (a == null) {
            return res(1);
        }
        if (isBanned(r.ip)) {
            return res(2);
        }
        if (isBanned(r.p("deviceId"))) {
            return res(3);
        }
        if (isBanned(a.uid)) {
            return res(4);
        }
        if (a.deleted) {
            Map<String, Object> m = res(5);
            m.put("reborn_before_ms", String.valueOf(a.rebornBefore));
            m.put("current_timestamp_ms", now());
            m.put("user_destroy_wait_days", a.waitDays);
            return m;
        }
        String accessToken = hex(32);
        accessTokens.put(accessToken, a.uid);
        sessionStores.put(accessToken, r.p("storeId"));
        Map<String, Object> m = res(0);
        m.put("uid", a.uid);
        m.put("accessToken", accessToken);
        m.put("kr_kmc_status", a.kmcStatus);
        m.put("show_migrate_page", false);
        m.put("transcode", a.transcode);
        m.put("channelId", a.channelId);
        m.put("birth", a.birth);
        putLinks(m, a);
        return m;
    }

    private boolean captchaRequired() {
        return number(settings.get("GEETEST_ENABLE")) == 1;
    }

    private boolean captchaPassed(Req r) {
        for (String k : new String[]{"captcha_id", "lot_number", "pass_token", "gen_time", "captcha_output"}) {
            if (r.p(k).isEmpty()) {
                return false;
            }
        }
        Object id = settings.get("GEETEST_ID");
        return id == null || String.valueOf(id).isEmpty() || String.valueOf(id).equals(r.p("captcha_id"));
    }

    private Object transcodeRequest(Req r) {
        Account a = byAccess(r.p("accessToken"));
        if (a == null) {
            return res(1000);
        }
        if (a.transcode.isEmpty()) {
            a.transcode = alnum(10);
        }
        Map<String, Object> m = res(0);
        m.put("transcode", a.transcode);
        m.put("uid", a.uid);
        return m;
    }

    private Object transcodeVerify(Req r) {
        Account a = accounts.get(r.p("uid"));
        if (a == null || gone(a) || a.transcode.isEmpty() || !a.transcode.equalsIgnoreCase(r.p("transcode"))) {
            return res(1);
        }
        Map<String, Object> m = res(0);
        m.put("uid", a.uid);
        m.put("token", a.token);
        return m;
    }

    // ---------------------------------------------------------------------------------------------
    // e-mail (yostar) codes

    private Object mailRequest(Req r) {
        String email = r.p("account").toLowerCase(Locale.ROOT);
        if (!EMAIL.matcher(email).matches()) {
            return res(50004);
        }
        if (isBanned(email)) {
            return res(1);
        }
        MailCode pending = mailCodes.get(email);
        if (pending != null && now() - pending.issuedAt < mailIntervalMs) {
            return res(50003);
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        mailCodes.put(email, new MailCode(code, now()));
        lastMailCodes.put(email, code);
        return res(0);
    }

    private Object mailSubmit(Req r) {
        String email = r.p("account").toLowerCase(Locale.ROOT);
        if (isBanned(email)) {
            return res(50004);
        }
        MailCode pending = mailCodes.get(email);
        if (pending == null || now() - pending.issuedAt > MAIL_CODE_LIFETIME_MS) {
            mailCodes.remove(email);
            return res(2);
        }
        if (!pending.code.equals(r.p("code"))) {
            pending.failures++;
            if (pending.failures >= MAIL_CODE_MAX_FAILURES) {
                mailCodes.remove(email);
                return res(50009);
            }
            return res(50016);
        }
        mailCodes.remove(email);
        String yostarUid = yostarUids.computeIfAbsent(email, k -> digits(10));
        Map<String, Object> m = res(0);
        m.put("yostar_uid", yostarUid);
        m.put("yostar_token", issueToken(YOSTAR.name(), yostarUid, email));
        m.put("yostar_account", email);
        return m;
    }

    // ---------------------------------------------------------------------------------------------
    // third-party create-login, login, link, re-link, unlink

    private Object createLogin(Plat pl, Req r) {
        Identity id = verify(pl, r);
        if (id == null) {
            return res(2);
        }
        Account a = linkOwner(pl, id.id());
        if (a != null) {
            bind(a, id);
            return created(a, 0);
        }
        if (!"1".equals(r.p("createNew"))) {
            return res(3);
        }
        String deviceId = r.p("deviceId");
        if (deviceId.isEmpty() || isBanned(deviceId)) {
            return res(1);
        }
        a = newAccount(null, r.p("channelId"));
        bind(a, id);
        return created(a, 1);
    }

    private Object thirdLogin(Plat pl, Req r) {
        Identity id = verify(pl, r);
        if (id == null) {
            return res(2);
        }
        Account a = linkOwner(pl, id.id());
        if (a == null) {
            return res(1);
        }
        return created(a, 0);
    }

    private Object link(Plat pl, Req r) {
        Account a = byAccess(r.p("accessToken"));
        if (a == null) {
            return res(1000);
        }
        if (a.deleted) {
            return res(5);
        }
        Identity id = verify(pl, r);
        if (id == null) {
            return res(2);
        }
        Account owner = linkOwner(pl, id.id());
        Identity mine = a.links.get(pl.name());
        if ((owner != null && owner != a) || (mine != null && !mine.id().equals(id.id()))) {
            return res(1);
        }
        bind(a, id);
        return res(0);
    }

    private Object reLink(Plat pl, Req r) {
        Account a = byCredentials(r.p("uid"), r.p("token"));
        if (a == null) {
            return res(3);
        }
        if (a.deleted) {
            return res(5);
        }
        Identity id = verify(pl, r);
        if (id == null) {
            return res(2);
        }
        Identity mine = a.links.get(pl.name());
        if (mine != null && !mine.id().equals(id.id())) {
            return res(1);
        }
        Account owner = linkOwner(pl, id.id());
        if (owner != null && owner != a) {
            unbind(owner, pl.name());
        }
        bind(a, id);
        Map<String, Object> m = res(0);
        m.put("uid", a.uid);
        m.put("token", a.token);
        return m;
    }

    private Object unlink(Plat pl, Req r) {
        Account a = byAccess(r.p("accessToken"));
        if (a == null) {
            return res(1000);
        }
        Identity mine = a.links.get(pl.name());
        if (pl != PGS) {
            Identity id = verify(pl, r);
            if (id == null) {
                return res(2);
            }
            if (mine == null || !mine.id().equals(id.id())) {
                return res(1);
            }
        } else if (mine == null) {
            return res(1);
        }
        boolean force = "1".equals(r.p("force_unlink_pgs"));
        Set<String> others = new HashSet<>(a.links.keySet());
        others.remove(pl.name());
        boolean hasPgs = others.remove(PGS.name());
        if (hasPgs && others.isEmpty() && !force) {
            return res(4);
        }
        boolean keepsPgs = hasPgs && !force;
        if (others.isEmpty() && !keepsPgs && a.deviceId == null && a.transcode.isEmpty()) {
            return res(3);
        }
        unbind(a, pl.name());
        if (force) {
            unbind(a, PGS.name());
        }
        return res(0);
    }

    // ---------------------------------------------------------------------------------------------
    // Play Games

    private Object pgsAuth(Req r) {
        Identity code = codes.containsKey(r.p("Code")) ? codes.get(r.p("Code"))
                : spentCodes.contains(r.p("Code")) ? null : provided(PGS.name(), r.p("Code"));
        if (code == null || !PGS.name().equals(code.platform())) {
            return Reply.json(400, error("invalid_grant", "unknown server auth code"));
        }
        Object clientId = settings.get("GOOGLE_CLIENT_ID");
        if (clientId != null && !String.valueOf(clientId).isEmpty() && !String.valueOf(clientId).equals(r.p("ClientId"))) {
            return Reply.json(400, error("invalid_client", "ClientId does not match GOOGLE_CLIENT_ID"));
        }
        codes.remove(r.p("Code"));
        spentCodes.add(r.p("Code"));
        Map<String, Object> m = res(0);
        m.put("pgs_local_token", issueToken(PGS.name(), code.id(), code.name()));
        m.put("pgs_displayName", code.name());
        m.put("pgs_playerId", code.id());
        return m;
    }

    private Object pgsLogin(Req r) {
        Identity id = verify(PGS, r);
        if (id == null) {
            return res(2);
        }
        Account a = linkOwner(PGS, id.id());
        if (a == null) {
            return res(1);
        }
        Map<String, Object> m = res(0);
        m.put("uid", a.uid);
        m.put("token", a.token);
        putLinks(m, a);
        return m;
    }

    private Object pgsLink(Req r) {
        Account a = byAccess(r.p("accessToken"));
        if (a == null) {
            return res(1000);
        }
        if (a.deleted) {
            return res(5);
        }
        Identity id = verify(PGS, r);
        if (id == null) {
            return res(2);
        }
        Account owner = linkOwner(PGS, id.id());
        Identity mine = a.links.get(PGS.name());
        boolean boundElsewhere = owner != null && owner != a;
        boolean hasOther = mine != null && !mine.id().equals(id.id());
        if (boundElsewhere && hasOther) {
            return res(8);
        }
        if (boundElsewhere) {
            return res(1);
        }
        if (hasOther) {
            return res(7);
        }
        bind(a, id);
        return res(0);
    }

    private Object pgsReLink(Req r) {
        Account a = byCredentials(r.p("uid"), r.p("token"));
        if (a == null) {
            return res(3);
        }
        if (a.deleted) {
            return res(5);
        }
        Identity id = verify(PGS, r);
        if (id == null) {
            return res(2);
        }
        Account owner = linkOwner(PGS, id.id());
        if (owner != null && owner != a) {
            unbind(owner, PGS.name());
        }
        bind(a, id);
        return res(0);
    }

    // ---------------------------------------------------------------------------------------------
    // birthday, deletion, survey, identity check

    private Object birthSet(Req r) {
        Account a = byAccess(r.p("accessToken"));
        if (a == null) {
            return res(1000);
        }
        if (!a.birth.isEmpty()) {
            return res(1);
        }
        String birth = r.p("birth");
        try {
            LocalDate d = LocalDate.parse(birth, BIRTH);
            if (d.getYear() < 1900 || d.isAfter(LocalDate.now())) {
                return res(2);
            }
        } catch (DateTimeParseException e) {
            return res(2);
        }
        a.birth = birth;
        return res(0);
    }

    private Object destroy(Req r) {
        Account a = byCredentials(r.p("uid"), r.p("token"));
        if (a == null) {
            return res(1);
        }
        // Checked before the access token: deletion revokes the account's access tokens.
        if (a.deleted) {
            return res(2);
        }
        if (byAccess(r.p("accessToken")) != a) {
            return res(1);
        }
        a.deleted = true;
        a.waitDays = destroyWaitDays;
        a.rebornBefore = now() + destroyWaitDays * DAY_MS;
        accessTokens.values().removeIf(a.uid::equals);
        Map<String, Object> m = res(0);
        m.put("reborn_before_ms", String.valueOf(a.rebornBefore));
        m.put("has_cool_days", destroyWaitDays > 0 ? 1 : 0);
        m.put("user_destroy_wait_days", destroyWaitDays);
        return m;
    }

    private Object reborn(Req r) {
        Account a = byCredentials(r.p("uid"), r.p("token"));
        if (a == null) {
            return res(1);
        }
        if (!a.deleted) {
            return res(3);
        }
        if (gone(a)) {
            return res(2);
        }
        a.deleted = false;
        a.rebornBefore = 0;
        return res(0);
    }

    private Object survey(Req r) {
        Account a = byAccess(r.p("accessToken"));
        if (a == null) {
            return res(1000);
        }
        String activity = r.p("activity");
        if (activity.isEmpty()) {
            return res(1);
        }
        if (surveysDone.contains(a.uid + "\n" + activity)) {
            return res(2);
        }
        String sid = hex(16);
        surveys.put(sid, new String[]{a.uid, activity, r.p("gameid"), r.p("gameNotifyURL")});
        Map<String, Object> m = res(0);
        m.put("wj_url", baseUrl + "user/survey_page?sid=" + sid);
        return m;
    }

    private Object surveyPage(Req r) {
        String[] s = surveys.get(r.p("sid"));
        if (s == null) {
            return Reply.html(404, "Survey not found", "");
        }
        return Reply.html(200, "Survey " + s[1], "<form action=\"survey_submit\" method=\"get\">"
                + "<input type=\"hidden\" name=\"sid\" value=\"" + esc(r.p("sid")) + "\">"
                + "<label>Your opinion <input name=\"answer\"></label> <button type=\"submit\">Send</button></form>");
    }

    private Object surveySubmit(Req r) {
        String[] s = surveys.remove(r.p("sid"));
        if (s == null) {
            return Reply.html(404, "Survey not found", "");
        }
        surveysDone.add(s[0] + "\n" + s[1]);
        return Reply.html(200, "Thank you", "<p>Your answer was recorded.</p>");
    }

    private Object kmcInfo(Req r) {
        Account a = byAccess(r.p("accessToken"));
        if (a == null) {
            return res(1000);
        }
        Map<String, Object> m = res(0);
        m.put("kmc_status", a.kmcStatus);
        String requestId = "";
        if (a.kmcStatus != 1) {
            requestId = hex(16);
            kmcRequests.put(requestId, a.uid);
        }
        m.put("kmc_request_id", requestId);
        return m;
    }

    private Object kmcStart(Req r) {
        String id = r.p("kmc_request_id");
        if (!kmcRequests.containsKey(id)) {
            return Reply.html(404, "Unknown request", "");
        }
        return Reply.html(200, "Identity verification",
                "<p><a id=\"verify\" href=\"kmc_done?kmc_request_id=" + esc(id) + "\">Verify my identity</a></p>");
    }

    private Object kmcDone(Req r) {
        Account a = accounts.get(kmcRequests.remove(r.p("kmc_request_id")));
        if (a == null) {
            return Reply.html(404, "Unknown request", "");
        }
        a.kmcStatus = 1;
        return Reply.html(200, "Identity verified", "<p>You can close this page.</p>");
    }

    // ---------------------------------------------------------------------------------------------
    // payments

    private Object getProducts(Req r) {
        if (byAccess(r.p("accessToken")) == null) {
            return res(1000);
        }
        // The products of the store the session logged in with ("google" is the client's name of
        // "googleplay"); all of them when the login named none.
        String store = sessionStores.getOrDefault(r.p("accessToken"), "");
        Map<String, Object> m = res(0);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : products) {
            String storeId = String.valueOf(p.get("storeId"));
            if (store.isEmpty() || storeId.equals(store) || storeId.equals("googleplay") && store.contains("google")) {
                list.add(new LinkedHashMap<>(p));
            }
        }
        m.put("products", list);
        return m;
    }

    private Object createOrder(Req r) {
        Account a = byAccess(r.p("accessToken"));
        if (a == null) {
            return res(1000);
        }
        if (a.deleted) {
            return res(6);
        }
        String storeId = r.p("storeId");
        if (!knownStore(storeId)) {
            return res(4);
        }
        String productId = r.p("productId");
        if (findProduct(productId, storeId) == null) {
            return res(3);
        }
        if (!r.params.containsKey("serverTag")) {
            return res(5);
        }
        if (number(settings.get("APP_BIRTHSET_ENABLED")) == 1 && a.birth.isEmpty()) {
            return res(1);
        }
        if (a.kmcStatus == 2) {
            return res(7);
        }
        if (a.kmcStatus == 3) {
            return res(8);
        }
        Order o = new Order(digits(20), a.uid, productId, storeId, r.p("extraData"), r.p("serverTag"), now());
        orders.put(o.orderId, o);
        Map<String, Object> m = res(0);
        m.put("orderId", o.orderId);
        m.put("createTime", String.valueOf(o.createTime));
        return m;
    }

    private Object confirmOrder(Req r) {
        Account a = byAccess(r.p("accessToken"));
        if (a == null) {
            return res(1000);
        }
        Order o = orders.get(r.p("orderId"));
        if (o == null || !o.uid.equals(a.uid)) {
            return res(2);
        }
        if (o.confirmed) {
            return res(3);
        }
        if (r.p("receiptData").isEmpty() && r.p("receiptInfo").isEmpty()) {
            return res(1);
        }
        o.confirmed = true;
        o.receiptData = r.p("receiptData");
        o.receiptInfo = r.p("receiptInfo");
        a.purchCnt++;
        Map<String, Object> m = res(0);
        m.put("purch_cnt", String.valueOf(a.purchCnt));
        return m;
    }

    private Object setOrderMeta(Req r) {
        Account a = byAccess(r.p("accessToken"));
        if (a == null) {
            return res(1000);
        }
        Order o = orders.get(r.p("orderId"));
        if (o == null || !o.uid.equals(a.uid)) {
            return res(2);
        }
        o.meta.add(r.p("meta"));
        return res(0);
    }

    private boolean knownStore(String storeId) {
        if (storeId.isEmpty()) {
            return false;
        }
        for (String s : Defaults.STORES) {
            if (s.equals(storeId)) {
                return true;
            }
        }
        for (Map<String, Object> p : products) {
            if (storeId.equals(String.valueOf(p.get("storeId")))) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> findProduct(String productId, String storeId) {
        if (productId.isEmpty()) {
            return null;
        }
        for (Map<String, Object> p : products) {
            boolean id = productId.equals(String.valueOf(p.get("productId")))
                    || productId.equals(String.valueOf(p.get("storeProductId")));
            if (id && storeId.equals(String.valueOf(p.get("storeId")))) {
                return p;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // push, Prime, Twitter OAuth2

    private Object pushCommit(Req r) {
        return res(r.p("fcmtoken").isEmpty() ? 1 : 0);
    }

    private Object pushCallback(Req r) {
        int id;
        try {
            id = Integer.parseInt(r.p("notification_id"));
        } catch (NumberFormatException e) {
            return Reply.json(400, error("invalid_request", "notification_id must be an integer"));
        }
        Map<String, Object> m = res(0);
        m.put("NotificationId", id);
        return m;
    }

    /** Google's app conversion GET (kept in requests()): needs the developer token and the advertising id. */
    private Object conversion(Req r) {
        if (r.p("dev_token").isEmpty() || r.p("rdid").isEmpty() || r.p("app_event_name").isEmpty()) {
            return Reply.json(400, error("invalid_request", "dev_token, rdid and app_event_name are required"));
        }
        return new LinkedHashMap<String, Object>();
    }

    /** An Aliyun SLS logstore's track POST (kept in requests(): __tags__ and __logs__ as JSON text). */
    private Object slsTrack(Req r) {
        // Checks only that the authorization header starts with "LOG " and that __logs__ is
        // present, unlike the log service, which also verifies the signature carried in that
        // header.
        if (!r.header("authorization").startsWith("LOG ") || r.p("__logs__").isEmpty()) {
            return Reply.json(401, error("Unauthorized", "signed logs are required"));
        }
        return new LinkedHashMap<String, Object>();
    }

    /** The Amazon user of the request's bearer token, or null. */
    private Identity amazonUser(Req r) {
        Identity id = thirdTokens.containsKey(bearer(r)) ? thirdTokens.get(bearer(r))
                : provided(AMAZON.name(), bearer(r));
        return id == null || !AMAZON.name().equals(id.platform()) ? null : id;
    }

    private Object primeFacets(Req r) {
        Identity id = amazonUser(r);
        if (id == null) {
            return Reply.json(401, error("unauthorized", "invalid bearer token"));
        }
        List<Map<String, Object>> facets = new ArrayList<>();
        if (primeUsers.contains(id.id())) {
            facets.add(Map.of("id", "amzn1.facet.386"));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("facets", facets);
        return m;
    }

    /** The game's offers whose window holds the asked time. */
    private Object primeOffers(Req r) {
        Instant time;
        try {
            time = Instant.parse(r.p("time"));
        } catch (DateTimeParseException e) {
            return Reply.json(400, error("invalid_request", "time must be an ISO-8601 UTC time"));
        }
        List<String> ids = new ArrayList<>();
        for (Map<String, String> offer : primeOffers) {
            if (offer.get("gameId").equals(r.p("gameId")) && !time.isBefore(Instant.parse(offer.get("from")))
                    && time.isBefore(Instant.parse(offer.get("to")))) {
                ids.add(offer.get("offerId"));
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("offer_ids", ids);
        return m;
    }

    /** Records that the token's Amazon user got the offer. */
    private Object primeFulfill(Req r) {
        Identity id = amazonUser(r);
        if (id == null) {
            return Reply.json(401, error("unauthorized", "invalid bearer token"));
        }
        if (r.p("offerId").isEmpty()) {
            return Reply.json(400, error("invalid_request", "offerId is required"));
        }
        primeFulfillments.add(Map.of("user", id.id(), "offerId", r.p("offerId")));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("offerId", r.p("offerId"));
        m.put("status", "FULFILLED");
        return m;
    }

    private Object twitterToken(Req r) {
        String grant = r.p("grant_type");
        Identity id;
        if ("authorization_code".equals(grant)) {
            Identity code = codes.get(r.p("code"));
            if (code == null || !TWITTER.name().equals(code.platform())) {
                return Reply.json(400, error("invalid_request", "Value passed for the authorization code was invalid."));
            }
            // Checks only that code_verifier and redirect_uri are present, unlike an OAuth 2.0
            // server using PKCE, which also compares the verifier with the challenge and the
            // redirect URI with the one given when the code was issued.
            if (r.p("code_verifier").isEmpty() || r.p("redirect_uri").isEmpty()) {
                return Reply.json(400, error("invalid_request", "Missing code_verifier or redirect_uri."));
            }
            Object clientId = settings.get("TWITTER_CLIENT_ID");
            if (clientId != null && !String.valueOf(clientId).isEmpty()
                    && !String.valueOf(clientId).equals(r.p("client_id"))) {
                return Reply.json(400, error("invalid_client", "Unknown client_id."));
            }
            codes.remove(r.p("code"));
            id = code;
        } else if ("refresh_token".equals(grant)) {
            id = twitterRefresh.remove(r.p("refresh_token"));
            if (id == null) {
                return Reply.json(400, error("invalid_request", "Value passed for the refresh token was invalid."));
            }
        } else {
            return Reply.json(400, error("unsupported_grant_type",
                    "grant_type must be authorization_code or refresh_token."));
        }
        String refresh = hex(32);
        twitterRefresh.put(refresh, id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token_type", "bearer");
        m.put("expires_in", 7200);
        m.put("access_token", issueToken(TWITTER.name(), id.id(), id.name()));
        m.put("scope", "tweet.read users.read offline.access follows.read follows.write");
        m.put("refresh_token", refresh);
        return m;
    }

    private Object twitterMe(Req r) {
        Identity id = thirdTokens.get(bearer(r));
        if (id == null || !TWITTER.name().equals(id.platform())) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("title", "Unauthorized");
            e.put("type", "about:blank");
            e.put("status", 401);
            e.put("detail", "Unauthorized");
            return Reply.json(401, e);
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", id.id());
        user.put("name", id.name());
        // The stored name is given as both name and username, unlike the X API, where name is the
        // display name and username is the account handle.
        user.put("username", id.name());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", user);
        return m;
    }

    private static String bearer(Req r) {
        String h = r.header("authorization").trim();
        return h.regionMatches(true, 0, "bearer ", 0, 7) ? h.substring(7).trim() : "";
    }

    // ---------------------------------------------------------------------------------------------
    // helpers

    private Account newAccount(String deviceId, String channelId) {
        String uid;
        do {
            uid = digits(9);
        } while (accounts.containsKey(uid) || uid.startsWith("0"));
        Account a = new Account(uid, hex(32), deviceId, channelId);
        accounts.put(uid, a);
        return a;
    }

    private Map<String, Object> created(Account a, int isNew) {
        Map<String, Object> m = res(0);
        m.put("uid", a.uid);
        m.put("token", a.token);
        m.put("isNew", isNew);
        return m;
    }

    private void putLinks(Map<String, Object> m, Account a) {
        for (Plat pl : PLATS) {
            Identity i = a.links.get(pl.name());
            m.put(pl.idField(), i == null ? "" : i.id());
            m.put(pl.nameField(), i == null ? "" : i.name());
        }
    }

    /**
     * The identity the request's token stands for, if the token is one this server issued, or (for Amazon and
     * Google) one the provider made, for pl and id.
     */
    private Identity verify(Plat pl, Req r) {
        String token = r.p(pl.tokenKey());
        Identity issued = thirdTokens.containsKey(token) || pl == PGS ? thirdTokens.get(token)
                : provided(pl.name(), token);
        if (issued == null || !pl.name().equals(issued.platform())) {
            return null;
        }
        if (!pl.idKey().isEmpty() && !issued.id().equals(r.p(pl.idKey()))) {
            return null;
        }
        String name = pl.nameKey().isEmpty() || r.p(pl.nameKey()).isEmpty() ? issued.name() : r.p(pl.nameKey());
        return new Identity(pl.name(), issued.id(), name);
    }

    /** The identity in a credential the platform's provider made (see PROVIDED), once its hash checks; else null. */
    private static Identity provided(String platform, String credential) {
        String[] form = PROVIDED.get(platform);
        String[] part = credential.split("\\.", -1);
        if (form == null || part.length != 3 || !part[0].equals(form[0])) {
            return null;
        }
        try {
            byte[] json = Base64.getUrlDecoder().decode(part[1]);
            byte[] hash = Base64.getUrlDecoder().decode(part[2]);
            if (!MessageDigest.isEqual(MessageDigest.getInstance("SHA-256").digest(json), hash)) {
                return null;
            }
            JsonObject o = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
            String name = o.has(form[2]) ? o.get(form[2]).getAsString() : "";
            return new Identity(platform, o.get(form[1]).getAsString(), name);
        } catch (Exception e) {
            return null;
        }
    }

    private Account byCredentials(String uid, String token) {
        Account a = accounts.get(uid);
        return a != null && !token.isEmpty() && a.token.equals(token) ? a : null;
    }

    private Account byAccess(String accessToken) {
        String uid = accessTokens.get(accessToken);
        return uid == null ? null : accounts.get(uid);
    }

    /** Deleted and past the restore deadline: the account no longer holds its device or links. */
    boolean gone(Account a) {
        return a.deleted && now() >= a.rebornBefore;
    }

    private Account deviceOwner(String deviceId) {
        Account a = accounts.get(deviceIndex.get(deviceId));
        if (a != null && gone(a)) {
            deviceIndex.remove(deviceId);
            return null;
        }
        return a;
    }

    private Account linkOwner(Plat pl, String id) {
        String key = pl.name() + "\n" + id;
        Account a = accounts.get(linkIndex.get(key));
        if (a != null && gone(a)) {
            unbind(a, pl.name());
            return null;
        }
        return a;
    }

    private void bind(Account a, Identity id) {
        Identity old = a.links.put(id.platform(), id);
        if (old != null) {
            linkIndex.remove(old.platform() + "\n" + old.id());
        }
        linkIndex.put(id.platform() + "\n" + id.id(), a.uid);
    }

    private void unbind(Account a, String platform) {
        Identity old = a.links.remove(platform);
        if (old != null) {
            linkIndex.remove(old.platform() + "\n" + old.id());
        }
    }

    private boolean isBanned(String key) {
        return key != null && !key.isEmpty() && (banned.contains(key) || banned.contains(key.toLowerCase(Locale.ROOT)));
    }

    static Map<String, Object> res(int result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        return m;
    }

    private static Map<String, Object> error(String error, String description) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", error);
        m.put("error_description", description);
        return m;
    }

    /** A setting as a number (Number or numeric string); -1 when absent or not numeric. */
    private static double number(Object v) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            return v == null ? -1 : Double.parseDouble(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private String hex(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(Character.forDigit(random.nextInt(16), 16));
        }
        return sb.toString();
    }

    private String digits(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append((char) ('0' + random.nextInt(10)));
        }
        return sb.toString();
    }

    private String alnum(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
