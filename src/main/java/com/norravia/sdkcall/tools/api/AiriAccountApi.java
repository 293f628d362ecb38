/*
 * Singleton that sets up SDK networking: initSDK normalizes the base URL, installs a Volley-backed
 * loader in SdkClient, then passes the URL, store id and debug flag to HttpClient.
 */
package com.norravia.sdkcall.tools.api;

import android.app.Activity;

import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.tools.net.HttpClient;
import com.norravia.sdkcall.volley.SdkClient;
import com.norravia.sdkcall.volley.VolleyHttpLoader;

public class AiriAccountApi {

	private static final AiriAccountApi ourInstance = new AiriAccountApi();
	public static AiriAccountApi getInstance() {
		return ourInstance;
	}
	private AiriAccountApi() {

	}

	public void initSDK(Activity activity, String sdk_url, String pay_storeId, boolean isShowDebugLog){
		// Ensures the URL handed on ends in a slash: "x/api" becomes "x/api/", while "x/api/"
		// stays as it is.
		if(!sdk_url.endsWith("/"))
			sdk_url = sdk_url +"/";
		SdkClient.init(new VolleyHttpLoader(NorraVia.instance));
		HttpClient.getInstance().initSDK(sdk_url);
		HttpClient.getInstance().service_init_norravia(activity, sdk_url, pay_storeId, isShowDebugLog);
	}

}
