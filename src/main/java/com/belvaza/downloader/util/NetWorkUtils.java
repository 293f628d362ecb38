/*
 * Reports whether an active network is connected, caching the connectivity service fetched from
 * the provider's static context on its first use.
 */
package com.belvaza.downloader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvaza.downloader.YsDownloadProvider;

public class NetWorkUtils {

    private ConnectivityManager manager = null;

    public boolean isNetworkAvailable() {

        if (manager == null) manager = (ConnectivityManager) YsDownloadProvider.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the method reports true; false comes only from an absent
        // or disconnected active network.
        if (manager == null) return true;

        NetworkInfo info = manager.getActiveNetworkInfo(); //获取网络连接状态
        if (info == null || !info.isConnected()) { //是否实可用
            return false;
        } else {
            return true;
        }
    }
}
