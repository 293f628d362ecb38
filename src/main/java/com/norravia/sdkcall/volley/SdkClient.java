/*
 * Builds each request's URL or body, sends it through one shared VolleyHttpLoader and turns the
 * text answer into the type the callback declares. get, post and postJson all end in send. send
 * creates the loader if none is set, turns the headers into text and wraps the caller's callback
 * in a String callback. responseType walks the callback's class hierarchy by reflection to find
 * what T was bound to. init may set the loader before the first request; otherwise the first send
 * creates one from the app context.
 */
package com.norravia.sdkcall.volley;

import android.text.TextUtils;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.norravia.sdkcall.App;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's HTTP client. post sends form parameters, postJson a JSON body, get appends the
 * parameters to the URL. Each answer is read as the type argument of the callback's
 * SdkHttpCallback (String = the raw body, anything else through Gson) and reaches the callback on
 * the main thread. Values are sent as text; a null value is sent empty.
 */
public class SdkClient {

    private static SdkClient instance;
    /**
     * Static, so one loader serves every request; init replaces it, and send creates it when it is
     * still null.
     */
    private static VolleyHttpLoader loader;
    private final Gson gson = new Gson();

    private SdkClient() {
    }

    public static void init(VolleyHttpLoader httpLoader) {
        loader = httpLoader;
    }

    public static SdkClient getInstance() {
        if (instance == null) {
            instance = new SdkClient();
        }
        return instance;
    }

    public <T> void get(String url, Map<String, ?> params, SdkHttpCallback<T> callback) {
        get(url, params, null, callback);
    }

    /**
     * A URL that already has a query gets the parameters after "&".
     */
    public <T> void get(String url, Map<String, ?> params, Map<String, ?> headers, SdkHttpCallback<T> callback) {
        String query = encode(params);
        if (!TextUtils.isEmpty(query)) {
            url = url + (url != null && url.contains("?") ? "&" : "?") + query;
        }
        send(Request.Method.GET, url, null, null, headers, callback);
    }

    public <T> void post(String url, Map<String, ?> params, SdkHttpCallback<T> callback) {
        // The form body uses the same encoding as a GET query; null params give an empty body.
        send(Request.Method.POST, url, "application/x-www-form-urlencoded; charset=UTF-8",
                encode(params).getBytes(StandardCharsets.UTF_8), null, callback);
    }

    public <T> void postJson(String url, Map<String, ?> body, Map<String, ?> headers, SdkHttpCallback<T> callback) {
        send(Request.Method.POST, url, "application/json; charset=utf-8",
                gson.toJson(body).getBytes(StandardCharsets.UTF_8), headers, callback);
    }

    private <T> void send(int method, final String url, String contentType, byte[] body, Map<String, ?> headers,
                          final SdkHttpCallback<T> callback) {
        if (loader == null) {
            loader = new VolleyHttpLoader(App.getContext());
        }
        // Resolved from the caller's callback class before sending, because the wrapper below only
        // sees a String.
        final Type type = responseType(callback);
        Map<String, String> headerText = new HashMap<>();
        if (headers != null) {
            for (Map.Entry<String, ?> entry : headers.entrySet()) {
                // Volley takes headers as strings only: a null value becomes "" and any other
                // value becomes its String.valueOf text.
                headerText.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        LogTool.d("request:" + url);
        loader.load(method, url, contentType, body, headerText, new SdkHttpCallback<String>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(String result) {
                LogTool.d("response:" + url + " " + result);
                // A blank or whitespace-only body gives onSuccess(null) for any T, and Gson is
                // never asked to parse it.
                if (result == null || result.trim().isEmpty()) {
                    callback.onSuccess(null);
                    return;
                }
                T value;
                // An identity check is enough, because responseType returns String.class itself
                // both when T is bound to String and when it is unbound.
                if (type == String.class) {
                    value = (T) result;
                } else {
                    try {
                        value = gson.fromJson(result, type);
                    } catch (JsonParseException e) {
                        callback.onFailed(new SdkException(-1, "unreadable answer: " + e.getMessage()));
                        return;
                    }
                }
                callback.onSuccess(value);
            }

            @Override
            public void onFailed(SdkException exception) {
                LogTool.d("failed:" + url + " " + exception);
                callback.onFailed(exception);
            }
        });
    }

    /**
     * Keys and values are URL-encoded as UTF-8 and joined in the map's iteration order. For
     * example, {name: "a b", n: null} gives "name=a+b&n=".
     */
    private static String encode(Map<String, ?> params) {
        StringBuilder builder = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset that every Java platform must support, so this checked exception
            // is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    /**
     * The type bound to SdkHttpCallback's T by the callback's class, followed through generic
     * superclasses and interfaces. An unbound T reads the body as a String.
     */
    static Type responseType(Object callback) {
        // For example, new SdkHttpCallback<LoginBean>(){} gives LoginBean. If T stays a type
        // variable of a generic subclass, the answer is the raw String.
        Type type = findType(callback.getClass(), new HashMap<TypeVariable<?>, Type>());
        return type == null || type instanceof TypeVariable ? String.class : type;
    }

    /**
     * Maps each supertype's type variables to its actual arguments, substituting variables that
     * the subclass already resolved through bound. Example: B extends A<User>, and A<X> implements
     * SdkHttpCallback<X>. The superclass A<User> gives {X -> User}; the recursion into A sees
     * SdkHttpCallback<X> and resolves X to User.
     */
    private static Type findType(Class<?> cls, Map<TypeVariable<?>, Type> bound) {
        List<Type> supers = new ArrayList<>(Arrays.asList(cls.getGenericInterfaces()));
        if (cls.getGenericSuperclass() != null) {
            supers.add(cls.getGenericSuperclass());
        }
        for (Type superType : supers) {
            Map<TypeVariable<?>, Type> next = new HashMap<>();
            Class<?> raw;
            if (superType instanceof ParameterizedType) {
                raw = (Class<?>) ((ParameterizedType) superType).getRawType();
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] vars = raw.getTypeParameters();
                for (int i = 0; i < vars.length; i++) {
                    next.put(vars[i], bound.containsKey(args[i]) ? bound.get(args[i]) : args[i]);
                }
                if (raw == SdkHttpCallback.class) {
                    return next.get(vars[0]);
                }
            } else if (superType instanceof Class) {
                raw = (Class<?>) superType;
            } else {
                // Supertypes other than classes and parameterized types carry no bindings to
                // follow.
                continue;
            }
            Type found = findType(raw, next);
            if (found != null) {
                return found;
            }
        }
        // Reached when no path reaches a parameterized SdkHttpCallback, for example a class that
        // implements it raw.
        return null;
    }
}
