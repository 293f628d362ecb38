/*
 * Unlinks a social account from the signed-in SDK account. Each public method builds its request
 * from the SDK access token and the platform credentials, plus a force_unlink_pgs flag sent as 1
 * or 0. It then hands the request to unlink together with a Runnable that calls the same method
 * again with the flag forced to true. unlink posts through SdkClient, turns the server result into
 * an R_CODE, updates LoginCache and the shared device name on success, and always finishes by
 * sending one result map to ToUnityResult. HttpClient must already have its base URL when this
 * singleton is first created.
 */
package com.norravia.sdkcall.tools.net;

import com.norravia.sdkcall.NorraViaConnect;
import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.entity.DeviceCrateEntity;
import com.norravia.sdkcall.tools.entity.LoginCache;
import com.norravia.sdkcall.tools.entity.Platform;
import com.norravia.sdkcall.tools.utils.GsonUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.SPUtils;
import com.norravia.sdkcall.volley.SdkClient;
import com.norravia.sdkcall.volley.SdkException;
import com.norravia.sdkcall.volley.SdkHttpCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends account-unlink requests (user/<platform>_unlink) and reports each result to Unity as
 * OnUnLinkNotify, the way AmazonClient.amazonUnlink does: 0 success with SOCAIL_NAME, 1 100200,
 * 2 100190, 3 100213, 4 100214 (Play Games is the only other link; the unlink is retried once with
 * force_unlink_pgs when the game calls SDKConfirmUnLinkGooglePlayGame), 1000 100140, others -1.
 */
public class UnlinkHttpClient {

    private static UnlinkHttpClient mInstance;

    private String baseUrl;

    public static UnlinkHttpClient getInstance() {
        if (mInstance == null) {
            mInstance = new UnlinkHttpClient();
        }
        return mInstance;
    }

    /**
     * Like LinkHttpClient, the base URL is read once, when the singleton is created.
     */
    private UnlinkHttpClient() {
        // Copies HttpClient's base URL at construction time. A base URL that HttpClient gets later
        // never reaches this client.
        this.baseUrl = HttpClient.getInstance().getBaseUrl();
    }

    //解绑雅星账号
    public void service_yostar_unlink(final String yostar_uid, final String yostar_token, final String yostar_account, boolean force_unlink_pgs) {
        Map<String, Object> params = new HashMap<>();
        params.put("accessToken", NorraViaUtils.getInstance().getAccessToken());
        params.put("yostar_uid", yostar_uid);
        params.put("yostar_token", yostar_token);
        params.put("yostar_username", yostar_account);
        params.put("force_unlink_pgs", force_unlink_pgs ? 1 : 0);
        // yostar_account is both the value sent as yostar_username and the name returned as
        // SOCAIL_NAME. The Runnable repeats this exact request with force_unlink_pgs set to true.
        unlink("user/yostar_unlink", params, Platform.YOSTAR.getIndex(), yostar_account, "SHARED_DEVICE_YOSTAR_NAME", new Runnable() {
            @Override
            public void run() {
                service_yostar_unlink(yostar_uid, yostar_token, yostar_account, true);
            }
        });
    }

    //解绑推特
    public void service_twiiter_unlink(final String twitter_id, final String twitter_username, final String twitter_authToken, final String twitter_authSecret, boolean force_unlink_pgs) {
        Map<String, Object> params = new HashMap<>();
        params.put("accessToken", NorraViaUtils.getInstance().getAccessToken());
        params.put("twitter_id", twitter_id);
        params.put("twitter_username", twitter_username);
        params.put("twitter_authToken", twitter_authToken);
        params.put("twitter_authSecret", twitter_authSecret);
        params.put("force_unlink_pgs", force_unlink_pgs ? 1 : 0);
        unlink("user/twitter_unlink", params, Platform.TWITTER.getIndex(), twitter_username, "SHARED_DEVICE_TWITTER_NAME", new Runnable() {
            @Override
            public void run() {
                service_twiiter_unlink(twitter_id, twitter_username, twitter_authToken, twitter_authSecret, true);
            }
        });
    }

    //解绑facebook
    public void service_facebook_unlink(final String facebook_uid, final String facebook_token, final String facebook_username, boolean force_unlink_pgs) {
        Map<String, Object> params = new HashMap<>();
        params.put("accessToken", NorraViaUtils.getInstance().getAccessToken());
        params.put("facebook_uid", facebook_uid);
        params.put("facebook_token", facebook_token);
        // facebook_username is not sent to the server; it is used only as the SOCAIL_NAME in the
        // answer to Unity.
        params.put("force_unlink_pgs", force_unlink_pgs ? 1 : 0);
        unlink("user/facebook_unlink", params, Platform.FACEBOOK.getIndex(), facebook_username, "SHARED_DEVICE_FACEBOOK_NAME", new Runnable() {
            @Override
            public void run() {
                service_facebook_unlink(facebook_uid, facebook_token, facebook_username, true);
            }
        });
    }

    //解绑谷歌 args: id, username, idToken
    public void google_unlink(boolean force_unlink_pgs, final String... args) {
        // args must hold at least three entries in the order id, username, idToken. With fewer
        // entries this line throws ArrayIndexOutOfBoundsException before any request is sent.
        Map<String, Object> params = new HashMap<>();
        params.put("google_id", args[0]);
        params.put("google_username", args[1]);
        params.put("google_idToken", args[2]);
        params.put("accessToken", NorraViaUtils.getInstance().getAccessToken());
        params.put("force_unlink_pgs", force_unlink_pgs ? 1 : 0);
        // args[1], the Google username, becomes SOCAIL_NAME. The retry reuses the same args array.
        unlink("user/googleplay_unlink", params, Platform.GOOGLE.getIndex(), args[1], "SHARED_GOOGLE_FACEBOOK_NAME", new Runnable() {
            @Override
            public void run() {
                google_unlink(true, args);
            }
        });
    }

    /**
     * 解绑PGS账号. The Play Games account is the one signed in at init (SPUtils pgs_token). It has no
     * LoginCache field, so the cached login platform is left as it is.
     */
    public void service_pgs_unlink() {
        Map<String, Object> params = new HashMap<>();
        params.put("accessToken", NorraViaUtils.getInstance().getAccessToken());
        params.put("pgs_local_token", SPUtils.getInstance().getString("pgs_token", ""));
        // The shared-name key and the retry are both null here. On success, LoginCache and the
        // shared names stay untouched. A result of 4 has no retry, so it lands in the final
        // branch: R_CODE -1, plus a client_info_submit report.
        unlink("user/pgs_unlink", params, Platform.GOOGLEPLAY.getIndex(), SPUtils.getInstance().getString("pgs_display_name", ""), null, null);
    }

    /**
     * Posts one unlink and sends its OnUnLinkNotify. On success the platform leaves LoginCache and,
     * for a device-account login, the shared device name of that platform is cleared.
     */
    private void unlink(final String path, final Map<String, Object> params, final int platform, final String name,
                        final String sharedNameKey, final Runnable forceRetry) {
        // Each request gets its own result map. The callbacks capture it, and every path through
        // them ends with exactly one setCallbackInfo.
        final Map<String, Object> map = ToUnityResult.getInstance().unlinkResult();
        // The path is appended unchanged, for example baseUrl followed by "user/pgs_unlink".
        final String url = baseUrl + path;
        SdkClient.getInstance().post(url, params, new SdkHttpCallback<DeviceCrateEntity>() {
            @Override
            public void onSuccess(DeviceCrateEntity entity) {
                // A missing answer body is reported with the same 100404 as a network failure, and
                // no success log is written.
                if (entity == null) {
                    map.put("R_CODE", 100404);
                } else {
                    LogUtil.printSuccess(url, GsonUtils.gsonToString(params), entity.toString());
                    if (entity.getResult() == 0) {
                        map.put("R_CODE", 0);
                        map.put("SOCAIL_NAME", name);
                        // sharedNameKey is null only for the Play Games unlink, which skips the
                        // cache and shared-name updates.
                        if (sharedNameKey != null) {
                            // Reads the current login platform before LoginCache is changed. Only
                            // a login made with the device account clears the platform's shared
                            // name.
                            boolean deviceLogin = NorraViaUtils.getInstance().getLoginPlatfrom() == Platform.DEVICE.getIndex();
                            // getCache can return null when no login is cached. In that case only
                            // the shared-name step runs.
                            LoginCache cache = new LoginCache().getCache();
                            if (cache != null) {
                                cache.unlink(platform);
                            }
                            if (deviceLogin) {
                                // The shared name is overwritten with an empty string, not
                                // removed.
                                NorraViaUtils.getInstance().getSp().put(sharedNameKey, "");
                            }
                        }
                    } else if (entity.getResult() == 1) {
                        map.put("R_CODE", 100200);
                    } else if (entity.getResult() == 2) {
                        map.put("R_CODE", 100190);
                    } else if (entity.getResult() == 3) {
                        map.put("R_CODE", 100213);
                    } else if (entity.getResult() == 4 && forceRetry != null) {
                        // Only Play Games would stay linked: the game may confirm a forced unlink,
                        // which retries this request once with force_unlink_pgs set.
                        final boolean[] isFirst = {true};
                        // A one-element array is used because the anonymous listener can only
                        // capture effectively final locals. It lets the listener change the flag,
                        // so forceRetry runs at most once even if the game confirms more than
                        // once.
                        NorraViaUtils.getInstance().setSDKForceUnlinkGooglePlayGames(new NorraViaConnect.SDKForceUnlinkGooglePlayGames() {
                            @Override
                            public void onUnlink() {
                                if (!isFirst[0]) {
                                    return;
                                }
                                isFirst[0] = false;
                                forceRetry.run();
                            }
                        });
                        map.put("R_CODE", 100214);
                    } else if (entity.getResult() == 1000) {
                        map.put("R_CODE", 100140);
                    } else {
                        // Any other result, for example 7, gives R_CODE -1 and sends
                        // "user/yostar_unlink error code:7" through client_info_submit.
                        map.put("R_CODE", -1);
                        HttpClient.getInstance().client_info_submit(true, path + " error code:" + entity.getResult());
                    }
                }
                ToUnityResult.getInstance().setCallbackInfo(map);
            }

            @Override
            public void onFailed(SdkException exception) {
                // Network or HTTP failures are logged and reported to Unity as 100404. No cache or
                // shared-name change is made.
                LogUtil.e(exception.toString());
                map.put("R_CODE", 100404);
                ToUnityResult.getInstance().setCallbackInfo(map);
            }
        });
    }
}
