/*
 * Offers screen-brightness control, web-view launching and external links through one lazily
 * created shared instance. Every brightness and launch method works on the activity given to
 * setActivity, which also reads the system's maximum brightness into maxBrightness; brightness
 * fractions passed in and returned are scaled against that maximum. Writes to system settings go
 * through a permission check on Android M and later, which opens the system permission screen
 * instead of writing when access is missing. Web-view calls and message callbacks are forwarded to
 * WebViewListenerUtils and WebViewActivity.
 */
package com.ys.util.impl;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ys.webview.WebViewActivity;
import com.ys.webview.WebViewListenerUtils;
import com.ys.webview.WebViewMsgCallback;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class UtilApi {
    private static UtilApi api;
    private Activity mActivity;
    /**
     * 屏幕最大亮度
     */
    private int maxBrightness = 0;


    /**
     * Created on first call; all callers share this one instance, so the activity set last is the
     * one every method uses.
     */
    public static UtilApi getInstance() {
        if (api == null) {
            api = new UtilApi();
        }
        return api;
    }

    private UtilApi() {
        getMaxBrightness();
    }

    /**
     * Reads the platform's config_screenBrightnessSettingMaximum integer. While mActivity is still
     * null the first call throws and the catch sets 255; if the resource id is 0, maxBrightness
     * keeps its previous value.
     */
    private void getMaxBrightness() {
        try {
            mActivity.getResources();
            Resources systemResources = Resources.getSystem();
            int resId = systemResources.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
            if (resId != 0) {
                maxBrightness = systemResources.getInteger(resId);
            }
        } catch (Exception e) {
            //默认使用255
            maxBrightness = 255;
        } finally {
            Log.d("UtilApi", "maxBrightness=" + maxBrightness);
        }
    }


    public void callWebView(String type, String callParam, String callid) {
        // With no listener registered the call is dropped after logging.
        if(WebViewListenerUtils.getInstance().getCallWebViewListener()!=null){
            WebViewListenerUtils.getInstance().getCallWebViewListener().callWebView(type,callParam,callid);
        }else{
            Log.e("UtilApi", "CallWebViewListener is null");
        }
    }


    /**
     * 设置亮度模式
     *
     * @param brightnessType 设置亮度方式  0:手动调节      1:自动调节
     */
    public void setBrightnessMode(int brightnessType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without write access the mode is not applied: the system screen for granting it
            // opens with request code 1201, and the caller has to call again once access is given.
            if (!Settings.System.canWrite(mActivity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
                mActivity.startActivityForResult(intent, 1201);
            } else {
                setMode(brightnessType);
            }
        } else {
            setMode(brightnessType);
        }

    }

    /**
     * 获取亮度模式
     *
     * @return 当前亮度模式 + "," + 当前亮度(占最大亮度的占比) 例如 1,0.33
     */
    public String getBrightnessMode() {
        String result = "";
        try {
            int brightness = Settings.System.getInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            Log.d("UtilApi", "current screenBrightness=" + brightness);
            // Example: brightness 85 with maximum 255 gives 0.3333, formatted to 0.33, so in
            // automatic mode 1 the result is 1,0.33.
            float percent = (float) brightness / maxBrightness;
            // Formatted with a dot whatever the device's locale, so that Float.valueOf reads it.
            DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));//保留两位小数
            float currentBrightness = Float.valueOf(decimalFormat.format(percent));
            int curMode = Settings.System.getInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            result = curMode + "," + currentBrightness;
        } catch (Settings.SettingNotFoundException e) {
            // Returned when either the brightness or the mode setting cannot be read.
            result = "2,1.0";
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置亮度
     *
     * @param value =(0,1]之间的小数，例如设置值的结果为 当前系统最大亮度的5/10，则brightnessValue的值为 5/10 = 0.5
     */
    public void setBrightness(float value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(mActivity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
                mActivity.startActivityForResult(intent, 1201);
            } else {
                realSetBrightness(value);
            }
        } else {
            realSetBrightness(value);
        }
    }

    public void realSetBrightness(float brightnessValue) {

        ContentResolver resolver = mActivity.getContentResolver();
        //获取当前的亮度模式
        try {
            int curMode = Settings.System.getInt(mActivity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
            // The level is written in manual mode so that automatic adjustment does not replace
            // the value set below.
            if (curMode != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                //先设置为手动调节模式
                Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System
                        .SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Scales the fraction to the device range and truncates: 0.5 with maximum 255 gives 127.
        int curBrightnessValue = (int) (brightnessValue * maxBrightness);
        Uri uri = android.provider.Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        android.provider.Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS,
                curBrightnessValue);
        // Notifies observers of the brightness setting that its value has changed.
        resolver.notifyChange(uri, null);

    }


    public void setMode(int brightnessType) {
        ContentResolver resolver = mActivity.getContentResolver();
        // Only the manual (0) and automatic (1) mode values are written; anything else is logged
        // and ignored.
        if (brightnessType == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC ||
                brightnessType == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            Log.d("UtilApi", "亮度模式: " + brightnessType);
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessType);
        } else {
            Log.e("UtilApi", "模式错误: " + brightnessType);
        }
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
        // The constructor ran with no activity, so the maximum is read again now.
        getMaxBrightness();
    }

    /**
     * 检测是否有修改屏幕亮度模式 权限，没有申请
     *
     * @return 有权限返回 true; 没有权限返回false
     */
    public boolean hasWriteSettingPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(mActivity);
        }
        // Before Android M no runtime grant is needed, so this reports true.
        return true;
    }


    /**
     * 打开webview
     */
    public void openWebView(String locUrl, boolean isLandscape) {
        if (mActivity == null) {
            Log.e("UtilApi", "activity is null");
            return;
        }
        WebViewActivity.startWebViewActivity(mActivity, locUrl, isLandscape);

    }

    /**
     * 设置webview消息回调
     */
    public void setWebViewMsgCallback(WebViewMsgCallback callback){
        WebViewListenerUtils.getInstance().setMsgCallback(callback);
    }

    /**
     * 链接到第三方应用
     */
    public boolean linkThirdApp(String url) {
        Log.d("UtilApi", "linkThirdApp:" + url);
        // Returns false without launching when there is no activity or the url is null or empty.
        if (mActivity == null || TextUtils.isEmpty(url)) {
            Log.e("UtilApi", "activity or url is null ");
            return false;
        }
        try {

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any failure here, such as no app being able to handle the uri, is logged and
            // reported as false.
            mActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e("UtilApi", "link error: " + e.getMessage());
        }
        return false;
    }

}
