/*
 * Connects the game to the AIHelp customer-support SDK. init starts the SDK, and its callback sets
 * a static flag that showFAQs checks before doing anything. showFAQs pushes the player's profile,
 * or an anonymous device-based user when there is no role id, and then opens the FAQ sections in a
 * conversation mode chosen from the AIHELP_MODE init parameter. setVIP pushes a profile tagged
 * with the app language and SIM country, and setFcmPushToken registers a Firebase push token. All
 * state is static and no instance is created.
 */
package com.norravia.sdkcall.tools.plugin.AppEvents;

import android.app.Activity;
import android.text.TextUtils;

import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.tools.entity.AiriLoginEntity;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.DeviceUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.utils.DeviceUuidFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class AiHelpPlugin {

    /**
     * Set only by the SDK's initialised callback. It stays false if init returned early for a
     * missing argument, or until the SDK reports that it is ready.
     */
    private static boolean mInitFlag = false;

    public static void init(Activity activity, String appKey, String domain, String appId) {
        // All three arguments must be non-empty; otherwise init returns without touching the SDK
        // and showFAQs keeps returning early.
        if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(appId)) {
            AIHelpSupport.init(activity, appKey, domain, appId);
            AIHelpSupport.setOnAIHelpInitializedCallback(new OnAIHelpInitializedCallback() {
                @Override
                public void onAIHelpInitialized() {
                    mInitFlag = true;
                }
            });
        }
    }

    public static void setFcmPushToken(String token) {
        LogUtil.d("setPushToken: "+token);
        AIHelpSupport.setPushTokenAndPlatform(token , PushPlatform.FIREBASE);
    }

    /**
     *
     * @param sdkVersion
     * @param serverId
     * @param roleId
     * @param roleName
     * @param roleCreateTime
     * @param moneyTotal
     * @param tags
     */
    public static void showFAQs(String sdkVersion, String serverId, String roleId, String roleName,String roleCreateTime, int moneyTotal, ArrayList<String> tags) {
        if (!mInitFlag) {
            LogUtil.e("AiHelpComponent have not init");
            return;
        }

        // With no role id, the user is reported as "anonymous" on server "-1" under the SDK's
        // device id. None of the tags or custom data below is sent in that case.
        if (TextUtils.isEmpty(roleId)) {
            UserConfig userConfig = new UserConfig.Builder()
                .setUserId(DeviceUuidFactory.id(null))
                .setServerId("-1")
                .setUserName("anonymous")
                .build();

            AIHelpSupport.updateUserInfo(userConfig);
        } else {
            // A null list is replaced, but a caller's non-null list gets serverId appended in
            // place, so reusing the same list adds it again on each call.
            if (tags == null) {
                tags = new ArrayList<>();
            }
            tags.add(serverId);
            String userTags = listToString(tags, ",");
            // Linked-account fields come from buildCustomData. The role details are added to the
            // same object, with moneyTotal stored as a number under "purchase".
            JSONObject customData = buildCustomData();
            try {
                customData.put("role-uid",roleId);
                customData.put("role-create",roleCreateTime);
                customData.put("sdk-version",sdkVersion);
                customData.put("purchase",moneyTotal);
            }catch(JSONException e) {
                e.printStackTrace();
            }
            LogUtil.d("setPushToken: "+NorraVia.SDKGetFirebaseToken());
            UserConfig userConfig = new UserConfig.Builder()
                .setUserId(roleId)
                .setUserName(roleName)
                .setServerId(serverId)
                .setUserTags(userTags)
                //users custom information string
                .setCustomData(customData.toString())
                //push token and push platform
                .setPushPlatform(PushPlatform.FIREBASE)
                .setPushToken(NorraVia.SDKGetFirebaseToken())
                .build();

            AIHelpSupport.updateUserInfo(userConfig);
        }



        int runMode = 0;
        try {
            // AIHELP_MODE must be stored as a Double. Exactly 1.0 selects bot support; any other
            // value, a missing key or a non-Double value leaves human support, because the cast or
            // unboxing error is caught.
            runMode = ((Double)NorraViaUtils.getInstance().getInitParams().get("AIHELP_MODE")).doubleValue()==1.0 ? 1 : 0;

        }catch (Exception e) {
            e.printStackTrace();
        }

        // The human-support button stays visible in the bot page in both modes, and the FAQ config
        // always offers a conversation.
        ConversationConfig conversationConfig =
                new ConversationConfig.Builder().setAlwaysShowHumanSupportButtonInBotPage(true).setConversationIntent(
                runMode==0?ConversationIntent.HUMAN_SUPPORT:ConversationIntent.BOT_SUPPORT
        ).build();
        FaqConfig faqConfig =
            new FaqConfig.Builder().setShowConversationMoment(ShowConversationMoment.ALWAYS)
                .setConversationConfig(conversationConfig).build();
        AIHelpSupport.showAllFAQSections(faqConfig);
    }

    /**
     * 扩展标签 包含 语言，国家代码
     *
     * @param activity
     * @param roleId
     * @param roleName
     * @param tags
     */
    public static void setVIP(Activity activity, String roleId, String roleName, ArrayList<String> tags) {
        // A non-null list is changed in place, gaining the app language and SIM country code. This
        // method does not check mInitFlag.
        if (tags == null) {
            tags = new ArrayList<>();
        }
        tags.add(DeviceUtils.getAppLanguage());
        tags.add(DeviceUtils.getSimCountryIso(activity));
        String userTags = listToString(tags, ",");
        LogUtil.d("setPushToken: "+ NorraVia.SDKGetFirebaseToken());
        UserConfig userConfig = new UserConfig.Builder()
            .setUserId(roleId)
            .setUserName(roleName)
            .setUserTags(userTags)
            .setSyncCrmInfo(true)
            .setPushPlatform(PushPlatform.FIREBASE)
            .setPushToken(NorraVia.SDKGetFirebaseToken())
            .build();

        AIHelpSupport.updateUserInfo(userConfig);
    }

    /**
     * Appends the separator after every element and then drops the last character, so ["a","b"]
     * with "," gives "a,b". A null or empty list, or a null separator, gives "".
     */
    private static String listToString(List<String> list, String separator) {
        if (list == null || list.size() == 0 || separator == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        for (String str : list) {
            sb.append(str).append(separator);
        }

        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Returns an empty object when no login entity is stored. Otherwise each linked account name
     * is added as text, so a null name becomes "null", and link-apple is always empty.
     */
    private static JSONObject buildCustomData() {
        JSONObject customData = new JSONObject();

        AiriLoginEntity loginEntity = NorraViaUtils.getInstance().getLoginEntity();
        if (loginEntity != null) {
            try {
                customData.put("sdk-uid",""+loginEntity.getAiriUID());
                customData.put("link-fb",""+loginEntity.getFacebook_username());
                customData.put("link-tw",""+loginEntity.getTwitter_username());
                customData.put("link-yostar",""+loginEntity.getYostar_username());
                customData.put("link-gmail",""+loginEntity.getGoogle_username());
                customData.put("link-apple","");
            }catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return customData;
    }
}
