package com.norravia.sdkcall.volley;

/**
 * Result of one SdkClient request, delivered on the main thread. The type argument decides how
 * the body is read: String gets the raw body, any other type is parsed with Gson. An empty body
 * arrives as onSuccess(null).
 */
public interface SdkHttpCallback<T> {

    void onSuccess(T result);

    void onFailed(SdkException exception);
}
