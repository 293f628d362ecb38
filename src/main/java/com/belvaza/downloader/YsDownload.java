/*
 * Process-wide entry point that owns a DownloadDispatcher, a CallbackDispatcher and a
 * Connection.Factory, all created once by the private Builder.build() on the first with() call.
 * The public methods forward to the download dispatcher. DownloadRequest reaches the same
 * dispatchers through with() to read baseUrl and rootPath and to call finish(), so
 * setDownloadConfig must take effect before requests are parsed.
 */
package com.belvaza.downloader;

import android.util.Log;

import com.belvaza.downloader.connect.Connection;
import com.belvaza.downloader.core.CallbackDispatcher;
import com.belvaza.downloader.core.DownloadDispatcher;

import java.util.List;

/**
 * 下载入口（单例），持有下载分发器、回调分发器和连接工厂
 */
public class YsDownload {
    /**
     * volatile, so the double-checked locking in with() publishes a fully constructed instance to
     * other threads.
     */
    private static volatile YsDownload instance;
    private final DownloadDispatcher downloadDispatcher;
    private final CallbackDispatcher callbackDispatcher;
    private final Connection.Factory connectFactory;

    private YsDownload(DownloadDispatcher downloadDispatcher, CallbackDispatcher callbackDispatcher, Connection.Factory connectFactory) {
        this.downloadDispatcher = downloadDispatcher;
        this.callbackDispatcher = callbackDispatcher;
        this.connectFactory = connectFactory;
    }

    public static YsDownload with() {
        if (instance == null) {
            synchronized (YsDownload.class) {
                // This second check inside the lock stops two threads that both saw null from
                // building two instances.
                if (instance == null) {
                    instance = new Builder().build();
                    Log.e("YsDownload", "实例化YsDownload");
                }
            }
        }
        return instance;
    }

    /**
     * Only the download dispatcher is torn down; the singleton stays and later with() calls return
     * it.
     */
    public void onDestroy() {
        if (downloadDispatcher != null) {
            downloadDispatcher.onDestroy();
        }
    }

    public CallbackDispatcher callbackDispatcher() {
        return callbackDispatcher;
    }

    public DownloadDispatcher downloadDispatcher() {
        return downloadDispatcher;
    }

    public Connection.Factory getConnectFactory() {
        return connectFactory;
    }

    public void enqueue(List<String> urls, DownloadMultiListener listener) {
        if (downloadDispatcher != null) {
            downloadDispatcher.enqueue(urls, listener);
        }
    }

    public void cancel() {
        if (downloadDispatcher != null) {
            downloadDispatcher.cancel();
        }
    }

    /**
     * @param baseUrl 请求地址，一般来说每个请求都会携带这个base地址
     * @param root    下载文件的根目录
     */
    public void setDownloadConfig(String baseUrl, String root) {
        if (downloadDispatcher != null) {
            downloadDispatcher.setDownloadConfig(baseUrl, root);
        }
    }

    public boolean isDownloading() {
        if (downloadDispatcher != null) {
            return downloadDispatcher.isDownloading();
        }
        return false;
    }


    /**
     * Has no setters and a private build(), so only with() constructs an instance, and always with
     * new default components.
     */
    public static class Builder {
        private DownloadDispatcher downloadDispatcher;
        private CallbackDispatcher callbackDispatcher;
        private Connection.Factory connectFactory;

        public Builder() {

        }

        private YsDownload build() {
            downloadDispatcher = new DownloadDispatcher();
            callbackDispatcher = new CallbackDispatcher();
            connectFactory = new Connection.Factory();
            return new YsDownload(downloadDispatcher, callbackDispatcher, connectFactory);
        }
    }

}
