/*
 * Routes account actions to HttpClient: device login, login with a stored third-party token,
 * deletion, transfer codes, email-code login, link and unlink, relinking, setting a birthday,
 * surveys and certification. Which login runs depends on shared-preference tokens: a saved
 * login_token is tried first, then a device_token, and only with neither is a new device account
 * created. setBirthDay checks a yyyyMMdd date before saving it into the cached login result and
 * sending it, answering an invalid one at once with code 100170.
 */
package com.norravia.sdkcall.tools.plugin.LoginEvents;

import android.app.Activity;
import android.text.TextUtils;

import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.entity.LoginResult;
import com.norravia.sdkcall.tools.entity.Platform;
import com.norravia.sdkcall.tools.net.HttpClient;
import com.norravia.sdkcall.tools.net.TwitterClient;
import com.norravia.sdkcall.tools.utils.AiriErrorUtils;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

public class DevicePlugin {


	private DevicePlugin() {  }

	private static DevicePlugin instance = null;

	public static DevicePlugin getInstance() {

		if (instance == null) {
			instance = new DevicePlugin();
		}

		return instance;

	}

	//device login
	public void DeviceLogin() {
		// Set before either branch, so anything reading the login platform sees DEVICE even while
		// the create request is pending.
		NorraViaUtils.getInstance().setLoginPlatfrom(Platform.DEVICE.getIndex());
		String m_token = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("device_token", "");
		// No saved device token means no device account yet, so one is created; otherwise the
		// saved uid and token log in.
		if (TextUtils.isEmpty(m_token)) {
			HttpClient.getInstance().service_device_create();
			return;
		} else {
			String m_uid = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("device_uid", "");
			HttpClient.getInstance().service_norravia_login(Platform.DEVICE.getIndex(),m_uid,m_token);
		}
	}

	//第三方帐号登入
	public void LoginWithLoginToken() {

		// With no third-party token saved this falls back to DeviceLogin, which also sets the
		// stored platform to DEVICE; otherwise it logs in under the platform stored earlier.
		String m_token = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("login_token", "");
		String m_uid = (String) NorraViaUtils.getInstance().getSp().getSharedPreference("login_uid", "");
		if (TextUtils.isEmpty(m_token)) {
			DeviceLogin();
		} else {
			HttpClient.getInstance().service_norravia_login(NorraViaUtils.getInstance().getLoginPlatfrom(), m_uid, m_token);
		}
	}

	public void DeleteAccount() {
		HttpClient.getInstance().service_destroy();
	}

	//TranscodeLogin
	public void TransCodeLogin(String trans_code, String trans_uid) {
		HttpClient.getInstance().service_transcode_login(trans_uid, trans_code);
	}

	//TransCodeRequest
	public void TranscodeRequest() {
		HttpClient.getInstance().service_transcode_request();
	}

	/**
	 * The three submit methods below differ only in the operation code sent with the email and
	 * code: 10001 to log in, 10002 to link and 10003 to unlink.
	 */
	public void YostarRequestCode(String accountEmail){
		HttpClient.getInstance().service_yostar_request(accountEmail);
	}
	//10001
	public void YostarLogin(String accountEmail,String code){
		HttpClient.getInstance().service_yostar_submit(accountEmail,code,10001);
	}
	//10002
	public void YostarLink(String accountEmail,String code){
		HttpClient.getInstance().service_yostar_submit(accountEmail,code,10002);
	}
	//10003
	public void YostarUnlink(String accountEmail,String code){
		HttpClient.getInstance().service_yostar_submit(accountEmail,code,10003);
	}

	/**
	 * This dispatches on the stored platform index: 3, 2, 4, 5 and 10. Any other value does
	 * nothing. The Twitter branch reads the session of the stored Twitter login result.
	 */
	public void YostarReLink(){
		if (NorraViaUtils.getInstance().getLoginPlatfrom() == Platform.FACEBOOK.getIndex()) {

			// The call chain runs through the cached Facebook result with no null checks, so an
			// earlier Facebook login must have stored it.
			HttpClient.getInstance().service_facebook_re_link(NorraViaUtils.getInstance().getFacebookResult().getAccessToken().getUserId()
					,NorraViaUtils.getInstance().getFacebookResult().getAccessToken().getToken());
		}
		if (NorraViaUtils.getInstance().getLoginPlatfrom() == Platform.TWITTER.getIndex()) {

			HttpClient.getInstance().service_twitter_re_link(NorraViaUtils.getInstance().getTwitterResult().data.getData().id
					,NorraViaUtils.getInstance().getTwitterResult().data.getData().username
					,NorraViaUtils.getInstance().getTwitterResult().data.getAuthToken().access_token
					,NorraViaUtils.getInstance().getTwitterResult().data.getAuthToken().refresh_token);
		}
		if (NorraViaUtils.getInstance().getLoginPlatfrom() == Platform.YOSTAR.getIndex()) {

			HttpClient.getInstance().service_yostar_re_link(NorraViaUtils.getInstance().getYostarParams().getYostar_uid()
					,NorraViaUtils.getInstance().getYostarParams().getYostar_token()
					,NorraViaUtils.getInstance().getYostarParams().getYostar_account());
		}
		if (NorraViaUtils.getInstance().getLoginPlatfrom() == Platform.GOOGLE.getIndex()){
			GoogleLoginPlugin.getInstance().relink();
		}
		// Platform index 10 is handled as the Amazon store login, whose relink sends the token
		// cached in AmazonStorePlugin.
		if (NorraViaUtils.getInstance().getLoginPlatfrom() == 10){
			AmazonStorePlugin.getInstance().relink();
		}
	}


	/**
	 * Non-lenient parsing makes out-of-range fields, such as a month of 13 or a day past the end
	 * of its month, throw ParseException instead of rolling over into the next month or year.
	 */
	private static boolean isValidDate(String str) {
		boolean isVaild = false;
		String fmt = "yyyyMMdd";
		SimpleDateFormat sdf = new SimpleDateFormat(fmt);
		try {
			sdf.setLenient(false);
			sdf.parse(str);
			isVaild = true;
		} catch (ParseException e) {
			isVaild = false;
		}
		return isVaild;

	}


	public void setBirthDay(String birth) {


		LoginResult loginResult = NorraViaUtils.getInstance().getLoginResult();

		// A null or empty birth skips validation and is stored and sent unchanged.
		if (!TextUtils.isEmpty(birth)) {
			if (!isValidDate(birth)) {

				// A rejected date returns before the cached login result or the server is touched.
				Map<String, Object> resultInfo =ToUnityResult.getInstance().birthRsult();
				resultInfo.put("R_CODE", 100170);
				resultInfo.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100170));
				ToUnityResult.getInstance().setCallbackInfo(resultInfo);
				return;

			}
		}
		loginResult.setBirth(birth);
		NorraViaUtils.getInstance().setLoginResult(loginResult);
		HttpClient.getInstance().service_birth_set(birth);

	}

	public void rebornAccount() {
		TwitterClient.getInstance().reborn();
	}
	//渠道新增活动问卷
	public void showSurvey(final Activity activity, final String activityID, final String gameUID, final String gameNotifyURL) {
		HttpClient.getInstance().service_survey(activity ,activityID,gameUID , gameNotifyURL);
	}
	/**
	 * cert again
	 * */
	public void cert(final Activity activity) {
		HttpClient.getInstance().cert(activity,true);
	}

}
