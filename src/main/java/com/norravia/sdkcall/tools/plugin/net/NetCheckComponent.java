/*
 * Runs network diagnostics (HTTP, ping, TCP ping, DNS and MTR) through the Aliyun SLS network
 * diagnosis library against target URLs taken from remote settings or the local asset config. init
 * must run first: it loads credentials from the asset config, initializes SLSAndroid with
 * diagnosis enabled and registers a single callback that logs every result. Each probe method
 * builds a library request, tags the global SLSAndroid user info with device, account and
 * environment fields plus the caller's event type, then submits it. autoCheck ties these together
 * on a background thread by fetching the five URL lists and probing each entry in a fixed order.
 */
package com.norravia.sdkcall.tools.plugin.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.tools.config.SdkConfig;
import com.norravia.sdkcall.tools.entity.AssetConfigEntity;
import com.norravia.sdkcall.tools.entity.InitParams;
import com.norravia.sdkcall.tools.net.HttpClient;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.aliyun.sls.android.core.SLSAndroid;
import com.aliyun.sls.android.core.configuration.Configuration;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.core.configuration.UserInfo;
import com.aliyun.sls.android.network_diagnosis.INetworkDiagnosis;
import com.aliyun.sls.android.network_diagnosis.NetworkDiagnosis;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetCheckComponent {
    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly built
     * object to another thread.
     */
    private volatile static NetCheckComponent instance;
    private static String TAG = "NetCheckComponent";

    public NetCheckComponent() {
    }

    /**
     * Lazily creates the shared instance, locking only while it is still null. The constructor is
     * public, so other instances can also be made directly.
     */
    public static NetCheckComponent getInstance() {
        if (instance == null) {
            synchronized (NetCheckComponent.class) {
                if (instance == null) {
                    instance = new NetCheckComponent();
                }
            }
        }
        return instance;
    }

    public void init(final Context context) {

        // 从资源配置中读取网络诊断凭证
        Credentials credentials = new Credentials();
        Credentials.NetworkDiagnosisCredentials networkDiagnosisCredentials = credentials.getNetworkDiagnosisCredentials();
        AssetConfigEntity assetConfigEntity = SdkConfig.getCurrentAssetConfig();

        // Credentials are copied only when the whole Ali → Internet_Detection → Init chain is
        // present. Otherwise an error is logged, but SLSAndroid is still initialized with the
        // empty credentials object.
        if (assetConfigEntity != null && assetConfigEntity.getAli() != null
                && assetConfigEntity.getAli().getInternet_Detection() != null
                && assetConfigEntity.getAli().getInternet_Detection().getInit() != null) {

            AssetConfigEntity.Ali.InternetDetection.Init init = assetConfigEntity.getAli().getInternet_Detection().getInit();
            networkDiagnosisCredentials.secretKey = init.getSecret_Key();
            networkDiagnosisCredentials.endpoint = init.getEndpoint();
            networkDiagnosisCredentials.project = init.getProject();
            networkDiagnosisCredentials.accessKeyId = init.getAccess_Key_Id();
            networkDiagnosisCredentials.accessKeySecret = init.getAccess_Key_Secret();

        } else {
            Log.e("NorraVia", "SDKConfigSetting.json Internet_Detection is error！");
        }

        // 初始化配置，更多配置项可见 OptionConfiguration
        SLSAndroid.initialize(context, credentials, new SLSAndroid.OptionConfiguration() {
            @Override
            public void onConfiguration(Configuration configuration) {
                // The initial user info carries an empty event type; each probe method later
                // replaces it with its own tagged copy.
                configuration.enableNetworkDiagnosis = true;
                UserInfo userInfo = new UserInfo();
                configuration.userInfo = setUserInfoExt(userInfo, "");
            }
        });

        NetworkDiagnosis networkDiagnosis = NetworkDiagnosis.getInstance();
        networkDiagnosis.setMultiplePortsDetect(false);
        // One global callback receives every diagnosis result, whichever probe method started it,
        // and only logs it.
        networkDiagnosis.registerCallback(new INetworkDiagnosis.Callback2() {
            @Override
            public void onComplete(INetworkDiagnosis.Response response) {
                LogUtil.d(String.format(TAG+" result global : {error: %s, type: %s, context: %s, ret: %s}",
                        response.error,
                        response.type.value,
                        response.context,
                        response.content));
            }
        });

    }

    /**
     * Mutates and returns the given UserInfo. Account UID and device ID come from shared
     * preferences, defaulting to "" when unset; env is the HTTP client's base URL and event_type
     * is the caller's type.
     */
    public UserInfo setUserInfoExt(UserInfo userInfo,String type) {
        userInfo.addExt("sdk_uid", (String) NorraViaUtils.getInstance().getSp().getSharedPreference("login_uid", ""));
        userInfo.addExt("device_id", (String) NorraViaUtils.getInstance().getSp().getSharedPreference("DeviceUuidFactory", ""));
        userInfo.addExt("bundle_id", NorraVia.instance.getPackageName());
        userInfo.addExt("env",HttpClient.getInstance().getBaseUrl());
        userInfo.addExt("channel", NorraViaUtils.getInstance().getPay_storeId());
        userInfo.addExt("event_type", type);
        return userInfo;
    }

    public void http(String url, final String type) {
        INetworkDiagnosis.HttpRequest request = new INetworkDiagnosis.HttpRequest();
        // Fetches headers only and caps the downloaded body at 1024 bytes, so the check measures
        // reachability rather than transfer.
        request.headerOnly = true;
        request.downloadBytesLimit = 1024;
        // 目标，如果为一个 URL 则会从中提取出 domain
        request.domain = url;
        request.multiplePortsDetect = false;
        UserInfo userInfo = new UserInfo();
        // Replaces the process-wide user info before submitting, so the request is tagged with
        // this call's type.
        SLSAndroid.setUserInfo(setUserInfoExt(userInfo,type));

        NetworkDiagnosis.getInstance().http(request);
    }

    public void ping(String url, String type) {
        INetworkDiagnosis.PingRequest request = new INetworkDiagnosis.PingRequest();
        // 目标，如果为一个 URL 则会从中提取出 domain
        try {
            URL urlTemp =new URL(url);
            url = urlTemp.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        request.domain = url;
        request.multiplePortsDetect = false;
        UserInfo userInfo = new UserInfo();
        SLSAndroid.setUserInfo(setUserInfoExt(userInfo,type));

        NetworkDiagnosis.getInstance().ping(request);
    }

    public void tcpping(String url, String type) {
        INetworkDiagnosis.TcpPingRequest request = new INetworkDiagnosis.TcpPingRequest();
        // 目标，如果为一个 URL 则会从中提取出 domain
        int port = -1;
        // Only strings containing "http" are parsed. Any other string is sent as the domain with
        // port -1, which is also the port whenever parsing fails.
        if (!TextUtils.isEmpty(url) && url.contains("http")) {
            try {
                URL urlTemp =new URL(url);
                url = urlTemp.getHost();
                port=urlTemp.getPort();
                if (port == -1) {
                    // 如果端口号为 -1，则设置默认的 HTTP 或 HTTPS 端口号
                    if ("https".equalsIgnoreCase(urlTemp.getProtocol())) {
                        port = 443;
                    } else {
                        port = 80;
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        request.domain = url;
        request.port=port;
        request.multiplePortsDetect = false;
        UserInfo userInfo = new UserInfo();
        SLSAndroid.setUserInfo(setUserInfoExt(userInfo,type));

        NetworkDiagnosis.getInstance().tcpPing(request);
    }

    public void mtr(String url, String type) {
        INetworkDiagnosis.MtrRequest request = new INetworkDiagnosis.MtrRequest();
        // 目标，如果为一个 URL 则会从中提取出 domain
        try {
            // Same host extraction as ping: a malformed or scheme-less string falls through as the
            // raw domain.
            URL urlTemp =new URL(url);
            url = urlTemp.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        request.domain = url;
        request.multiplePortsDetect = false;
        UserInfo userInfo = new UserInfo();
        SLSAndroid.setUserInfo(setUserInfoExt(userInfo,type));

        NetworkDiagnosis.getInstance().mtr(request);
    }

    public void dns(String url, String type) {
        INetworkDiagnosis.DnsRequest request = new INetworkDiagnosis.DnsRequest();
        // 目标，如果为一个 URL 则会从中提取出 domain
        try {
            // Same host extraction as ping; the DNS lookup is then made on the bare host.
            URL urlTemp =new URL(url);
            url = urlTemp.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        request.domain = url;
        request.multiplePortsDetect = false;
        UserInfo userInfo = new UserInfo();
        SLSAndroid.setUserInfo(setUserInfoExt(userInfo,type));

        NetworkDiagnosis.getInstance().dns(request);
    }

    /**
     * Milliseconds since the epoch as a decimal string, so two calls within the same millisecond
     * return the same value.
     */
    public String getTraceId(){
        return String.valueOf(new Date().getTime());
    }

    /**
     * Prefers the remote detection address's AUTO.HTTP list and falls back to the local asset
     * config. Any exception from a null link in either chain is printed and swallowed. The result
     * is never null: a missing list becomes an empty ArrayList, so callers can iterate without
     * checks.
     */
    public ArrayList<String> getHttpURL(InitParams.SettingsBean.DETECTIONADDRESS detectionaddress) {
        ArrayList<String> urls = null;
        try {
            if (detectionaddress != null) {
                urls = detectionaddress.getAUTO().getHTTP();
            } else {
                urls = SdkConfig.getCurrentAssetConfig().getAli().getInternet_Detection().getAuto_Url().getHTTP();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (urls == null) {
            urls = new ArrayList<>();
        }
        return urls;
    }

    public ArrayList<String> getPingURL(InitParams.SettingsBean.DETECTIONADDRESS detectionaddress) {
        ArrayList<String> urls = null;
        try {
            if (detectionaddress != null) {
                urls = detectionaddress.getAUTO().getPING();
            } else {
                urls = SdkConfig.getCurrentAssetConfig().getAli().getInternet_Detection().getAuto_Url().getPING();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (urls == null) {
            urls = new ArrayList<>();
        }
        return urls;
    }

    /**
     * The remote list comes from getTCP, while the local fallback reads getTCPPING. Otherwise this
     * follows the same null-to-empty rules as getHttpURL.
     */
    public ArrayList<String> getTcpPingURL(InitParams.SettingsBean.DETECTIONADDRESS detectionaddress) {
        ArrayList<String> urls = null;
        try {
            if (detectionaddress != null) {
                urls = detectionaddress.getAUTO().getTCP();
            } else {
                urls = SdkConfig.getCurrentAssetConfig().getAli().getInternet_Detection().getAuto_Url().getTCPPING();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (urls == null) {
            urls = new ArrayList<>();
        }
        return urls;
    }

    /**
     * Same fallback and empty-list rules as getHttpURL, applied to the MTR lists.
     */
    public ArrayList<String> getMTRURL(InitParams.SettingsBean.DETECTIONADDRESS detectionaddress) {
        ArrayList<String> urls = null;
        try {
            if (detectionaddress != null) {
                urls = detectionaddress.getAUTO().getMTR();
            } else {
                urls = SdkConfig.getCurrentAssetConfig().getAli().getInternet_Detection().getAuto_Url().getMTR();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (urls == null) {
            urls = new ArrayList<>();
        }
        return urls;
    }

    /**
     * Same fallback and empty-list rules as getHttpURL, applied to the DNS lists.
     */
    public ArrayList<String> getDNSURL(InitParams.SettingsBean.DETECTIONADDRESS detectionaddress) {
        ArrayList<String> urls = null;
        try {
            if (detectionaddress != null) {
                urls = detectionaddress.getAUTO().getDNS();
            } else {
                urls = SdkConfig.getCurrentAssetConfig().getAli().getInternet_Detection().getAuto_Url().getDNS();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (urls == null) {
            urls = new ArrayList<>();
        }
        return urls;
    }

    /**
     * Each call creates a new cached thread pool and submits one task. Within that task the probes
     * are submitted sequentially in the order HTTP, ping, TCP ping, DNS, MTR, and every request
     * carries the given type.
     */
    public void autoCheck(final String type) {
        ExecutorService threadPool = Executors.newCachedThreadPool();
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The detection address is read once, so all five lists come from the same
                // settings snapshot; null selects the asset-config fallback in each getter.
                InitParams.SettingsBean.DETECTIONADDRESS detectionaddress = NorraViaUtils.getInstance().getDetectionAddress();
                for (String item : getHttpURL(detectionaddress)) {
                    http(item, type);
                }
                for (String item : getPingURL(detectionaddress)) {
                    ping(item, type);
                }
                for (String item : getTcpPingURL(detectionaddress)) {
                    tcpping(item, type);
                }
                for (String item : getDNSURL(detectionaddress)) {
                    dns(item, type);
                }
                for (String item : getMTRURL(detectionaddress)) {
                    mtr(item, type);
                }
            }
        });
    }

    /**
     * Declares a single callback method that receives an average value as a Double.
     */
    public interface PingCallback {
        void onSuccess(Double avg);
    }
}
