package com.norravia.sdkcall.tools.plugin.LoginEvents;

import android.content.Context;

import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.tools.plugin.PayEvent.twitch.prime.PrimeHttpRqe;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

/**
 * A lazily created singleton. getInstance has no locking, so the first call should come from a
 * single thread.
 */
public class AmazonPlugin {
    private static AmazonPlugin instance = null;
    private RequestContext requestContext;
    public static AmazonPlugin getInstance() {
        if (instance == null) {
            instance = new AmazonPlugin();
        }
        return instance;
    }
    /**
     * NorraVia.instance must already be set. The listener registered here receives the outcome of
     * every authorize call made through amazonLogin. A non-null token goes to checkPrimeFaceID; a
     * null token, an error or a cancel is only logged.
     */
    public AmazonPlugin(){
        requestContext = RequestContext.create(NorraVia.instance.getApplicationContext());
        requestContext.registerListener(new AuthorizeListener() {
            /* Authorization was completed successfully. */
            @Override
            public void onSuccess(AuthorizeResult result) {
                if(result.getAccessToken()==null){
                    LogUtil.e("amazon: login failed");
                }else{
                    LogUtil.e("AccessToken:"+result.getAccessToken());
                    PrimeHttpRqe.getInstance().checkPrimeFaceID(result.getAccessToken());
                }
            }
            /* There was an error during the attempt to authorize the
            application. */
            @Override
            public void onError(AuthError ae) {
                LogUtil.e("RegisterListener Error:"+ae.getMessage());
            }
            /* Authorization was cancelled before it could be
            completed. */
            @Override
            public void onCancel(AuthCancellation cause) {
                LogUtil.e("RegisterListener Cancel:"+cause.getDescription());
            }
        });

    }



    /**
     * Only exceptions thrown while building or starting the request are caught here, and they are
     * only logged. The sign-in result arrives later at the listener from the constructor.
     */
    public void amazonLogin(Context context) {
        try{
            AuthorizationManager.authorize(new AuthorizeRequest.Builder(requestContext)
                    .addScopes(ProfileScope.profile(), ProfileScope.postalCode(), ProfileScope.userId())
                    .build());
        }catch (Exception ex){
            LogUtil.e("e:"+ex.getMessage());
        }

    }

    public void onResume() {
        if (requestContext == null) {
            requestContext = RequestContext.create(NorraVia.instance);
        }
        requestContext.onResume();
    }
}
