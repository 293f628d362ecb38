/*
 * Sends account-link requests for several social platforms to the server and turns each server
 * result code into an SDK error code. The Facebook, Twitter, Yostar and Google methods fill a
 * result map from ToUnityResult, update the saved LoginCache on success and hand the map back
 * through setCallbackInfo. The two PGS methods report through a PGSBindCallBack instead. Every
 * request goes through SdkClient.post against baseUrl, and each non-null reply is logged with
 * token and secret values masked by paramsForLog. All methods overwrite the shared params field,
 * which the asynchronous callbacks read again when they log.
 */
package com.norravia.sdkcall.tools.net;

import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.entity.DeviceCrateEntity;
import com.norravia.sdkcall.tools.entity.LoginCache;
import com.norravia.sdkcall.tools.utils.AiriErrorUtils;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.GsonUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.norravia.sdkcall.volley.SdkClient;
import com.norravia.sdkcall.volley.SdkException;
import com.norravia.sdkcall.volley.SdkHttpCallback;
import com.norravia.sdkcall.tools.entity.Platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LinkHttpClient {

	/**
	 * Created on the first getInstance call; the constructor is also public, so other instances
	 * can exist beside this one.
	 */
	private static LinkHttpClient mInstance;

	/**
	 * Endpoint paths such as user/facebook_link are appended to this value directly, so the URLs
	 * are only well formed if it ends with a slash.
	 */
	private String baseUrl;
	/**
	 * Replaced by every request method. The callbacks read this field when the reply arrives, not
	 * when the request was sent. If a second request starts on the same instance before the first
	 * reply, the first reply's log shows the newer request's params.
	 */
	private Map<String, Object> params;

	public static LinkHttpClient getInstance() {
		// Check-then-create on the first call; later calls return the same object.
		if (mInstance == null) {
			mInstance = new LinkHttpClient();
		}
		return mInstance;
	}

	public LinkHttpClient(){
		// Read once here, so if HttpClient later returns a different base URL, this instance keeps
		// the old one.
		this.baseUrl = HttpClient.getInstance().getBaseUrl();
	}

	//日志中隐去令牌和密钥
	private static String paramsForLog(Map<String, Object> source) {
		// Works on a copy so the map that was sent keeps its real values. Only values are
		// replaced, never keys, so setting them while iterating is allowed.
		Map<String, Object> masked = new HashMap<String, Object>(source);
		for (Map.Entry<String, Object> entry : masked.entrySet()) {
			// Lowercasing with Locale.ROOT keeps the match independent of the device locale. For
			// example, accessToken becomes accesstoken and is masked, and twitter_authSecret and
			// pgs_local_token are masked too. Keys like facebook_uid and twitter_username are
			// logged as they are.
			String key = entry.getKey().toLowerCase(Locale.ROOT);
			if (key.contains("token") || key.contains("secret")) {
				entry.setValue("***");
			}
		}
		// The masked copy is serialized only for LogUtil.printSuccess; it is never sent.
		return GsonUtils.gsonToString(masked);
	}

	//绑定facebook
	public void service_facebook_link(String facebook_uid, String facebook_token, final String facebook_username) {
		// This map is filled in the callback and passed to setCallbackInfo exactly once for each
		// outcome: success, mapped server error, null entity or transport failure.
		final Map<String, Object> map = ToUnityResult.getInstance().linkResult();
		params = new HashMap<String, Object>();
		params.put("accessToken", NorraViaUtils.getInstance().getAccessToken());
		params.put("facebook_uid", facebook_uid);
		params.put("facebook_token", facebook_token);
		final String fbLinkUrl = baseUrl+"user/facebook_link";
		SdkClient.getInstance().post(fbLinkUrl, params, new SdkHttpCallback<DeviceCrateEntity>() {
			@Override
			public void onSuccess(DeviceCrateEntity entity) {
				// A null entity is reported like a network failure, as 100404, and nothing is
				// logged through printSuccess.
				if(entity == null){
					map.put("R_CODE",100404);
					map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100404));
					ToUnityResult.getInstance().setCallbackInfo(map);
				}else{
					LogUtil.printSuccess(fbLinkUrl, paramsForLog(params),entity.toString());
					// Server results map to SDK codes as follows: 0 is success, 1 becomes 100200,
					// 2 becomes 100190, 5 becomes 100228 and 1000 becomes 100140. Any other value
					// becomes -1.
					if (entity.getResult() == 0) {
						map.put("R_CODE",0);
						// The username goes to shared preferences only when the current login
						// platform is DEVICE; the LoginCache below is updated either way.
						if(NorraViaUtils.getInstance().getLoginPlatfrom() ==Platform.DEVICE.getIndex()) {
							NorraViaUtils.getInstance().getSp().put("SHARED_DEVICE_FACEBOOK_NAME", facebook_username);
						}
						// The cache gets the Facebook name and its platform is switched to
						// FACEBOOK. It is saved before checkGeust is called.
						LoginCache loginCache = new LoginCache().getCache();
						loginCache.login_facebook = facebook_username;
						loginCache.login_platfrom = Platform.FACEBOOK.getIndex();
						loginCache.save();
						loginCache.checkGeust();
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(0));
						map.put("SOCAIL_NAME",facebook_username);
						map.put("LOGIN_PLATFORM",Platform.FACEBOOK.getIndex());
						ToUnityResult.getInstance().setCallbackInfo(map);
					}else if (entity.getResult() == 1) {
						map.put("R_CODE",100200);
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100200));
						ToUnityResult.getInstance().setCallbackInfo(map);
					}else if (entity.getResult() == 2) {
						map.put("R_CODE",100190);
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100190));
						ToUnityResult.getInstance().setCallbackInfo(map);
					}else if (entity.getResult() == 5) {
						map.put("R_CODE",100228);
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100228));
						ToUnityResult.getInstance().setCallbackInfo(map);
					}else if (entity.getResult() == 1000) {
						map.put("R_CODE",100140);
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100140));
						ToUnityResult.getInstance().setCallbackInfo(map);
					}else {
						// Unrecognised results are also reported through client_info_submit with
						// the raw value. For example, a result of 7 sends "user/facebook_link
						// error code:7".
						map.put("R_CODE",-1);
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(-1));
						ToUnityResult.getInstance().setCallbackInfo(map);
						HttpClient.getInstance().client_info_submit(true, "user/facebook_link error code:"+ entity.getResult());
					}
				}
			}

			@Override
			public void onFailed(SdkException exception) {
				// Transport errors are only logged here, not reported through client_info_submit.
				LogUtil.e(exception.toString());
				map.put("R_CODE",100404);
				map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100404));
				ToUnityResult.getInstance().setCallbackInfo(map);
			}
		});
	}

	//绑定twitter
	public void service_twitter_link(String twitter_uid, final String twitter_username, String twitter_authToken, final String twitter_authSecret) {
		final Map<String, Object> map = ToUnityResult.getInstance().linkResult();
		params = new HashMap<String, Object>();
		params.put("accessToken", NorraViaUtils.getInstance().getAccessToken());
		// The uid argument is sent under the key twitter_id. Both auth values are masked in logs
		// because their keys contain token and secret.
		params.put("twitter_id", twitter_uid);
		params.put("twitter_username", twitter_username);
		params.put("twitter_authToken", twitter_authToken);
		params.put("twitter_authSecret", twitter_authSecret);
		final String twLinkUrl = baseUrl + "user/twitter_link";
		SdkClient.getInstance().post(twLinkUrl, params, new SdkHttpCallback<DeviceCrateEntity>() {
			@Override
			public void onSuccess(DeviceCrateEntity entity) {
				if(entity == null){
					map.put("R_CODE",100404);
					map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100404));
					ToUnityResult.getInstance().setCallbackInfo(map);
				}else{
					LogUtil.printSuccess(twLinkUrl, paramsForLog(params), entity.toString());
					if (entity.getResult() == 0) {
						// SOCAIL_NAME is put before the cache update here, while the Facebook and
						// Google links put it afterwards. Either way it is in the map before
						// setCallbackInfo.
						map.put("R_CODE",0);
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(0));
						map.put("SOCAIL_NAME",twitter_username);
						if(NorraViaUtils.getInstance().getLoginPlatfrom() ==Platform.DEVICE.getIndex()) {
							NorraViaUtils.getInstance().getSp().put("SHARED_DEVICE_TWITTER_NAME", twitter_username);
						}
						LoginCache loginCache = new LoginCache().getCache();
						loginCache.login_twitter = twitter_username;
						loginCache.login_platfrom = Platform.TWITTER.getIndex();
						loginCache.save();
						loginCache.checkGeust();
						map.put("LOGIN_PLATFORM",Platform.TWITTER.getIndex());
						ToUnityResult.getInstance().setCallbackInfo(map);
					}else if (entity.getResult() == 1) {
						map.put("R_CODE",100200);
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100200));
						ToUnityResult.getInstance().setCallbackInfo(map);
					}else if (entity.getResult() == 2) {
						map.put("R_CODE",100190);
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100190));
						ToUnityResult.getInstance().setCallbackInfo(map);
					}else if (entity.getResult() == 5) {
						map.put("R_CODE",100228);
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100228));
						ToUnityResult.getInstance().setCallbackInfo(map);
					}else if (entity.getResult() == 24){
						map.put("R_CODE",100215);
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100215));
						ToUnityResult.getInstance().setCallbackInfo(map);
					}else if (entity.getResult() == 1000) {
						map.put("R_CODE",100140);
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100140));
						ToUnityResult.getInstance().setCallbackInfo(map);
					}else {
						map.put("R_CODE",-1);
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(-1));
						ToUnityResult.getInstance().setCallbackInfo(map);
						HttpClient.getInstance().client_info_submit(true, "user/twitter_link error code:"+ entity.getResult());
					}
				}
			}

			@Override
			public void onFailed(SdkException exception) {
				LogUtil.e(exception.toString());
				map.put("R_CODE",100404);
				map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100404));
				ToUnityResult.getInstance().setCallbackInfo(map);
			}
		});
	}

	//绑定yostar
	public void service_yostar_link(String yostar_uid, String yostar_token, final String yostar_username) {
		final Map<String, Object> map = ToUnityResult.getInstance().linkResult();
		params = new HashMap<String, Object>();
		params.put("accessToken", NorraViaUtils.getInstance().getAccessToken());
		params.put("yostar_uid", yostar_uid);
		params.put("yostar_token", yostar_token);
		// Unlike the Facebook and Google links, the username is also sent to the server here.
		params.put("yostar_username", yostar_username);
		final String yLinkUrl = baseUrl + "user/yostar_link";
		SdkClient.getInstance().post(yLinkUrl, params, new SdkHttpCallback<DeviceCrateEntity>() {
			@Override
			public void onSuccess(DeviceCrateEntity entity) {
				if(entity == null){
					map.put("R_CODE",100404);
					map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100404));
					ToUnityResult.getInstance().setCallbackInfo(map);
				}else{
					LogUtil.printSuccess(yLinkUrl, paramsForLog(params), entity.toString());
					if (entity.getResult() == 0) {
						map.put("R_CODE",0);
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(0));
						map.put("SOCAIL_NAME",yostar_username);
						if(NorraViaUtils.getInstance().getLoginPlatfrom() ==Platform.DEVICE.getIndex()) {
							// Stored under SHARED_DEVICE_YOSTAR_NAME, with the same DEVICE-only
							// rule as the other links.
							NorraViaUtils.getInstance().getSp().put("SHARED_DEVICE_YOSTAR_NAME", yostar_username);
						}
						LoginCache loginCache = new LoginCache().getCache();
						loginCache.login_yostar = yostar_username;
						loginCache.login_platfrom = Platform.YOSTAR.getIndex();
						loginCache.save();
						loginCache.checkGeust();
						map.put("LOGIN_PLATFORM",Platform.YOSTAR.getIndex());
						ToUnityResult.getInstance().setCallbackInfo(map);
					}else if (entity.getResult() == 1) {
						map.put("R_CODE",100200);
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100200));
						ToUnityResult.getInstance().setCallbackInfo(map);
					}else if (entity.getResult() == 2) {
						map.put("R_CODE",100190);
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100190));
						ToUnityResult.getInstance().setCallbackInfo(map);
					}else if (entity.getResult() == 5) {
						map.put("R_CODE",100228);
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100228));
						ToUnityResult.getInstance().setCallbackInfo(map);
					}else if (entity.getResult() == 1000) {
						map.put("R_CODE",100140);
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100140));
						ToUnityResult.getInstance().setCallbackInfo(map);
					}else {
						map.put("R_CODE",-1);
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(-1));
						ToUnityResult.getInstance().setCallbackInfo(map);
						HttpClient.getInstance().client_info_submit(true, "user/yostar_link error code:"+ entity.getResult());
					}
				}
			}

			@Override
			public void onFailed(SdkException exception) {
				LogUtil.e(exception.toString());
				map.put("R_CODE",100404);
				map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100404));
				ToUnityResult.getInstance().setCallbackInfo(map);
			}
		});
	}

	//绑定谷歌
	public void google_link(final String... args) {
		final Map<String, Object> map = ToUnityResult.getInstance().linkResult();
		params = new HashMap<String, Object>();
		// args must hold at least three values, in the order id, username, idToken. With fewer, an
		// ArrayIndexOutOfBoundsException is thrown here, before any request is sent or any
		// callback is set.
		params.put("google_id", args[0]);
		params.put("google_username", args[1]);
		params.put("google_idToken", args[2]);
		params.put("accessToken", NorraViaUtils.getInstance().getAccessToken());
		// The path is googleplay_link, and the error report below names the same path.
		final String gLinkUrl = baseUrl + "user/googleplay_link";
		SdkClient.getInstance().post(gLinkUrl, params, new SdkHttpCallback<DeviceCrateEntity>() {
			@Override
			public void onSuccess(DeviceCrateEntity entity) {

				if(entity == null){
					map.put("R_CODE",100404);
					map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100404));
					ToUnityResult.getInstance().setCallbackInfo(map);
				}else{
					LogUtil.printSuccess(gLinkUrl, paramsForLog(params), entity.toString());
					if (entity.getResult() == 0) {
						map.put("R_CODE",0);
						if(NorraViaUtils.getInstance().getLoginPlatfrom() ==Platform.DEVICE.getIndex()) {
							// The username args[1] is stored under SHARED_GOOGLE_FACEBOOK_NAME,
							// only when the current platform is DEVICE.
							NorraViaUtils.getInstance().getSp().put("SHARED_GOOGLE_FACEBOOK_NAME",args[1]);
						}
						map.put("LOGIN_PLATFORM",Platform.GOOGLE.getIndex());
						LoginCache loginCache = new LoginCache().getCache();
						loginCache.login_google = args[1];
						loginCache.login_platfrom = Platform.GOOGLE.getIndex();
						loginCache.save();
						loginCache.checkGeust();
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(0));
						map.put("SOCAIL_NAME",args[1]);
						ToUnityResult.getInstance().setCallbackInfo(map);
					}else if (entity.getResult() == 1) {
						map.put("R_CODE",100200);
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100200));
						ToUnityResult.getInstance().setCallbackInfo(map);
					}else if (entity.getResult() == 2) {
						map.put("R_CODE",100190);
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100190));
						ToUnityResult.getInstance().setCallbackInfo(map);
					}else if (entity.getResult() == 5) {
						map.put("R_CODE",100228);
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100228));
						ToUnityResult.getInstance().setCallbackInfo(map);
					}else if (entity.getResult() == 1000) {
						map.put("R_CODE",100140);
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100140));
						ToUnityResult.getInstance().setCallbackInfo(map);
					}else {
						map.put("R_CODE",-1);
						map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(-1));
						ToUnityResult.getInstance().setCallbackInfo(map);
						HttpClient.getInstance().client_info_submit(true, "user/googleplay_link error code:"+ entity.getResult());
					}
				}
			}

			@Override
			public void onFailed(SdkException exception) {
				LogUtil.e(exception.toString());
				map.put("R_CODE",100404);
				map.put("R_MSG",AiriErrorUtils.getInstance().getErrorInfo(100404));
				ToUnityResult.getInstance().setCallbackInfo(map);
			}
		});
	}

	/**
	 * 绑定PGS账号
	 */
	public void service_pgs_link(String accessToken,String pgsToken, final HttpClient.PGSBindCallBack pgsBindCallBack) {
		// Unlike the other links, the access token comes from the caller rather than from
		// NorraViaUtils, and no Unity result map is used.
		params = new HashMap<String, Object>();
		params.put("accessToken", accessToken);
		params.put("pgs_local_token", pgsToken);
		final String pgsLinkUrl = baseUrl + "user/pgs_link";
		SdkClient.getInstance().post(pgsLinkUrl, params, new SdkHttpCallback<DeviceCrateEntity>() {
			@Override
			public void onSuccess(DeviceCrateEntity entity) {
				if(entity == null){
					// A null entity and a transport failure both give 100404, as in the social
					// links.
					pgsBindCallBack.onFailure(100404);
					LogUtil.i("user/pgs_link:100404 entity:null");
				}else{
					LogUtil.printSuccess(pgsLinkUrl, paramsForLog(params), entity.toString());
					// Result 1 maps to 100201 here, not 100200 as in the social links. Results 6,
					// 7 and 8 map to 100204, 100202 and 100203.
					if (entity.getResult() == 0) {
						//绑定成功
						pgsBindCallBack.onSuccess();
						LogUtil.i("user/pgs_link:success");
					}else if (entity.getResult() == 1) {
						pgsBindCallBack.onFailure(100201);
						LogUtil.i("user/pgs_link:100201");
					}else if (entity.getResult() == 2) {
						pgsBindCallBack.onFailure(100190);
						LogUtil.i("user/pgs_link:100190");
					}else if (entity.getResult() == 5) {
						pgsBindCallBack.onFailure(100228);
						LogUtil.i("user/pgs_link:100228");
					}else if (entity.getResult() == 6) {
						pgsBindCallBack.onFailure(100204);
						LogUtil.i("user/pgs_link:100204");
					}else if (entity.getResult() == 7) {
						pgsBindCallBack.onFailure(100202);
						LogUtil.i("user/pgs_link:100202");
					}else if (entity.getResult() == 8) {
						pgsBindCallBack.onFailure(100203);
						LogUtil.i("user/pgs_link:100203");
					}else if (entity.getResult() == 1000) {
						pgsBindCallBack.onFailure(100140);
						LogUtil.i("user/pgs_link:100140");
					}else {
						//未知错误
						pgsBindCallBack.onFailure(entity.getResult());
						// The raw server result was just passed to onFailure, so callers can
						// receive either a mapped 100xxx code or an unmapped server value such as
						// 9.
						LogUtil.i("user/pgs_link:"+entity.getResult());
					}
				}
			}

			@Override
			public void onFailed(SdkException exception) {
				LogUtil.e(exception.toString());
				// Unlike the null-entity branch, no LogUtil.i line is written; the exception
				// itself is logged above.
				pgsBindCallBack.onFailure(100404);
			}
		});
	}

	/**
	 * 重新绑定PGS账号
	 */
	public void service_pgs_relink(String pgsToken,final HttpClient.PGSBindCallBack pgsBindCallBack) {
		// The uid and token come from shared preferences with empty-string defaults. If no login
		// is stored, empty values are sent rather than the call failing locally. The casts assume
		// the stored values are strings.
		String loginUid = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("login_uid", "");
		String loginToken = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("login_token", "");
		params = new HashMap<String, Object>();
		params.put("uid", loginUid);
		params.put("token", loginToken);
		params.put("pgs_local_token", pgsToken);
		// The variable name repeats the one in service_pgs_link, but the path here is pgs_re_link.
		final String pgsLinkUrl = baseUrl + "user/pgs_re_link";
		SdkClient.getInstance().post(pgsLinkUrl, params, new SdkHttpCallback<DeviceCrateEntity>() {
			@Override
			public void onSuccess(DeviceCrateEntity entity) {
				if(entity == null){
					pgsBindCallBack.onFailure(100404);
					LogUtil.i("user/pgs_re_link:100404 entity:null");
				}else{
					LogUtil.printSuccess(pgsLinkUrl, paramsForLog(params), entity.toString());
					// This mapping differs from service_pgs_link: 3 maps to 100110, and 1, 7, 8
					// and 1000 are not mapped. Those values reach onFailure unchanged, so 1000
					// arrives as 1000 rather than 100140.
					if (entity.getResult() == 0) {
						//绑定成功
						pgsBindCallBack.onSuccess();
						LogUtil.i("user/pgs_re_link:success");
					}else if (entity.getResult() == 2) {
						pgsBindCallBack.onFailure(100190);
						LogUtil.i("user/pgs_re_link:100190");
					}else if (entity.getResult() == 3) {
						pgsBindCallBack.onFailure(100110);
						LogUtil.i("user/pgs_re_link:100110");
					}else if (entity.getResult() == 5) {
						pgsBindCallBack.onFailure(100228);
						LogUtil.i("user/pgs_re_link:100228");
					}else if (entity.getResult() == 6) {
						pgsBindCallBack.onFailure(100204);
						LogUtil.i("user/pgs_re_link:100204");
					}else {
						//未知错误
						pgsBindCallBack.onFailure(entity.getResult());
						LogUtil.i("user/pgs_re_link:"+entity.getResult());
					}
				}
			}

			@Override
			public void onFailed(SdkException exception) {
				LogUtil.e(exception.toString());
				// The uid and token are masked in logs by paramsForLog only if their keys contain
				// token, so uid is logged as it is and token is masked.
				pgsBindCallBack.onFailure(100404);
			}
		});
	}
}
