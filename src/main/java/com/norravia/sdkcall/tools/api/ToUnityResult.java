/*
 * Builds the result maps that report SDK operations back to the game, and delivers them. Each
 * builder returns a fresh HashMap preset with a METHOD name and, apart from initResult, an R_CODE
 * plus default fields. setCallbackInfo takes such a map, runs side effects keyed on METHOD
 * (failed-order reporting, login caching), rewrites R_MSG from R_CODE and resets the matching
 * NorraVia.status to Others. It then sends the JSON either to a registered SDKInfoCallback or to
 * Unity. The class keeps no state beyond its singleton; it reads and writes shared state in
 * NorraVia, NorraViaUtils and GooglePayUtils.
 */
package com.norravia.sdkcall.tools.api;

import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.NorraViaConnect;
import com.norravia.sdkcall.NorraViaContentActivity;
import com.norravia.sdkcall.tools.entity.AiriLoginEntity;
import com.norravia.sdkcall.tools.entity.LoginCache;
import com.norravia.sdkcall.tools.net.PayHttpClient;
import com.norravia.sdkcall.tools.plugin.AppEvents.NorraViaAnalyticsPlugin;
import com.norravia.sdkcall.tools.plugin.LoginEvents.TwitterPlugin;
import com.norravia.sdkcall.tools.plugin.PayEvent.GooglePayUtils;
import com.norravia.sdkcall.tools.utils.AiriErrorUtils;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.DeviceUuidFactory;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.norravia.sdkcall.tools.entity.Platform;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ToUnityResult {


	private static final ToUnityResult ourInstance = new ToUnityResult();

	public static ToUnityResult getInstance() {
		return ourInstance;
	}
	private ToUnityResult() {

	}

	/**
	 * Handles each finished operation; a null map is ignored. The map must hold METHOD and an
	 * Integer R_CODE, and OnLoginNotify maps also need an Integer ISCAN_BIND_GUEST, because these
	 * values are read with direct casts.
	 */
	public void setCallbackInfo(Map<String, Object> result) {

		if (result == null)
			return;
		LogUtil.e("NorraViaStatus:" + NorraVia.status + " == " + result.get("METHOD")+ " == "+ result.get("R_CODE"));
		if (result.get("METHOD").equals("OnBuyNotify")) {

			// Any buy callback, success or failure, clears the paying flag in GooglePayUtils.
			GooglePayUtils.INSTANCE.setPaying(false);
			// A failed order is reported only while PAY is still the active status. It uses the
			// producer's original R_MSG, because the next step replaces that message with the
			// generic text for R_CODE.
			if ((int) result.get("R_CODE") != 0) {
				if (NorraVia.status == SDKStatus.PAY) {
					PayHttpClient.getInstance().service_set_order_meta(
							(String) result.get("ORDERID"),
							(String) result.get("R_MSG")
					);
					NorraViaAnalyticsPlugin.getInstance().check_order_failed(
							(String) result.get("ORDERID"), "", (String) result.get("R_MSG")
					);
				}
			}
		}
		// Replaces the producer's message with the text AiriErrorUtils maps to R_CODE. For
		// example, amazonResult's literal "Unkonw message" becomes the text for -1.
		result.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo((int) result.get("R_CODE")));

		// Cleared on every callback, whatever its METHOD.
		TwitterPlugin.getInstance().setLoging(false);
		LogUtil.e(new JSONObject(result).toString());
		// For logins, BIRTH and ISNEW (the isNew preference, 0 if unset) are added before the JSON
		// below is built, so the receiver gets them. The login entity cached in NorraViaUtils
		// takes its token, names and bind-guest flag from this map.
		if (result.get("METHOD").equals("OnLoginNotify")) {
			result.put("BIRTH", NorraViaUtils.getInstance().getLoginResult().getBirth());
			result.put("ISNEW", NorraViaUtils.getInstance().getSp().getSharedPreference("isNew", 0));
			AiriLoginEntity airiLoginEntity = new AiriLoginEntity();
			airiLoginEntity.setAccessToken((String) result.get("ACCESS_TOKEN"));
			airiLoginEntity.setAiriUID(NorraVia.getInstance().getAiriUid());
			// A value of 1 means true; any other value, including 0, means false.
			if ((int) result.get("ISCAN_BIND_GUEST") == 1){
				airiLoginEntity.setCanBindGuest(true);
			}else {
				airiLoginEntity.setCanBindGuest(false);
			}
			airiLoginEntity.setFacebook_username((String) result.get("FACEBOOK_NAME"));
			airiLoginEntity.setTwitter_username((String) result.get("TWITTER_NAME"));
			airiLoginEntity.setYostar_username((String) result.get("SDK_NAME"));
			airiLoginEntity.setVirtual(DeviceUuidFactory.isVir());
			NorraViaUtils.getInstance().setLoginEntity(airiLoginEntity);
		}

		// org.json copies the entries here, so later puts would not reach the delivered JSON.
		JSONObject resultObj = new JSONObject(result);
		// Status is reset only when it matches the callback's kind. For example, an OnLinkNotify
		// arriving while status is PAY leaves PAY in place, and other METHOD values never touch
		// status.
		if (result.get("METHOD").equals("OnBuyNotify")) {
			if (NorraVia.status == SDKStatus.PAY) {
				NorraVia.status = SDKStatus.Others;
			}
		} else if (result.get("METHOD").equals("OnLoginNotify")) {
			if (NorraVia.status == SDKStatus.LOGIN) {
				NorraVia.status = SDKStatus.Others;
			}
		} else if (result.get("METHOD").equals("OnLinkNotify")) {
			LogUtil.e("AmazonRsult:" + resultObj.toString());
			if (NorraVia.status == SDKStatus.LINK) {
				NorraVia.status = SDKStatus.Others;
			}
		} else if (result.get("METHOD").equals("OnUnLinkNotify")) {
			if (NorraVia.status == SDKStatus.UNLINK) {
				NorraVia.status = SDKStatus.Others;
			}

		}

		// A registered SDKInfoCallback takes precedence. Without one, the JSON goes to Unity
		// object NorraViaNativeCallBack, method CallBack, and any exception from that call is
		// printed rather than thrown.
		NorraViaConnect.SDKInfoCallback mListener = NorraVia.getInstance().getSdkInfoCallback();
		if (mListener == null) {
			try {
				UnityTools.sendUnityMessage("NorraViaNativeCallBack", "CallBack", resultObj.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			mListener.onSuccess(resultObj.toString());

		}

		// Closes the content activity, if one is open, after every delivery.
		if (NorraViaContentActivity.instance != null) {
			NorraViaContentActivity.instance.finish();
		}
	}

	/**
	 * Reports the cached login. ISCACHE is 0 with no further keys when no cache exists; otherwise
	 * it is 1, followed by LOGIN_UID, LOGIN_PLATFORM and LOGIN_NAME.
	 */
	public Map<String, Object> initResult() {
		Map<String, Object> result = new HashMap<>();
		result.put("R_VIRTUAL", DeviceUuidFactory.isVirtual());

		// LOGIN_NAME is taken from the cache field of the cached login platform
		result.put("METHOD", "OnInitNotify");
		// The new instance only serves to call getCache, whose null result means no cached login.
		LoginCache loginCache = new LoginCache();
		loginCache = loginCache.getCache();
		if (loginCache == null) {
			result.put("ISCACHE", 0);
		} else {
			result.put("ISCACHE", 1);
			result.put("LOGIN_UID", loginCache.login_uid);
			result.put("LOGIN_PLATFORM", loginCache.login_platfrom);
			// A cache with the FACEBOOK index yields login_facebook, and platform value 10 selects
			// login_amazon. Any unmatched index falls back to login_uid, so LOGIN_NAME is always
			// set when ISCACHE is 1.
			if (loginCache.login_platfrom == Platform.FACEBOOK.getIndex()) {
				result.put("LOGIN_NAME", loginCache.login_facebook);
			} else if (loginCache.login_platfrom == Platform.TWITTER.getIndex()) {
				result.put("LOGIN_NAME", loginCache.login_twitter);
			} else if (loginCache.login_platfrom == Platform.GOOGLE.getIndex()) {
				result.put("LOGIN_NAME", loginCache.login_google);
			} else if (loginCache.login_platfrom == Platform.YOSTAR.getIndex()) {
				result.put("LOGIN_NAME", loginCache.login_yostar);
			} else if (loginCache.login_platfrom == 10) {
				result.put("LOGIN_NAME", loginCache.login_amazon);
			} else {
				result.put("LOGIN_NAME", loginCache.login_uid);
			}

		}

		return result;
	}
	/**
	 * 登陆返回
	 * @param platfrom
	 */

	public Map<String, Object> loginResult(int platfrom) {
		// Names, token, migration code and birth default to empty strings, and R_CODE defaults to
		// 100100 with its message, so a caller overwrites only what the login produced. UID comes
		// from the login_uid preference (empty if unset), and ISCAN_BIND_GUEST from
		// NorraViaUtils.isNewAccount(); setCallbackInfo later compares that flag with 1.
		Map<String, Object> result = new HashMap<>();
		result.put("R_VIRTUAL", DeviceUuidFactory.isVirtual());
		result.put("METHOD", "OnLoginNotify");
		result.put("LOGIN_PLATFORM", platfrom);
		result.put("ISCAN_BIND_GUEST", NorraViaUtils.getInstance().isNewAccount());

		result.put("SDK_NAME", "");
		result.put("FACEBOOK_NAME", "");
		result.put("TWITTER_NAME", "");
		result.put("GOOGLE_EMAIL", "");
		result.put("ACCESS_TOKEN", "");
		result.put("MIGRATIONCODE", "");
		result.put("BIRTH", "");
		result.put("AMAZON_NAME", "");
		result.put("GOOGLE_PLAY_GAME_NAME", "");
		result.put("GOOGLE_PLAY_GAME_ID", "");
		result.put("KR_KMC_STATUS", 2);
		result.put("SHOW_MIGRATE_PAGE", 0);
		result.put("UID", NorraViaUtils.getInstance().getSp().getSharedPreference("login_uid", ""));
		result.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100100));
		result.put("R_CODE", 100100);
		return result;
	}

	/**
	 * Defaults to R_CODE 100140, with empty MIGRATIONCODE and UID for the caller to fill in.
	 */
	public Map<String, Object> transcodeResult() {
		Map<String, Object> result = new HashMap<>();
		result.put("METHOD", "OnMigrationCodeNotify");
		result.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100140));
		result.put("R_CODE", 100140);
		result.put("MIGRATIONCODE", "");
		result.put("UID", "");
		return result;
	}

	public Map<String, Object> yostarRequestResult() {
		Map<String, Object> result = new HashMap<>();
		result.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100303));
		result.put("R_CODE", 100303);
		result.put("METHOD", "OnVerificationCodeNotify");
		return result;
	}

	/**
	 * LOGIN_PLATFORM captures the link platform that NorraViaUtils holds when the map is built;
	 * unlinkResult does the same.
	 */
	public Map<String, Object> linkResult() {
		Map<String, Object> result = new HashMap<>();
		result.put("R_CODE", 100112);
		result.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100112));
		result.put("SOCAIL_NAME", "");
		result.put("ACCESS_TOKEN", "");
		result.put("LOGIN_PLATFORM", NorraViaUtils.getInstance().getLinkPlatfrom());
		result.put("METHOD", "OnLinkNotify");
		return result;
	}

	public Map<String, Object> unlinkResult() {
		Map<String, Object> result = new HashMap<>();
		result.put("R_CODE", 100112);
		result.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100112));
		result.put("SOCAIL_NAME", "");
		result.put("METHOD", "OnUnLinkNotify");
		result.put("LOGIN_PLATFORM", NorraViaUtils.getInstance().getLinkPlatfrom());
		return result;
	}

	/**
	 * Unlike most builders, R_CODE defaults to -1 and R_MSG is literal text; offer_ids starts as
	 * an empty array.
	 */
	public Map<String, Object> amazonResult() {
		String[] offer_ids = new String[0];
		Map<String, Object> result = new HashMap<>();
		result.put("R_CODE", -1);
		result.put("METHOD", "OnAmazonPrimNotify");
		result.put("R_MSG", "Unkonw message");
		result.put("offer_ids",offer_ids );
		return result;
	}

	/**
	 * BIRTH is read from the current login result when the map is built.
	 */
	public Map<String, Object> birthRsult() {
		Map<String, Object> result = new HashMap<>();
		result.put("R_CODE", 100170);
		result.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100170));
		result.put("METHOD", "OnSetBrithNotify");
		result.put("BIRTH", NorraViaUtils.getInstance().getLoginResult().getBirth());
		return result;
	}

	/**
	 * Uses the fixed code 200120; the overload below accepts any code and looks up its message the
	 * same way.
	 */
	public Map<String, Object> payResult() {
		Map<String, Object> result = new HashMap<>();
		result.put("R_CODE", 200120);
		result.put("METHOD", "OnBuyNotify");
		result.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(200120));
		result.put("ORDERID", "");
		result.put("EXTRADATA", "");
		return result;
	}

	public Map<String, Object> payResult(int code) {
		Map<String, Object> result = new HashMap<>();
		result.put("R_CODE", code);
		result.put("METHOD", "OnBuyNotify");
		result.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(code));
		result.put("ORDERID", "");
		result.put("EXTRADATA", "");
		return result;
	}

	/**
	 * Shares code 100110 with rebornResult, so only METHOD tells the two apart.
	 */
	public Map<String, Object> deleteResult() {
		Map<String, Object> result = new HashMap<>();
		result.put("R_CODE", 100110);
		result.put("METHOD", "OnDeleteAccountNotify");
		result.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100110));
		return result;
	}

	public Map<String, Object> rebornResult() {
		Map<String, Object> result = new HashMap<>();
		result.put("R_CODE", 100110);
		result.put("METHOD", "OnRebornAccountNotify");
		result.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100110));
		return result;
	}

	/**
	 * R_MSG holds the integer code rather than looked-up text; setCallbackInfo replaces it with
	 * text in any case.
	 */
	public Map<String, Object> shopAgreementResult() {
		Map<String, Object> result = new HashMap<>();
		result.put("METHOD", "OnGetShopAgreementNotify");
		result.put("R_CODE", 100404);
		result.put("R_MSG", 100404);
		result.put("SHOP_AGREEMENT", "");
		return result;
	}

	public Map<String, Object> shopUnderAgeAgreement(int showInt, String argeementInfo) {
		Map<String, Object> result = new HashMap<>();
		result.put("METHOD", "OnGetUnderAgeAgreementNotify");
		result.put("R_CODE", 0);
		result.put("R_MSG", 0);
		result.put("isSHOW", showInt);
		result.put("SHOP_AGREEMENT", argeementInfo);
		return result;
	}


	/**
	 * This builder and all those below it default to success (R_CODE 0, R_MSG "success"), plus
	 * empty payload fields where the notify carries data.
	 */
	public Map<String, Object> queryRemoteConfigResult(){
		Map<String, Object> result = new HashMap<>();
		result.put("METHOD", "OnQueryRemotConfigNotify");
		result.put("R_CODE", 0);
		result.put("R_MSG", "success");
		return result;
	}

	public Map<String, Object> querySkuDetailsResult(){
		Map<String, Object> result = new HashMap<>();
		result.put("METHOD", "OnQuerySkuDetailsNotify");
		result.put("R_CODE", 0);
		result.put("R_MSG", "success");
		result.put("R_SKUS", "");
		return result;
	}

	public Map<String, Object> messageReceivedResult(){
		Map<String, Object> result = new HashMap<>();
		result.put("R_CODE", 0);
		result.put("R_MSG", "success");
		result.put("RECEIVED_MSG", "");
		result.put("METHOD", "OnMessageReceivedNotify");
		return result;
	}

	public Map<String, Object> surveyResult(){
		Map<String, Object> result = new HashMap<>();
		result.put("R_CODE", 0);
		result.put("R_MSG", "success");
		result.put("METHOD", "OnUserSurveyNotify");
		return result;
	}

	public Map<String, Object> certResult(){
		Map<String, Object> result = new HashMap<>();
		result.put("R_CODE", 0);
		result.put("R_MSG", "success");
		result.put("METHOD", "OnCertNotify");
		return result;
	}

	public Map<String, Object> pushResult(){
		Map<String, Object> result = new HashMap<>();
		result.put("R_CODE", 0);
		result.put("R_MSG", "success");
		result.put("METHOD", "OnPushMsgReceivedNotify");
		result.put("NOTIFICATION_ID", "");
		result.put("EXTRA", "");
		return result;
	}

	public Map<String, Object> bindPassResult(){
		Map<String, Object> result = new HashMap<>();
		result.put("R_CODE", 0);
		result.put("R_MSG", "success");
		result.put("METHOD", "OnBindYostarPassNotify");
		return result;
	}



}
