package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.compat.Compatibility;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.google.android.gms.common.GoogleApiAvailability;
import com.twitter.sdk.android.core.internal.oauth.OAuth2Service;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The Android host of the start and the tests: starts the app under Robolectric from its launcher
 * activity, then plays Unity's side one line at a time, and the Android user's actions:
 * <pre>
 *   [$name =] a.b.Class.method(args)      static call
 *   [$name =] $obj.method(args)           call on an earlier result
 *   [$name =] new a.b.Class(args)         construction
 *   args: "text", 12, 12L, 1.5f, 1.5, true, false, null, [a, b] (array or List),
 *         $activity, $app, $earlier, proxy (an object of the parameter's interface that
 *         prints each call, as Unity's AndroidJavaProxy), $intent (the last intent for
 *         another app)
 *   !grant PERM...  / !deny PERM...       the user answers the pending permission request (or
 *                                         switches a special permission such as WRITE_SETTINGS)
 *   !result CODE                          the user answers the pending activity-for-result (a
 *                                         consent to screen capture, -1, hands over a projection)
 *   !gms                                  the device has Google Play services and the Play Store
 *   !facebook [ID NAME]                   the Facebook app answers the pending login: signed in as ID
 *                                         (with a token from $server), or cancelled
 *   !wait MS                              lets background work run MS milliseconds
 *   !server [DIR]                         starts the stand-in server: $server, its $url, and
 *                                         DIR's files under $files = $url + "files"; a later one
 *                                         replaces it, fresh, on the same port (the SDK's clients
 *                                         keep the base URL they were first given); the SDK's fixed
 *                                         outside hosts (push, conversion, Prime) are then the server
 *   !install PACKAGE                      the device has the app PACKAGE (e.g. a store app)
 *   !resume                               the user leaves the app and comes back to it: the top
 *                                         activity stops, then starts and resumes again
 *   !page [NAME.method(args)]             the open web page calls its bridge NAME; alone, prints
 *                                         the page's URL and the last script run in it
 *   !page open URL                        the user follows a link in the page to URL
 *   !click ID                             the user taps the view with resource id ID
 *   !notify [click]                       prints the app's notifications; click opens the newest
 *   !log TAG                              prints the app's log lines of TAG written since the last
 *                                         !log of TAG (FA: Firebase Analytics events;
 *                                         FacebookSDK.AppEvents: Facebook App Events)
 *   !obb ENTRY TEXT                       the store places the main OBB with assets/ENTRY = TEXT
 * </pre>
 * Returns and callbacks are printed and kept in {@link #out}; UnitySendMessage lines are printed by
 * the UnityPlayer stand-in and kept in UnityPlayer.messages.
 */
public class Host {
    private final Map<String, Object> vars = new HashMap<>();
    /** The stand-in server of this process. */
    private static BackendServer server;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** For each activity the host started, the activity that started it. */
    private final Map<Activity, Activity> callers = new HashMap<>();
    private Application app;
    /** For each log tag, the lines !log has printed. */
    private final Map<String, Integer> logged = new HashMap<>();

    /** The compat change id of MediaProjection's "Must register a callback before starting capture". */
    private static final long MEDIA_PROJECTION_REQUIRES_CALLBACK = 269849258L;
    private static final String[] FIXED_HOSTS = {"api-push.example", "www.googleadservices.com", "prime.amazon.com"};

    /** What this host printed, a line each. */
    public final List<String> out = new ArrayList<>();

    public Host() throws Exception {
        // The SDK's fixed outside hosts are on this machine; nothing listens there until !server.
        for (String fixed : FIXED_HOSTS) {
            System.setProperty("sdkcall.host." + fixed, "http://127.0.0.1:9/");
        }
        app = RuntimeEnvironment.getApplication();
        print("application " + app.getClass().getName() + " created");
        // Robolectric keeps static state from test to test but gives each test new app folders: FileProvider's
        // cache of its roots is emptied so that they are this app's.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The device's part: the manifest's providers start with the app; external storage is mounted.
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        }
        ShadowEnvironment.addExternalDir("sdcard");
        // Robolectric enables every compat change; a device enables the media projection's callback
        // requirement only for apps that target 34 or later.
        int target = app.getApplicationInfo().targetSdkVersion;
        Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long change) {
                return change != MEDIA_PROJECTION_REQUIRES_CALLBACK || target >= 34;
            }
        });
        // INTERNET is an install-time permission: the device grants it with the app.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        // Facebook's SDK sends to https://graph.<domain>: the domain points it at a closed port of
        // this machine, so its sends fail at once. Its App Events are written to the log.
        FacebookSdk.setFacebookDomain("facebook.com@127.0.0.1:1");
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        print("resumed " + top().getClass().getName() + ", UnityPlayer.currentActivity = "
                + UnityPlayer.currentActivity.getClass().getName());
    }

    /** Runs one script line, then lets the host settle; returns the call's result. */
    public Object run(String line) throws Exception {
        print("> " + line);
        Object result = null;
        try {
            result = step(line.trim());
        } catch (Throwable t) {
            Throwable cause = t.getCause() != null ? t.getCause() : t;
            print("! " + cause);
        }
        settle();
        return result;
    }

    /** Whether a printed line contains the text. */
    public boolean saw(String text) {
        return out.stream().anyMatch(l -> l.contains(text));
    }

    public Activity activity() {
        return top();
    }

    private void print(String line) {
        out.add(line);
        System.out.println(line);
    }

    private Object step(String line) throws Exception {
        if (line.startsWith("!")) {
            host(line.substring(1).trim().split("\\s+"));
            return null;
        }
        String target = null;
        int eq = line.indexOf('=');
        if (line.startsWith("$") && eq > 0 && line.substring(0, eq).trim().matches("\\$\\w+")) {
            target = line.substring(1, eq).trim();
            line = line.substring(eq + 1).trim();
        }
        Object result = eval(line);
        vars.put("activity", top());
        if (target != null) {
            vars.put(target, result);
        }
        print("= " + show(result));
        return result;
    }

    /** What the Android user does: answer a permission request or an activity result, or wait. */
    private void host(String[] words) throws Exception {
        Activity activity = top();
        ShadowActivity shadow = shadowOf(activity);
        switch (words[0]) {
            case "grant":
            case "deny": {
                boolean grant = words[0].equals("grant");
                String[] perms = Arrays.copyOfRange(words, 1, words.length);
                if (grant) {
                    shadowOf(app).grantPermissions(perms);
                } else {
                    shadowOf(app).denyPermissions(perms);
                }
                for (String perm : perms) {
                    // Special permissions (such as WRITE_SETTINGS) are app-ops the user switches in the settings.
                    String op = AppOpsManager.permissionToOp(perm);
                    if (op != null) {
                        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(op, app.getApplicationInfo().uid,
                                app.getPackageName(), grant ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
                    }
                }
                ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                if (request != null) {
                    int[] results = new int[request.requestedPermissions.length];
                    for (int i = 0; i < results.length; i++) {
                        results[i] = app.checkSelfPermission(request.requestedPermissions[i]);
                    }
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                }
                break;
            }
            case "result": {
                ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
                if (request == null) {
                    print("! no activity result is pending");
                    return;
                }
                Intent data = new Intent();
                if (request.intent.getComponent() != null && request.intent.getComponent().getClassName()
                        .endsWith(".MediaProjectionPermissionActivity") && words[1].equals("-1")) {
                    // The system's capture consent screen puts the projection's token into its answer.
                    Bundle token = new Bundle();
                    token.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Binder());
                    data.putExtras(token);
                }
                vars.put("result", data);
                shadow.receiveResult(request.intent, Integer.parseInt(words[1]), data);
                break;
            }
            case "gms": {
                // The device has Google Play services and the Play Store, signed with the first certificate
                // that the Play services library takes for Google's.
                Field certs = Class.forName("com.google.android.gms.common.zzn").getDeclaredField("zzb");
                certs.setAccessible(true);
                Signature google = new Signature((byte[]) ((List<?>) certs.get(null)).get(0));
                for (String pkg : new String[]{"com.google.android.gms", "com.android.vending"}) {
                    PackageInfo info = new PackageInfo();
                    info.packageName = pkg;
                    info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
                    info.applicationInfo = new ApplicationInfo();
                    info.applicationInfo.packageName = pkg;
                    info.signatures = new Signature[]{google};
                    info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
                    shadowOf(info.signingInfo).setSignatures(info.signatures);
                    shadowOf(app.getPackageManager()).installPackage(info);
                }
                break;
            }
            case "facebook": {
                // The Facebook app answers the pending login: the user signs in as ID with NAME (the access
                // token is the one the server issues them; the profile is theirs), or with no ID cancels.
                ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
                Intent data = null;
                if (words.length > 2) {
                    byte[] user = ("{\"user_id\":\"" + words[1] + "\"}").getBytes(StandardCharsets.UTF_8);
                    data = new Intent().putExtra("access_token",
                                    ((BackendServer) vars.get("server")).issueToken("facebook", words[1], words[2]))
                            .putExtra("expires_in", "5184000")
                            .putExtra("signed_request", "signature." + Base64.encodeToString(user, Base64.NO_WRAP));
                    Profile.setCurrentProfile(new Profile(words[1], null, null, null, words[2], null));
                }
                shadow.receiveResult(request.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                        data);
                break;
            }
            case "wait": {
                long end = System.currentTimeMillis() + Long.parseLong(words[1]);
                while (System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                    // The main thread's clock runs too: what it was given to do later comes due.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    settle();
                }
                break;
            }
            case "server": {
                int port = 0;
                if (server != null) {
                    port = server.port();
                    server.stop();
                }
                server = BackendServer.start(port, words.length > 1 ? new File(words[1]) : null);
                vars.put("server", server);
                vars.put("url", server.url());
                vars.put("files", server.url() + "files");
                // The SDK's fixed hosts (push service, Google's conversion API, Prime) go to the server.
                for (String fixed : FIXED_HOSTS) {
                    System.setProperty("sdkcall.host." + fixed, server.url());
                }
                // The server also answers as the Twitter sign-in service.
                System.setProperty(OAuth2Service.API_URL_PROPERTY, server.url());
                print("server " + server.url());
                break;
            }
            case "resume": {
                ActivityController<? extends Activity> top = activities.get(activities.size() - 1);
                top.pause().stop().restart().resume();
                print("resumed " + top.get().getClass().getName());
                break;
            }
            case "install": {
                PackageInfo info = new PackageInfo();
                info.packageName = words[1];
                shadowOf(app.getPackageManager()).installPackage(info);
                print("installed " + words[1]);
                break;
            }
            case "page": {
                WebView web = webView(activity.findViewById(android.R.id.content));
                if (words.length == 1) {
                    print("page " + web.getUrl() + " ran " + shadowOf(web).getLastEvaluatedJavascript());
                    return;
                }
                if (words[1].equals("open")) {
                    if (web.copyBackForwardList().getSize() == 0) {
                        // The page the code loaded is the first entry of the history.
                        shadowOf(web).pushEntryToHistory(web.getUrl());
                    }
                    shadowOf(web).pushEntryToHistory(String.valueOf(literal(words[2])));
                    break;
                }
                String call = String.join(" ", Arrays.copyOfRange(words, 1, words.length));
                String name = call.substring(0, call.indexOf('.'));
                vars.put(name, shadowOf(web).getJavascriptInterface(name));
                print("= " + show(eval("$" + call)));
                break;
            }
            case "click":
                activity.findViewById(app.getResources().getIdentifier(words[1], "id", app.getPackageName())).performClick();
                break;
            case "notify": {
                NotificationManager nm = app.getSystemService(NotificationManager.class);
                for (Notification n : shadowOf(nm).getAllNotifications()) {
                    print("notification " + n.extras.getString(Notification.EXTRA_TITLE) + " | "
                            + n.extras.getString(Notification.EXTRA_TEXT) + " | progress "
                            + n.extras.getInt(Notification.EXTRA_PROGRESS) + "/" + n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
                }
                if (words.length > 1) {
                    List<Notification> all = shadowOf(nm).getAllNotifications();
                    all.get(all.size() - 1).contentIntent.send();
                }
                break;
            }
            case "log": {
                List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(words[1]);
                for (int i = logged.getOrDefault(words[1], 0); i < items.size(); i++) {
                    print("log " + words[1] + ": " + items.get(i).msg);
                }
                logged.put(words[1], items.size());
                break;
            }
            case "obb": {
                File obb = new File(app.getObbDir(), "main." + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode
                        + "." + app.getPackageName() + ".obb");
                obb.getParentFile().mkdirs();
                try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
                    zip.putNextEntry(new ZipEntry("assets/" + words[1]));
                    zip.write(String.join(" ", Arrays.copyOfRange(words, 2, words.length)).getBytes("UTF-8"));
                }
                print("obb " + obb);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown host action " + words[0]);
        }
    }

    /** The first WebView in the view's tree. */
    private static WebView webView(View view) {
        if (view instanceof WebView || !(view instanceof ViewGroup)) {
            return view instanceof WebView ? (WebView) view : null;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = webView(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    /** Runs posted work and plays the host's part for activities and services the code started. */
    private void settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                changed = true;
                ComponentName c = next.getComponent();
                if (c == null || !c.getPackageName().equals(app.getPackageName()) || !isAppActivity(c)) {
                    print("intent " + next);
                    vars.put("intent", next);
                    continue;
                }
                try {
                    launch(next);
                } catch (RuntimeException e) {
                    print("! " + next.getComponent().getClassName() + ": " + e);
                }
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                changed = true;
                if (next.getComponent() == null) {
                    print("service intent " + next);
                    continue;
                }
                try {
                    startService(next);
                } catch (RuntimeException e) {
                    print("! " + next.getComponent().getClassName() + ": " + e);
                }
            }
            while ((next = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> s = services.remove(next.getComponent().getClassName());
                if (s != null) {
                    changed = true;
                    s.destroy();
                    print("service " + next.getComponent().getClassName() + " destroyed");
                }
            }
            for (int i = activities.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> a = activities.get(i);
                if (a.get().isFinishing()) {
                    changed = true;
                    activities.remove(i);
                    a.pause().stop().destroy();
                    print("finished " + a.get().getClass().getName());
                    Activity caller = callers.remove(a.get());
                    if (caller != null && !caller.isFinishing()) {
                        try {
                            // An activity started for a result hands it to the one that started it.
                            shadowOf(caller).receiveResult(a.get().getIntent(), shadowOf(a.get()).getResultCode(),
                                    shadowOf(a.get()).getResultIntent());
                        } catch (RuntimeException notForResult) {
                            // Started with startActivity: there is no result to hand back.
                        }
                    }
                    if (i == activities.size() && i > 0) {
                        activities.get(i - 1).resume();
                    }
                }
            }
            if (!changed) {
                break;
            }
        }
        if (top() != null) {
            // The device reports the app's task, with the top activity, as the running one.
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top().getComponentName();
            shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        }
        vars.put("activity", top());
        vars.put("app", app);
    }

    private boolean isAppActivity(ComponentName c) {
        try {
            app.getPackageManager().getActivityInfo(c, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!activities.isEmpty()) {
            activities.get(activities.size() - 1).pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        Activity caller = top();
        activities.add(c);
        if (caller != null) {
            callers.put(c.get(), caller);
            ShadowActivity.IntentForResult forResult = shadowOf(caller).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent.filterEquals(intent)) {
                // Started for a result: it knows its caller, and the request is no longer pending for !result.
                shadowOf(caller).getNextStartedActivityForResult();
                shadowOf(c.get()).setCallingActivity(caller.getComponentName());
            }
        }
        c.setup();
        print("started " + cls.getName());
        vars.put("activity", top());
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> s = services.get(name);
        if (s == null) {
            s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, s);
            print("service " + name + " created");
        }
        s.withIntent(intent).startCommand(0, 1);
    }

    private Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    // ---- evaluation of one call ----

    private Object eval(String expr) throws Exception {
        expr = expr.trim();
        if (expr.startsWith("new ")) {
            int open = expr.indexOf('(');
            Class<?> cls = Class.forName(expr.substring(4, open).trim());
            List<Object> args = args(expr.substring(open + 1, expr.lastIndexOf(')')));
            for (Constructor<?> c : cls.getDeclaredConstructors()) {
                Object[] converted = convert(c, args);
                if (converted != null) {
                    c.setAccessible(true);
                    return c.newInstance(converted);
                }
            }
            throw new NoSuchMethodException("no constructor of " + cls.getName() + " takes " + args);
        }
        int open = expr.indexOf('(');
        if (open < 0) {
            return literal(expr);
        }
        String callee = expr.substring(0, open).trim();
        List<Object> args = args(expr.substring(open + 1, expr.lastIndexOf(')')));
        int dot = callee.lastIndexOf('.');
        String owner = callee.substring(0, dot);
        String name = callee.substring(dot + 1);
        Object self = owner.startsWith("$") ? literal(owner) : null;
        Class<?> cls = self != null ? self.getClass() : Class.forName(owner);
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name)) {
                    continue;
                }
                Object[] converted = convert(m, args);
                if (converted != null && m.trySetAccessible()) {
                    return m.invoke(self, converted);
                }
            }
        }
        throw new NoSuchMethodException(callee + " with " + args);
    }

    private Object[] convert(Executable m, List<Object> args) {
        Class<?>[] types = m.getParameterTypes();
        if (types.length != args.size()) {
            return null;
        }
        Object[] out = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object v = args.get(i);
            if (v instanceof ProxyOf) {
                v = proxy(types[i]);
            }
            Object c = to(types[i], v);
            if (c == NO) {
                return null;
            }
            out[i] = c;
        }
        return out;
    }

    private static final Object NO = new Object();

    private Object to(Class<?> type, Object v) {
        if (v == null) {
            return type.isPrimitive() ? NO : null;
        }
        if (v instanceof List && type.isArray()) {
            List<?> list = (List<?>) v;
            Object array = Array.newInstance(type.getComponentType(), list.size());
            for (int i = 0; i < list.size(); i++) {
                Object e = to(type.getComponentType(), list.get(i));
                if (e == NO) {
                    return NO;
                }
                Array.set(array, i, e);
            }
            return array;
        }
        if (v instanceof Number && (type.isPrimitive() || Number.class.isAssignableFrom(type))) {
            Number n = (Number) v;
            boolean whole = v instanceof Integer || v instanceof Long;
            if (type == byte.class || type == Byte.class) {
                return v instanceof Integer ? n.byteValue() : NO;
            } else if (type == int.class || type == Integer.class) {
                return v instanceof Integer ? v : NO;
            } else if (type == long.class || type == Long.class) {
                return whole ? n.longValue() : NO;
            } else if (type == float.class || type == Float.class) {
                return n.floatValue();
            } else if (type == double.class || type == Double.class) {
                return n.doubleValue();
            }
            return NO;
        }
        if (type == boolean.class) {
            return v instanceof Boolean ? v : NO;
        }
        return type.isInstance(v) ? v : NO;
    }

    /** Marks the place of a proxy argument, made once the parameter type is known. */
    private static final class ProxyOf {
    }

    private Object proxy(Class<?> type) {
        if (!type.isInterface()) {
            return NO;
        }
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode")
                        ? System.identityHashCode(p) : type.getSimpleName() + " proxy";
            }
            List<String> shown = new ArrayList<>();
            for (Object o : a == null ? new Object[0] : a) {
                shown.add(show(o));
            }
            print("callback " + type.getSimpleName() + "." + m.getName() + "(" + String.join(", ", shown) + ")");
            Class<?> r = m.getReturnType();
            return r == boolean.class ? false : r.isPrimitive() && r != void.class ? 0 : null;
        });
    }

    private List<Object> args(String text) throws Exception {
        List<Object> out = new ArrayList<>();
        for (String part : split(text)) {
            out.add(literal(part));
        }
        return out;
    }

    /** Splits on top-level commas, outside quotes, brackets and parentheses. */
    private static List<String> split(String text) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '"' && (i == 0 || text.charAt(i - 1) != '\\')) {
                quoted = !quoted;
            } else if (!quoted && (ch == '[' || ch == '(')) {
                depth++;
            } else if (!quoted && (ch == ']' || ch == ')')) {
                depth--;
            } else if (!quoted && depth == 0 && ch == ',') {
                parts.add(cur.toString().trim());
                cur.setLength(0);
                continue;
            }
            cur.append(ch);
        }
        if (cur.toString().trim().length() > 0) {
            parts.add(cur.toString().trim());
        }
        return parts;
    }

    private Object literal(String s) throws Exception {
        s = s.trim();
        if (s.startsWith("\"")) {
            return s.substring(1, s.length() - 1).replace("\\\"", "\"").replace("\\n", "\n");
        } else if (s.startsWith("[")) {
            return args(s.substring(1, s.length() - 1));
        } else if (s.matches("\\$\\w+")) {
            if (!vars.containsKey(s.substring(1))) {
                throw new IllegalArgumentException("no value named " + s);
            }
            return vars.get(s.substring(1));
        } else if (s.equals("proxy")) {
            return new ProxyOf();
        } else if (s.equals("null")) {
            return null;
        } else if (s.equals("true") || s.equals("false")) {
            return Boolean.valueOf(s);
        } else if (s.endsWith("L")) {
            return Long.valueOf(s.substring(0, s.length() - 1));
        } else if (s.endsWith("f")) {
            return Float.valueOf(s.substring(0, s.length() - 1));
        } else if (s.matches("-?\\d+")) {
            return Integer.valueOf(s);
        } else if (s.matches("-?[\\d.]+")) {
            return Double.valueOf(s);
        } else if (s.contains("(")) {
            return eval(s);
        }
        throw new IllegalArgumentException("cannot read " + s);
    }

    private static String show(Object o) {
        if (o != null && o.getClass().isArray()) {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < Array.getLength(o); i++) {
                items.add(show(Array.get(o, i)));
            }
            return "[" + String.join(", ", items) + "]";
        }
        return String.valueOf(o);
    }
}
