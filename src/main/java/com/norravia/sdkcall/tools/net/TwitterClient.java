/*
 * Sends a user/reborn request with the login uid and token saved in shared preferences, then
 * reports the outcome to ToUnityResult. The server result becomes an R_CODE in the reborn result
 * map, and unmapped results are also reported through HttpClient.client_info_submit.
 */
package com.norravia.sdkcall.tools.net;

import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.entity.DeviceCrateEntity;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.GsonUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.norravia.sdkcall.volley.SdkClient;
import com.norravia.sdkcall.volley.SdkException;
import com.norravia.sdkcall.volley.SdkHttpCallback;

import java.util.HashMap;
import java.util.Map;

public class TwitterClient {
    private static TwitterClient instance;
    private String baseUrl;
    private Map<String, Object> params;

    /**
     * The constructor is public, so instances besides the one held by getInstance can be made;
     * each copies HttpClient's base URL when constructed.
     */
    public TwitterClient() {
        baseUrl = HttpClient.getInstance().getBaseUrl();
    }

    public static TwitterClient getInstance() {
        if (instance == null) {
            instance = new TwitterClient();
        }
        return instance;
    }

    public void reborn() {
        // When a preference is absent, the empty-string default is sent as the token or uid.
        String token = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("login_token", "");
        String uid = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("login_uid", "");
        final Map<String, Object> map = ToUnityResult.getInstance().rebornResult();
        params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        String saveUrl = baseUrl + "user/reborn";
        SdkClient.getInstance().post(saveUrl, params, new SdkHttpCallback<DeviceCrateEntity>() {

            @Override
            public void onSuccess(DeviceCrateEntity deviceCrateEntity) {
                // A null body returns without calling setCallbackInfo, so the game gets no reborn
                // result in that case.
                if (deviceCrateEntity == null) {
                    return;
                }
                LogUtil.printSuccess(saveUrl, GsonUtils.gsonToString(params), deviceCrateEntity.toString());
                // Server results 0 to 3 map to R_CODE 0, 100110, 100231 and 100232. Any other
                // result gives -1 and is reported. Only R_CODE is set, with no R_MSG.
                if (deviceCrateEntity.getResult() == 0) {
                    map.put("R_CODE", 0);
                } else if (deviceCrateEntity.getResult() == 1) {
                    map.put("R_CODE", 100110);
                } else if (deviceCrateEntity.getResult() == 2) {
                    map.put("R_CODE", 100231);
                } else if (deviceCrateEntity.getResult() == 3) {
                    map.put("R_CODE", 100232);
                } else {
                    map.put("R_CODE", -1);
                    HttpClient.getInstance().client_info_submit(true, "user/reborn error code:" + deviceCrateEntity.getResult());
                }

                ToUnityResult.getInstance().setCallbackInfo(map);

            }

            @Override
            public void onFailed(SdkException e) {
                LogUtil.e(e.toString());
                // A network failure gives 100404 and is still delivered to setCallbackInfo.
                map.put("R_CODE", 100404);
                ToUnityResult.getInstance().setCallbackInfo(map);
            }
        });
    }


}
