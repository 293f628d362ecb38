package com.norravia.sdkcall.tools.config;

import com.google.gson.Gson;
import com.norravia.sdkcall.App;
import com.norravia.sdkcall.tools.entity.AssetConfigEntity;
import com.norravia.sdkcall.tools.utils.LogUtil;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The app's asset config (assets/SDKThirdPart.json): the log upload and network check settings.
 * It is read at SDK init; until then, or when the file is missing or unreadable, it is null.
 */
public class SdkConfig {

    private static final String ASSET_FILE = "SDKThirdPart.json";
    private static AssetConfigEntity currentAssetConfig;

    public static void setCurrentAssetConfig() {
        try (Reader reader = new InputStreamReader(App.getContext().getAssets().open(ASSET_FILE), StandardCharsets.UTF_8)) {
            currentAssetConfig = new Gson().fromJson(reader, AssetConfigEntity.class);
        } catch (Exception e) {
            LogUtil.e(ASSET_FILE + " can not be read: " + e);
            currentAssetConfig = null;
        }
    }

    public static AssetConfigEntity getCurrentAssetConfig() {
        return currentAssetConfig;
    }
}
