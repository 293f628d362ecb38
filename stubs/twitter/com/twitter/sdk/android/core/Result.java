// Stand-in for Twitter Kit's Result (com.twitter.sdk.android.core): the data a request answered.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
