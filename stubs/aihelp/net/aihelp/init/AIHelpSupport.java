// Stand-in for AIHelp's AIHelpSupport (net.aihelp.init): customer support. init makes the
// install's device id and reports ready on the main thread; the user info and push token are
// kept; the FAQ screen is the user's to read, so showing it records and prints what was asked
// (one line a screen in AIHelpSupport.screens).
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.utils.DeviceUuidFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * init marks the class ready on the main looper and calls the registered callback; a callback set
 * after that is posted at once. Unlike AIHelp, showAllFAQSections opens no screen: it only prints
 * and appends a line to screens, and does nothing before ready.
 */
public class AIHelpSupport {
    public static final List<String> screens = new ArrayList<>();

    private static boolean ready;
    private static OnAIHelpInitializedCallback initializedCallback;
    private static UserConfig user;
    private static String pushToken;
    private static PushPlatform pushPlatform;

    public static void init(Context context, String appKey, String domain, String appId) {
        String deviceId = DeviceUuidFactory.id(context.getApplicationContext());
        System.out.println("AIHelp: init app " + appId + " at " + domain + ", device " + deviceId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (initializedCallback != null) {
                    initializedCallback.onAIHelpInitialized();
                }
            }
        });
    }

    public static void setOnAIHelpInitializedCallback(final OnAIHelpInitializedCallback callback) {
        initializedCallback = callback;
        if (ready) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onAIHelpInitialized();
                }
            });
        }
    }

    public static void setPushTokenAndPlatform(String token, PushPlatform platform) {
        pushToken = token;
        pushPlatform = platform;
        System.out.println("AIHelp: push token " + token + " (" + platform + ")");
    }

    public static void updateUserInfo(UserConfig config) {
        user = config;
        System.out.println("AIHelp: " + config);
        if (config.pushToken != null) {
            setPushTokenAndPlatform(config.pushToken, config.pushPlatform);
        }
    }

    public static void showAllFAQSections(FaqConfig config) {
        if (!ready) {
            System.out.println("AIHelp: not initialized, no FAQ screen");
            return;
        }
        String screen = "FAQ sections for " + user + ", push " + pushToken + " (" + pushPlatform + "), " + config;
        screens.add(screen);
        System.out.println("AIHelp: " + screen);
    }
}
