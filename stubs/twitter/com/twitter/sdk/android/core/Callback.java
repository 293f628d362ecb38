// Stand-in for Twitter Kit's Callback (com.twitter.sdk.android.core) in the form the project's
// OAuth 2.0 fork uses: it is also the SDK's SdkHttpCallback, so the kit's requests go through
// SdkClient, which reads each answer as T; an answer becomes success(), a failed request (or the
// SDK's own onFailed call) becomes failure().
package com.twitter.sdk.android.core;

import com.norravia.sdkcall.volley.SdkException;
import com.norravia.sdkcall.volley.SdkHttpCallback;

public abstract class Callback<T> implements SdkHttpCallback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);

    @Override
    public void onSuccess(T data) {
        success(new Result<>(data));
    }

    @Override
    public void onFailed(SdkException exception) {
        failure(new TwitterException(exception.getMessage(), exception));
    }
}
