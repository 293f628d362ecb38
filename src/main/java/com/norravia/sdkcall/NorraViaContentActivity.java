/*
 * Acts as a bridge screen that starts a third-party login or a store payment from its launch
 * extras and passes activity results on to the plugins. onCreate reads ACTION_KEY and
 * LOGIN_PLATFORM; action 10005 takes the payment path, and any other value picks a login plugin by
 * platform index. onActivityResult hands every result to the Facebook, Twitter, Google and store
 * plugins and clears isActivityTrue. If the screen is destroyed while that flag is still set,
 * onDestroy builds a cancel or error result itself and gives it to the plugin for the path taken,
 * so that plugin still gets an answer.
 */
package com.norravia.sdkcall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norravia.sdkcall.tools.plugin.LoginEvents.FacebookPlugin;
import com.norravia.sdkcall.tools.plugin.LoginEvents.GoogleLoginPlugin;
import com.norravia.sdkcall.tools.plugin.LoginEvents.PayPlugin;
import com.norravia.sdkcall.tools.plugin.LoginEvents.TwitterPlugin;
import com.norravia.sdkcall.tools.plugin.PayEvent.PayUtils;
import com.norravia.sdkcall.tools.plugin.PayEvent.oneStore.OneStorePayPlugin;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.norravia.sdkcall.tools.entity.Platform;
import com.google.android.gms.common.api.Status;
import com.twitter.sdk.android.core.TwitterAuthException;

public class NorraViaContentActivity extends Activity {
    public static NorraViaContentActivity instance;
    /**
     * Holds ACTION_KEY from the launch extras, 0 when absent; onDestroy reads it again to choose
     * which plugin gets the fallback result.
     */
    private int intentAction;
    /**
     * Holds LOGIN_PLATFORM, 0 when absent, and is compared with Platform indices; if it matches
     * none of the three checked here, no login starts.
     */
    private int loginPlatfrom;

    /**
     * True from onCreate until a real activity result arrives or setIsActivityTrue(false) is
     * called; while it is true, onDestroy sends a fallback result.
     */
    private boolean isActivityTrue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static handle for other code to reach the running screen. Its onDestroy clears it unless
        // a newer screen has taken it, so it is null once the last screen is gone.
        instance = this;
        isActivityTrue = true;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // An intent without extras gets an empty Bundle, so both reads below fall back to 0 and
        // the login branch runs with platform 0.
        if (extras == null) {
            extras = new Bundle();
        }
        intentAction = extras.getInt("ACTION_KEY", 0);
        loginPlatfrom = extras.getInt("LOGIN_PLATFORM", 0);
        if (intentAction == 10005) {
            String productId = extras.getString("PRODUCTID");
            String extraData = extras.getString("EXTRADATA");
            String serverNo = extras.getString("SERVERNO");

            PayPlugin.getInstance().setExtraData(extraData);
            PayPlugin.getInstance().setServerTag(serverNo);
            PayUtils.getInstance().setProductId(productId);

            // A purchase starts only when the pay store id contains "onestore"; otherwise this
            // screen just stores the product data in PayPlugin and PayUtils.
            if (NorraViaUtils.getInstance().getPay_storeId().contains("onestore")) {
                OneStorePayPlugin.INSTANCE.pay(this, productId, extraData, "onestore", serverNo);
            }
        } else {
            // The platform checks are separate ifs, and each one whose index equals loginPlatfrom
            // runs.
            if (loginPlatfrom == Platform.FACEBOOK.getIndex()) {
                FacebookPlugin.getInstance().startFacebook(intentAction);
            }
            if (loginPlatfrom == Platform.TWITTER.getIndex()) {
                LogUtil.e("begin call twitter login.");
                // initTwitter gets the static instance, which was set to this screen at the top of
                // onCreate; startTwitter is skipped while TwitterPlugin reports a login in
                // progress.
                TwitterPlugin.getInstance().initTwitter(instance);
                if (!TwitterPlugin.getInstance().isLoging()) {
                    TwitterPlugin.getInstance().startTwitter(intentAction);
                }
            }
            if (loginPlatfrom == Platform.GOOGLE.getIndex()) {
                // The Google plugin is initialised with this screen before any action. Actions
                // 10001, 10002 and 10003 call login, link and unlink, and any other action only
                // initialises it.
                GoogleLoginPlugin.getInstance().init(this);
                if (intentAction == 10001) {
                    GoogleLoginPlugin.getInstance().login();
                }
                if (intentAction == 10002) {
                    GoogleLoginPlugin.getInstance().link();
                }
                if (intentAction == 10003) {
                    GoogleLoginPlugin.getInstance().unlink();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Failures while building or passing on the fallback result are caught and printed, so the
        // static instance below is still cleared.
        try {
            Intent intent = new Intent();
            // isActivityTrue is false once onActivityResult has run, so a screen that already
            // passed on a real result sends no second one.
            if (isActivityTrue) {
                if (intentAction == 10005) {
                    if (NorraViaUtils.getInstance().getPay_storeId().contains("onestore")) {
                        // The store plugin gets request code 2001, RESULT_OK and responseCode 1,
                        // through the same onActivityResult it receives real results from.
                        intent.putExtra("responseCode", 1);
                        OneStorePayPlugin.INSTANCE.onActivityResult(2001, Activity.RESULT_OK, intent);
                    }
                } else {
                    if (loginPlatfrom == Platform.TWITTER.getIndex()) {
                        // Twitter gets an auth_error holding a TwitterAuthException, with request
                        // code 140 and result code 1.
                        TwitterAuthException throwable = new TwitterAuthException("Failed to get authorization, bundle incomplete");
                        intent.putExtra("auth_error", throwable);
                        TwitterPlugin.getInstance().onActivityResult(140, 1, intent);
                    }
                    if (loginPlatfrom == Platform.FACEBOOK.getIndex()) {
                        // Facebook and Google each get RESULT_CANCELED; Google's intent carries a
                        // Status built with code 12501 and no message.
                        intent.putExtra("com.facebook.LoginFragment:Result", "");
                        FacebookPlugin.getInstance().onActivityResult(64206, RESULT_CANCELED, intent);
                    }
                    if (loginPlatfrom == Platform.GOOGLE.getIndex()) {
                        intent.putExtra("googleSignInStatus", new Status(12501, null));
                        GoogleLoginPlugin.getInstance().onActivityResult(121212, RESULT_CANCELED, intent);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag is cleared first so that onDestroy adds no fallback result after this real one.
        isActivityTrue = false;
        // No request-code check is made here; every result goes to all four plugins in this order.
        FacebookPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
        TwitterPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
        GoogleLoginPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
        OneStorePayPlugin.INSTANCE.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lets other code turn off the fallback result that onDestroy would otherwise send.
     */
    public void setIsActivityTrue(boolean isActivityTrue) {
        this.isActivityTrue = isActivityTrue;
    }
}
