/*
 * Sends small configuration and tracking requests through the SdkClient singleton. For the
 * agreement lookups, it turns each answer into a result map handed to
 * ToUnityResult.setCallbackInfo. getCode loads server error-code messages into AiriErrorUtils,
 * either replacing or extending its table. getArgement and shopAgreement serialise a list of
 * agreement strings into a JSON-array string under an R_CODE/R_MSG result. GoogleServerToServer
 * sends an app event to an external conversion endpoint and only logs the reply. All methods are
 * static and share the params field, which each call replaces before sending.
 */
package com.norravia.sdkcall.tools.net;

import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.entity.AgreementEntity;
import com.norravia.sdkcall.tools.entity.CodeEntity;
import com.norravia.sdkcall.tools.entity.GoogleServerEntity;
import com.norravia.sdkcall.tools.entity.ShopAgreementEntity;
import com.norravia.sdkcall.tools.utils.AiriErrorUtils;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.GsonUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.norravia.sdkcall.volley.SdkClient;
import com.norravia.sdkcall.volley.SdkException;
import com.norravia.sdkcall.volley.SdkHttpCallback;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookClient {

    /**
     * Request parameters of the latest call. The success callbacks read this field again when they
     * log the request, so they log whatever map it holds at that moment.
     */
    static Map<String, Object> params;
    /**
     * Evaluated once when the class is initialised, so a later change to the HttpClient base URL
     * is not picked up by these requests.
     */
    static String baseUrl = HttpClient.getInstance().getBaseUrl();

    /**
     * codeType "1" asks for the full code table and replaces the stored one. Any other value
     * merges the returned codes into the existing table.
     */
    public static void getCode(final String codeStr, final String codeType) {
        params = new HashMap<>();
        params.put("codestr", codeStr);
        params.put("all", codeType);
        String url = baseUrl + "app/getCode";
        SdkClient.getInstance().post(url, params, new SdkHttpCallback<CodeEntity>() {
            @Override
            public void onFailed(SdkException e) {
                LogUtil.e(e.toString());
            }

            @Override
            public void onSuccess(CodeEntity entity) {
                if (entity != null) {
                    LogUtil.printSuccess(url, GsonUtils.gsonToString(params), entity.toString());
                    // Only result 0 is read. Any other result just logs a message and leaves the
                    // stored table as it is, and a null entity or an empty data list changes
                    // nothing either.
                    if (entity.getResult() == 0) {
                        List<CodeEntity.DataBean> list = entity.getData();
                        Map<Integer, String> errorInfo = new HashMap<>();
                        if (list != null && list.size() > 0) {
                            // The try wraps the whole loop, so the first non-numeric codestr stops
                            // it. For codes "100404", "x1", "100111" only 100404 is kept, and that
                            // partial map is still applied below.
                            try {
                                for (CodeEntity.DataBean bean : list) {
                                    errorInfo.put(Integer.parseInt(bean.getCodestr()), bean.getCodemessage());
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            if (codeType.equals("1")) {
                                // all type
                                AiriErrorUtils.getInstance().setErrorInfo(errorInfo);
                            } else {
                                AiriErrorUtils.getInstance().addErrorInfo(errorInfo);
                            }
                        }
                    } else {
                        LogUtil.e("错误码配置为空，错误码还没有配置.");
                    }
                }
            }
        });
    }

    /**
     * 获取最新协议
     */
    public static void getArgement() {
        // The GET goes out with an empty parameter map. The result map starts with only METHOD,
        // and each path below adds R_CODE, R_MSG and Agreements before handing it over.
        params = new HashMap<>();
        Map<String, Object> map = new HashMap<>();
        map.put("METHOD", "OnGetAgreementNotify");
        SdkClient.getInstance().get(NorraViaUtils.getInstance().getAgreementUrl(), params,
                new SdkHttpCallback<AgreementEntity>() {
                    @Override
                    public void onFailed(SdkException e) {
                        LogUtil.e(e.toString());
                        map.put("R_CODE", 100404);
                        // On a network failure the message embeds the exception's stack trace as
                        // text, and Agreements is set to an empty string rather than left out.
                        map.put("R_MSG", "Net request error.Error info:" + Arrays.toString(e.getStackTrace()));
                        map.put("Agreements", "");
                        ToUnityResult.getInstance().setCallbackInfo(map);
                    }

                    @Override
                    public void onSuccess(AgreementEntity entity) {
                        // An answer without a data list (a server-side error) is reported as a failure.
                        if (entity != null && entity.getData() != null) {
                            LogUtil.printSuccess(NorraViaUtils.getInstance().getAgreementUrl(), GsonUtils.gsonToString(params), entity.toString());
                            Gson gson = new Gson();
                            // Agreements holds the list as JSON text, not as a list: data a and b
                            // becomes the single string ["a","b"].
                            JsonArray jsonArray =
                                    gson.toJsonTree(entity.getData(), new TypeToken<List<String>>() {
                                    }.getType()).getAsJsonArray();
                            LogUtil.e(jsonArray.toString());
                            map.put("R_CODE", 0);
                            map.put("R_MSG", "Get least agreement success.");
                            map.put("Agreements", jsonArray.toString());
                        } else {
                            map.put("R_CODE", 100404);
                            map.put("R_MSG", "Net request error.");
                            map.put("Agreements", "");
                        }
                        ToUnityResult.getInstance().setCallbackInfo(map);
                    }
                });
    }

    /**
     * 获取商店协议
     */
    public static void shopAgreement(String key) {
        LogUtil.e("KEY:" + key);
        // The map starts from ToUnityResult's shop template. Key SHOP_AGREEMENT_3 swaps in the
        // under-age template built with 0 and an empty string, and isUnderAge later decides
        // whether isSHOW is set.
        Map<String, Object> map = ToUnityResult.getInstance().shopAgreementResult();
        final boolean isUnderAge = key.equals("SHOP_AGREEMENT_3");
        if (isUnderAge) {
            map = ToUnityResult.getInstance().shopUnderAgeAgreement(0, "");
        }
        params = new HashMap<>();
        params.put("q", key);
        String url = baseUrl + "other/agreement";
        // Copied into a final local because the anonymous callback can only capture effectively
        // final variables, and map may be reassigned above.
        final Map<String, Object> finalMap = map;
        SdkClient.getInstance().post(url, params, new SdkHttpCallback<ShopAgreementEntity>() {
            @Override
            public void onFailed(SdkException e) {
                LogUtil.e(e.toString());
                // Only R_CODE is changed on failure, so R_MSG keeps the template's value.
                finalMap.put("R_CODE", 100404);
                ToUnityResult.getInstance().setCallbackInfo(finalMap);
            }

            @Override
            public void onSuccess(ShopAgreementEntity entity) {
                if (entity != null) {
                    LogUtil.printSuccess(url, GsonUtils.gsonToString(params), entity.toString());
                    List<String> list = entity.getData();
                    // A missing or empty list still reports R_CODE 0, with a different R_MSG and
                    // no SHOP_AGREEMENT written. isSHOW is set to 1 only when an under-age request
                    // gets a non-empty list.
                    if (list != null && !list.isEmpty() && list.size() > 0) {
                        finalMap.put("R_CODE", 0);
                        Gson gson = new Gson();
                        JsonArray jsonArray =
                                gson.toJsonTree(list, new TypeToken<List<String>>() {
                                }.getType()).getAsJsonArray();
                        finalMap.put("SHOP_AGREEMENT", jsonArray.toString());
                        finalMap.put("R_MSG", "SUCCESS");
                        if (isUnderAge) {
                            finalMap.put("isSHOW", 1);
                        }
                    } else {
                        finalMap.put("R_CODE", 0);
                        finalMap.put("R_MSG", "argrement is empty.");
                    }
                } else {
                    finalMap.put("R_CODE", 100404);
                }
                ToUnityResult.getInstance().setCallbackInfo(finalMap);
            }
        });
    }

    /**
     * The caller's values are passed through as given, with gps_adid sent under the link_id key.
     * rdid, app and OS versions and the timestamp come from NorraViaUtils.
     */
    public static void GoogleServerToServer(String dev_token, String gps_adid,
                                            String app_event_name, String value, String currency_code) {
        params = new HashMap<>();
        params.put("dev_token", dev_token);
        params.put("link_id", gps_adid);
        params.put("app_event_name", app_event_name);
        params.put("rdid", NorraViaUtils.getInstance().getGsID());
        params.put("app_version", NorraViaUtils.getInstance().getAppVersion());
        params.put("os_version", NorraViaUtils.getInstance().getOsVersion());
        params.put("timestamp", NorraViaUtils.getInstance().getTimesTamp());
        params.put("value", value);
        params.put("currency_code", currency_code);
        // The fixed query string in the URL sets the event type, id type and lat flag, while the
        // varying values travel in params.
        String url = "https://www.googleadservices.com/pagead/conversion/app/1.0?&app_event_type=custom&id_type=advertisingid&lat=0&sdk_version=1.9.5r6";
        SdkClient.getInstance().get(url, params, new SdkHttpCallback<GoogleServerEntity>() {
            @Override
            public void onFailed(SdkException e) {
                LogUtil.e(e.toString());
            }

            @Override
            public void onSuccess(GoogleServerEntity entity) {
                // Nothing is reported to Unity here: both success and failure are only logged.
                if (entity != null) {
                    LogUtil.printSuccess(url, GsonUtils.gsonToString(params), entity.toString());
                    LogUtil.e(entity.toString());
                } else {
                    LogUtil.e("GoogleServerToServer == null");
                }
            }
        });
    }
}
