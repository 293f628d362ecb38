package com.norravia.sdkcall.tools.net;

import android.text.TextUtils;

/**
 * Base of the per-platform account clients (AmazonClient, GoogleHttpClient). The base URL is
 * shared by all of them: whichever client sets it up first fixes it for the others, always with a
 * trailing "/".
 */
public abstract class YClient {
    protected static String baseUrl;
    protected static boolean isInit = false;

    public void initSDK(String url) {
        if (!TextUtils.isEmpty(url) && !url.endsWith("/")) {
            url = url + "/";
        }
        baseUrl = url;
        isInit = !TextUtils.isEmpty(url);
    }

    public abstract void service_device_create_login(String... params);

    public abstract void service_device_login(String... params);

    public abstract void service_device_link(String... params);

    public abstract void service_device_unlink(String... params);

    public abstract void service_device_relink(String... params);
}
