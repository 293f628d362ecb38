/*
 * Sends requests to Prime benefit endpoints through SdkClient and, for the offer and fulfillment
 * calls, reports the outcome to Unity. getGameIdJson and notfiy_prime are asynchronous, and both
 * of their callbacks end in primeResult. primeResult adds an R_CODE of 0 on success or 100404 on
 * failure to the map from amazonResult, plus any offer ids, and hands it to ToUnityResult.
 * checkPrimeFaceID sends a bearer-token facet request and parses the reply without reporting
 * anything to Unity.
 */
package com.norravia.sdkcall.tools.plugin.PayEvent.twitch.prime;

import android.text.TextUtils;
import android.util.Log;

import com.norravia.sdkcall.App;
import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.GsonUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.norravia.sdkcall.volley.SdkClient;
import com.norravia.sdkcall.volley.SdkException;
import com.norravia.sdkcall.volley.SdkHttpCallback;

import java.util.HashMap;
import java.util.Map;

public class PrimeHttpRqe {
    /**
     * Created lazily without locking, so two threads racing on the first getInstance call could
     * each build an instance.
     */
    private static PrimeHttpRqe instance;
    /**
     * Replaced on each checkPrimeFaceID call and read again inside its callback, so a second call
     * made before the first reply changes what the first reply logs.
     */
    private Map<String, Object> params;
    private PrimeService primeService;


    public static PrimeHttpRqe getInstance() {

        if (instance == null)
            instance = new PrimeHttpRqe();

        return instance;
    }

    /**
     * Writes each argument as its own info-level entry, with a trailing newline, under a fixed
     * tag.
     */
    private void syso(String... lines) {
        for (String line : lines) {
            Log.i("OkHttpClientRequest", line + "\n");
        }
    }

    /**
     * The requests go through SdkClient, which starts its own loader: there is nothing to prepare.
     */
    public void initService() {
    }

    /**
     * Asks the Prime service for this game's offers valid at utcTime; Unity gets their ids in
     * OnAmazonPrimNotify, or 100404 when the request fails.
     */
    public void getGameIdJson(String utcTime) {
        final Map<String, Object> query = new HashMap<>();
        // The app's package name serves as the game id sent to the service.
        query.put("gameId", App.getContext().getPackageName());
        query.put("time", utcTime);

        String urlPath = "https://prime.amazon.com/benefits/game-offers";

        SdkClient.getInstance().get(urlPath, query, new SdkHttpCallback<Map<String, String[]>>() {
            @Override
            public void onSuccess(Map<String, String[]> result) {
                LogUtil.printSuccess(urlPath, GsonUtils.gsonToString(query), GsonUtils.gsonToString(result));
                // Example: a reply mapping offer_ids to ["a","b"] gives code 0 with both ids,
                // while a null reply or a missing key gives 100404 with no ids.
                String[] offerIds = result == null ? null : result.get("offer_ids");
                primeResult(offerIds == null ? 100404 : 0, offerIds);
            }

            @Override
            public void onFailed(SdkException e) {
                LogUtil.e(e.toString());
                primeResult(100404, null);
            }
        });
    }

    /**
     * OnAmazonPrimNotify with the code, and the offer ids when there are any.
     */
    private void primeResult(int code, String[] offerIds) {
        Map<String, Object> result = ToUnityResult.getInstance().amazonResult();
        result.put("R_CODE", code);
        // The key is left out when there are no ids, so failure results carry only R_CODE.
        if (offerIds != null) {
            result.put("offer_ids", offerIds);
        }
        ToUnityResult.getInstance().setCallbackInfo(result);
    }


    /**
     * strJson[0] is taken as the bearer token, so calling with no arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    public void checkPrimeFaceID(String... strJson) {
        params = new HashMap<>();
        Map header = new HashMap<>();
        header.put("authorization", "bearer " + strJson[0]);

        String urlPath = "https://prime.amazon.com/benefits/authenticated-customer/facets?facetIDs=fc33fab2-7de5-11ea-bc55-0242ac130003&deviceType=amzn1.application-oa2-client.YOUR_CLIENT_ID&m=ATVPDKIKX0DER";

        SdkClient.getInstance().get(urlPath, params, header, new SdkHttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.printSuccess(urlPath, GsonUtils.gsonToString(header), GsonUtils.gsonToString(params), result);
                // An empty reply skips parsing, and a non-empty one is parsed into FacetIdBean
                // with the shared Gson instance.
                if (!TextUtils.isEmpty(result)) {
                    FacetIdBean facetIdBean = NorraViaUtils.getInstance().getGs().fromJson(result, FacetIdBean.class);
                    for (FacetIdBean.FacetsBean facetsBean : facetIdBean.getFacets()) {
                        facetsBean.getId().equalsIgnoreCase("amzn1.facet.386");
                    }
                }
            }

            @Override
            public void onFailed(SdkException e) {
                LogUtil.e(e.toString());
            }
        });
    }


    /**
     * Tells the Prime service, as the token's user, that offerId was fulfilled; Unity gets that
     * offer id in OnAmazonPrimNotify, or 100404 when the request fails or is refused.
     */
    public void notfiy_prime(String primeToken, String offerId) {
        final Map<String, Object> header = new HashMap<>();
        header.put("authorization", "bearer " + primeToken);
        final Map<String, Object> body = new HashMap<>();
        body.put("offerId", offerId);

        String urlPath = "https://prime.amazon.com/benefits/authenticated-customer/fulfillments";

        SdkClient.getInstance().postJson(urlPath, body, header, new SdkHttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.printSuccess(urlPath, GsonUtils.gsonToString(header), GsonUtils.gsonToString(body), result);
                // Any successful reply, whatever its body, is reported as code 0 carrying the
                // offer id that was sent.
                primeResult(0, new String[]{offerId});
            }

            @Override
            public void onFailed(SdkException e) {
                LogUtil.e(e.toString());
                primeResult(100404, null);
            }
        });
    }


}
