/*
 * Builds an Aliyun SLS log producer client from the current asset config and sends key-value log
 * entries through it. init must succeed before sendLog can do anything; until then, or after a
 * failed init, sendLog drops every entry because the client is still null. Each entry is sent with
 * the tags set during init.
 */
package com.norravia.sdkcall.tools.plugin.log;

import android.content.Context;
import android.util.Log;

import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.tools.config.SdkConfig;
import com.norravia.sdkcall.tools.entity.AssetConfigEntity;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;

import java.util.Map;

public class LogUploadComponent {
    private static String TAG = LogUploadComponent.class.getSimpleName();
    private static volatile LogUploadComponent instance;
    /**
     * Becomes true only after a client has been built and is never set back to false.
     */
    public static boolean isInit = false;
    private LogProducerClient client;

    public static LogUploadComponent getInstance() {
        if (instance == null) {
            synchronized (LogUploadComponent.class) {
                if (instance == null) {
                    instance = new LogUploadComponent();
                }
            }
        }

        return instance;
    }

    /**
     * Each call builds a new client and replaces any earlier one.
     */
    public void init(Context applicationContext) {
        AssetConfigEntity assetConfigEntity = SdkConfig.getCurrentAssetConfig();
        // Without the Ali log section there is nothing to connect to, so init returns with the
        // client left as it was.
        if (assetConfigEntity == null || assetConfigEntity.getAli() == null || assetConfigEntity.getAli().getLog() == null) {
            Log.e("NorraVia", "SDKThirdPart.json Log is error！");
            return;
        }

        AssetConfigEntity.Ali.Log log = assetConfigEntity.getAli().getLog();
        String endpoint = log.getEndpoint();
        String project = log.getProject();
        String logstore = log.getLogstore();
        String access_Key_Id = log.getAccess_Key_Id();
        String access_Key_Secret = log.getAccess_Key_Secret();

        try {

            LogProducerConfig config = new LogProducerConfig(endpoint, project, logstore, access_Key_Id, access_Key_Secret
                    // 可选参数设置请从此处添加
            );

            // These tags go with every entry this client sends, which lets uploads be grouped by
            // SDK version, package, device, environment and store.
            config.addTag("sdk_version", "2.5.5");
            config.addTag("bundle_id", NorraVia.instance.getPackageName());
            // The stored value is cast to String, and an empty string is used when no device id
            // has been saved yet.
            config.addTag("device_id", (String) NorraViaUtils.getInstance().getSp().getSharedPreference("DeviceUuidFactory", ""));
            config.addTag("env", NorraViaUtils.getInstance().getBaseUrl());
            config.addTag("channel", NorraViaUtils.getInstance().getPay_storeId());
            client = new LogProducerClient(config, new LogProducerCallback() {
                @Override
                public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {
                    // Logs each upload attempt's result, request id, error message, and raw and
                    // compressed byte counts.
                    Log.d("LogProducerCallback", String.format("%s %s %s %s %s", LogProducerResult.fromInt(resultCode), reqId, errorMessage, logBytes, compressedBytes));
                }
            });
            isInit = true;

        } catch (LogProducerException e) {
            e.printStackTrace();
        }
    }

    public void sendLog(Map<String, String> logParam) {
        // Entries are dropped without notice if the client is missing or the map is null or empty.
        if (client == null || logParam == null || logParam.size() == 0) return;
        com.aliyun.sls.android.producer.Log log = new com.aliyun.sls.android.producer.Log();
        log.putContents(logParam);
        client.addLog(log, 0);
    }
}
