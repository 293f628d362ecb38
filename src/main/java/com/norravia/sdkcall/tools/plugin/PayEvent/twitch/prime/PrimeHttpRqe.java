package com.norravia.sdkcall.tools.plugin.PayEvent.twitch.prime;

import android.text.TextUtils;
import android.util.Log;

import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.GsonUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.norravia.sdkcall.volley.SdkClient;
import com.norravia.sdkcall.volley.SdkException;
import com.norravia.sdkcall.volley.SdkHttpCallback;

import java.util.HashMap;
import java.util.Map;

public class PrimeHttpRqe {
    private static PrimeHttpRqe instance;
    private Map<String, Object> params;
    private PrimeService primeService;


    public static PrimeHttpRqe getInstance() {

        if (instance == null)
            instance = new PrimeHttpRqe();

        return instance;
    }

    private void syso(String... lines) {
        for (String line : lines) {
            Log.i("OkHttpClientRequest", line + "\n");
        }
    }

    public void initService() {
    }

    public void getGameIdJson(String utcTime) {
    }


    /**
     * Only strJson[0] is read, as the bearer token. Calling with no arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    public void checkPrimeFaceID(String... strJson) {
        // params is a field that the callback reads when it runs. A later call replaces it before
        // an earlier response is logged.
        params = new HashMap<>();
        Map header = new HashMap<>();
        header.put("authorization", "bearer " + strJson[0]);

        // The system property prime.api.url, when set, names the Prime service's base URL instead.
        String urlPath = System.getProperty("prime.api.url", "https://prime.amazon.com/") + "benefits/authenticated-customer/facets?facetIDs=fc33fab2-7de5-11ea-bc55-0242ac130003&deviceType=amzn1.application-oa2-client.YOUR_CLIENT_ID&m=ATVPDKIKX0DER";

        SdkClient.getInstance().get(urlPath, params, header, new SdkHttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.printSuccess(urlPath, GsonUtils.gsonToString(header), GsonUtils.gsonToString(params), result);
                // An empty body skips parsing. The facet id check does not change any state.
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


    public void notfiy_prime(String primeToken, String offerId) {
    }


}
