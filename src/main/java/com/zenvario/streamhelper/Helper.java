package com.zenvario.streamhelper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Static helper that reads byte ranges from a packaged asset, or from the main obb when the asset
 * is absent. init must run first, because the stream map and asset manager start out null.
 */
public class Helper {
	private static Activity mainActivity;

	private static AssetManager assetManager;

	private static HashMap<String, InputStream> streamMap;

	private static String obbPath = "";

	private static ZipResourceFile obbFile;

	private static int versionCode;
	
	public static void init(Activity activity){
		mainActivity = activity;
		assetManager = activity.getAssets();
		streamMap = new HashMap<String, InputStream>();

		versionCode = getVersionCode(mainActivity);

		obbPath = mainActivity.getObbDir().getPath();
		// The file name is main.<versionCode>.<package>.obb. For example, version 12 gives
		// <obbDir>/main.12.<package>.obb.
		obbPath += "/main." + versionCode + "."+ getAppPackageName(mainActivity) + ".obb";
	}
	
	public static void CloseStream(String assetPath) throws IOException {
		if (streamMap.containsKey(assetPath)) {
			InputStream inputStream = streamMap.get(assetPath);
			inputStream.close();
			streamMap.remove(assetPath);
		}
	}
	
	public static void CloseStreamAll() throws IOException {
		for(InputStream s: streamMap.values()){
			s.close();
		}
		
		streamMap = new HashMap<String, InputStream>();
	}
	
	public static boolean IsInPackage(String assetPath){
		InputStream inputStream = null;
		try {
			inputStream = assetManager.open(assetPath);
			// The stream only tells that the asset exists.
			inputStream.close();
		} catch (IOException error) {
			
		}
		// Any IOException on open counts as "not in package", so LoadBytes falls back to the obb.
		return (inputStream != null);
	}
	
	public static byte[] LoadBytes(String assetPath, int start, int size) {
		if (IsInPackage(assetPath)) {
			return LoadBytesFromAsset(assetPath, start, size);
		} else {
			return LoadBytesFromObb(assetPath, start, size);
		}
	}
	
	public static byte[] LoadBytesFromAsset(String assetPath, int start, int size) {
		try {
			InputStream inputStream = null;

			if (streamMap.containsKey(assetPath)) {
				inputStream = streamMap.get(assetPath);
			} else {
				inputStream = assetManager.open(assetPath);
				streamMap.put(assetPath, inputStream);
			}

			byte[] data = new byte[size];
			// Open streams are cached and reused. The reset rewinds the shared stream, so start is
			// counted from the beginning of the file and not from where the last read stopped.
			inputStream.reset();
			inputStream.skip(start);
			// A single read can return fewer than size bytes, and any bytes it does not fill stay
			// zero.
			inputStream.read(data, 0, size);

			return data;
		} catch (IOException e) {
			Log.v("LuaConfigRead", e.getMessage());
			Log.v("LuaConfigRead", e.toString());
			// Returns null on any IOException, so callers must check for null.
			return null;
		}
	}

	public static byte[] LoadBytesFromObb(String assetPath, int start, int size) {
		try {
			if (obbFile == null) {
				// The obb zip is opened once, on the first obb read, and then kept.
				obbFile = new ZipResourceFile(obbPath);
			}

			InputStream inputStream = null;
			if (streamMap.containsKey(assetPath)) {
				inputStream = streamMap.get(assetPath);
			} else {
				// Inside the obb, entries sit under assets/, the same layout as in the APK.
				inputStream = obbFile.getInputStream("assets/" + assetPath);
				streamMap.put(assetPath, inputStream);
			}

			byte[] data = new byte[size];
			inputStream.reset();
			inputStream.skip(start);
			inputStream.read(data, 0, size);

			return data;
		} catch (IOException e) {
			Log.v("LuaConfigRead Obb", e.getMessage());
			Log.v("LuaConfigRead Obb", e.toString());
			return null;
		}
	}


private static String getAppPackageName(Activity activity) {
		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		return activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
	}

	/**
	 * @brief  获取app version信息
	 * @param activity 上下文
	 * @return 版本信息
	 */
	private static int getVersionCode(Activity activity) {
		PackageManager packageManager;
		PackageInfo packageInfo;
		// Stays 0 if the package lookup fails, which makes the obb name main.0.<package>.obb.
		int version = 0;
		try {
			packageManager = activity.getPackageManager();
			packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
			version = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
}
