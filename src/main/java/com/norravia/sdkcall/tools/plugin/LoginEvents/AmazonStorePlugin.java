/*
 * Drives Login with Amazon for the login, create-new, link, unlink, prime and notify requests.
 * Each public action records a Status and a result map, then starts an authorize request through
 * the RequestContext built in init. The listener registered in init, and the delayed silent token
 * fetch in onStart, both feed onSuccessToken, which fetches the Amazon profile and calls the
 * AmazonClient or PrimeHttpRqe service matching the stored Status, then resets it to Default.
 * Failures and cancels also reset Status and answer through ToUnityResult with a result code.
 * Without init, requestContext is null and startAmazon has no context for its request.
 */
package com.norravia.sdkcall.tools.plugin.LoginEvents;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.net.AmazonClient;
import com.norravia.sdkcall.tools.plugin.PayEvent.twitch.prime.PrimeHttpRqe;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.User;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.Map;

public class AmazonStorePlugin implements CyLogin{
	private  Activity mActivity;
    private  volatile static AmazonStorePlugin INSTANCE; // 必须加volatile ,避免指令重排

    /**
     * Last token passed to onSuccessToken; notify reuses it to skip a new authorize, and relink
     * sends it as is, so relink relies on an earlier token.
     */
    private String amazonAccessToken;
    
    /**
     * Set by notify and read later in onSuccessToken when the token only arrives after an
     * authorize.
     */
    private String offerId;

	/**
	 * Which request the pending authorize serves; onSuccessToken dispatches on it, and INIT and
	 * RELINK have no branch there.
	 */
	enum Status{
		Default,
		INIT,
		LOGIN,
		LINK,
		UNLINK,
		RELINK,
		PRIME,
		notify,
		;
	}

	private RequestContext requestContext = null;

	/**
	 * Double-checked locking: the outer check avoids locking once the instance exists, and the
	 * inner one stops two threads that both saw null from each creating one.
	 */
	public static AmazonStorePlugin getInstance(){
		if(INSTANCE == null){
			synchronized(AmazonStorePlugin.class){
				if(INSTANCE == null){
					INSTANCE = new AmazonStorePlugin();
				}
			}
		}
		return INSTANCE;
	}
	private Status status ;

	/**
	 * Set by link, login, unlink, createNew, prime and notify. onFailed and onCanceled write R_CODE
	 * into it; before any of those has run they have nothing to answer.
	 */
	private Map<String,Object> resDict;

	/**
	 * Acts only after init has built requestContext, and then also retries a silent token fetch
	 * through onStart.
	 */
	public void onResume() {
		if (requestContext != null) {
			requestContext.onResume();
			onStart();
		}
	}

	public void onStart() {

		// The silent token fetch is limited to builds whose pay store id contains the text amazon.
		boolean amzCheck = NorraViaUtils.getInstance().getPay_storeId().contains("amazon");

		if(!amzCheck) return;

		try {
			// new Handler() binds to the calling thread's Looper, so onStart must run on a thread
			// that has one; any throwable while posting is swallowed. After 2500 ms a cached token
			// is requested; a token goes on under the Status current at that moment, no token
			// counts as a cancel and an error as a failure.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Scope[] scopes = new Scope[]{ProfileScope.profile(),
							ProfileScope.postalCode()};
					AuthorizationManager.getToken(mActivity, scopes, new Listener<AuthorizeResult, AuthError>() {
						@Override
						public void onSuccess(AuthorizeResult authorizeResult) {
							String amazonRsult ="";
							amazonRsult += authorizeResult.getAccessToken();
							LogUtil.e("AmazonRsult onStart:"+amazonRsult);
							if (authorizeResult.getAccessToken() != null) {
								onSuccessToken(authorizeResult.getAccessToken(),"");
							}else {
								//用户取消
								onCanceled();
							}
						}
						@Override
						public void onError(AuthError authError) {
							onFailed();
						}
					});
				}
			}, 2500);
		}catch (Throwable t){
		}

	}

	private void onSuccessToken(final String accessToken,String userId){
		// Stored before the profile fetch, so a later notify can reuse the token even if that
		// fetch fails.
		amazonAccessToken = accessToken;
		User.fetch(NorraVia.instance, new Listener<User, AuthError>() {
			@Override
			public void onSuccess(User user) {
				// Picks the id in priority order: user name, else email, else Amazon user id; an
				// empty name with an email present gives the email.
				String userId = "";
				if (TextUtils.isEmpty(user.getUserName())) {
					if (TextUtils.isEmpty(user.getUserEmail())) {
						userId = user.getUserId();
					} else {
						userId = user.getUserEmail();
					}
				} else {
					userId = user.getUserName();
				}

				// login and createNew both set LOGIN, so they share this branch; the isCreateNew
				// preference decides whether "1" or "0" is sent.
				if (status == Status.LOGIN) {
					boolean isCreateNew = (boolean) NorraViaUtils.getInstance().getSp().getSharedPreference("isCreateNew", false);
					AmazonClient.getInstance().
							service_device_create_login(accessToken, NorraVia.SDKGetDeviceID(), isCreateNew ? "1" : "0", userId);
				}

				if (status == Status.LINK) {
					AmazonClient.getInstance().
							service_device_link(accessToken, NorraViaUtils.getInstance().getAccessToken(), userId);
				}

				if (status == Status.UNLINK) {
					LogUtil.e("+++ userId unlink");
					AmazonClient.getInstance().
							service_device_unlink(accessToken, NorraViaUtils.getInstance().getAccessToken(), userId);
				}
				if (status == Status.PRIME) {
					PrimeHttpRqe.getInstance().checkPrimeFaceID(accessToken);
				}
				if (status == Status.notify) {
					PrimeHttpRqe.getInstance().notfiy_prime(accessToken,offerId);
				}
				// Reset so a later silent token from onStart does not repeat the last request,
				// since no branch matches Default.
				status = Status.Default;
			}

			@Override
			public void onError(AuthError authError) {
				onFailed();
			}
		});

	}

	/**
	 * Clears status before answering so no later token acts on the failed request, then adds code
	 * 100221 to the map stored by the last action.
	 */
	private void onFailed(){
		status = Status.Default;
		if (resDict == null) {
			return;
		}
		resDict.put("R_CODE", 100221);
		ToUnityResult.getInstance().setCallbackInfo(resDict);
	}

	/**
	 * Same as onFailed but with code 100220, for a cancel or a missing token.
	 */
	private void onCanceled(){
		status = Status.Default;
		if (resDict == null) {
			return;
		}
		resDict.put("R_CODE", 100220);
		ToUnityResult.getInstance().setCallbackInfo(resDict);
	}

	@Override
	public void init(Activity activity) {
		mActivity = activity;
		status = Status.INIT;
		// A repeat init only updates the activity and status; the listener below is registered
		// once per RequestContext.
		if(requestContext != null) {
			return;
		}
		requestContext = RequestContext.create(activity.getApplicationContext());
		// Receives the outcome of each startAmazon authorize; a success passes the token on with
		// an empty user id, which onSuccessToken replaces with one taken from the profile.
		requestContext.registerListener(new AuthorizeListener() {
			@Override
			public void onSuccess(AuthorizeResult authorizeResult) {
				String amazonRsult ="";
				amazonRsult += authorizeResult.getAccessToken();
				String accessToken = authorizeResult.getAccessToken();
                String userId = "";
				LogUtil.e("AmazonRsult onSuccess:"+amazonRsult);

                onSuccessToken(accessToken,userId);
            }

			/* There was an error during the attempt to authorize the
			application. */
			@Override
			public void onError(AuthError ae) {
				onFailed();
			}

			/* Authorization was cancelled before it could be
			completed. */
			@Override
			public void onCancel(AuthCancellation cause) {
				onCanceled();
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void link() {
		status = Status.LINK;
		resDict = ToUnityResult.getInstance().linkResult();
		startAmazon();
	}

	@Override
	public void login() {
		status = Status.LOGIN;
		resDict = ToUnityResult.getInstance().loginResult(10);
		startAmazon();
	}

	@Override
	public void unlink() {
		LogUtil.e("call unlink");
		status = Status.UNLINK;
		resDict = ToUnityResult.getInstance().unlinkResult();
		startAmazon();

	}

	public void prime() {
		status = Status.PRIME;
		resDict = ToUnityResult.getInstance().amazonResult();
		startAmazon();
	}


	/**
	 * With a cached token the offer is sent at once; otherwise an authorize runs and
	 * onSuccessToken sends it under Status.notify.
	 */
	public void notify(String offerId) {
		status = Status.notify;
		resDict = ToUnityResult.getInstance().amazonResult();
		this.offerId = offerId;
		if(TextUtils.isEmpty(amazonAccessToken)){
			startAmazon();
		}else{
			PrimeHttpRqe.getInstance().notfiy_prime(amazonAccessToken,offerId);
		}
	}

	/**
	 * Sends the saved login token, uid and Amazon name from shared preferences with the cached
	 * Amazon token; no authorize runs and resDict keeps its earlier value.
	 */
	@Override
	public void relink() {
		status = Status.RELINK;
		String token = (String)NorraViaUtils.getInstance().getSp().getSharedPreference("login_token","");
		String uid = (String)NorraViaUtils.getInstance().getSp().getSharedPreference("login_uid","");
		String name = (String)NorraViaUtils.getInstance().getSp().getSharedPreference("SHARED_DEVICE_AMAZON_NAME","");
		AmazonClient.getInstance().
				service_device_relink(amazonAccessToken,uid,token,name);
	}

	@Override
	public void createNew() {
		status = Status.LOGIN;
		resDict = ToUnityResult.getInstance().loginResult(10);
		startAmazon();
	}

	/**
	 * Any exception while building or sending the request is answered through onFailed, using
	 * whatever resDict the calling action set.
	 */
	private void startAmazon(){
		try{
			AuthorizationManager.authorize(new AuthorizeRequest.Builder(requestContext)
					.addScopes(ProfileScope.profile(), ProfileScope.postalCode(), ProfileScope.userId())
					.build());
		}catch (Exception ex){
			LogUtil.e("onFailed:"+ex.getMessage());
			onFailed();
		}
	}
}
