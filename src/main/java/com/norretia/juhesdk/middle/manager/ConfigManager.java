/*
 * Loads the SDK configuration into a private SharedPreferences file and serves it through a lazily
 * created singleton. init must run first. It builds the table from channel id to class name, opens
 * the preferences and the shared editor, and reads the debug flag from the manifest metadata. On
 * the first successful run it also copies the app id, channel, key and channel-specific string
 * resources into the preferences. Most getters then read straight from the preferences with
 * defaults, and the stage and cache URL setters write through the editor that init created.
 */
package com.norretia.juhesdk.middle.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ConfigManager {
	static ConfigManager ins = null;

	private SharedPreferences settings = null;
	private boolean initialized = false;
	private boolean isDebug = false;
	private int sdkStage = 0;
	/**
	 * Keys have gaps (29, 37 and 45 to 56 are absent), and getChannelClassName sends any absent id
	 * to the key 0 entry.
	 */
	private Map<Integer, String> channelMap;

	/**
	 * Creates the singleton on the first call; the new object holds no preferences, editor or
	 * channel table until init runs.
	 */
	public static ConfigManager instance() {
		if (ins == null) {
			ins = new ConfigManager();
		}
		return ins;
	}

	/**
	 * Created in init and reused by every setter, so calling setSdkStage or setJuheCacheServerUrl
	 * before init throws a NullPointerException.
	 */
	private SharedPreferences.Editor localEditor;

	public void init(Context context) {
		channelMap = new HashMap<>();
		channelMap.put(0, "com.norretia.juhesdk.middle.channel.DefaultImp");
		channelMap.put(1, "com.norretia.juhesdk.middle.channel.YoFiImp");
		channelMap.put(2, "com.norretia.juhesdk.middle.channel.SQImp");
		channelMap.put(3, "com.norretia.juhesdk.middle.channel.OPPOImp");
		channelMap.put(4, "com.norretia.juhesdk.middle.channel.VIVOImp");
		channelMap.put(5, "com.norretia.juhesdk.middle.channel.CoolPayImp");
		channelMap.put(6, "com.norretia.juhesdk.middle.channel.AmigoPlayImp");
		channelMap.put(7, "com.norretia.juhesdk.middle.channel.LenovoImp");
		channelMap.put(8, "com.norretia.juhesdk.middle.channel.MeizuImp");
		channelMap.put(9, "com.norretia.juhesdk.middle.channel.HuaweiImp");
		channelMap.put(10, "com.norretia.juhesdk.middle.channel.YSDKImp");
		channelMap.put(11, "com.norretia.juhesdk.middle.channel.UCImp");
		channelMap.put(12, "com.norretia.juhesdk.middle.channel.G360Imp");
		channelMap.put(13, "com.norretia.juhesdk.middle.channel.BaiduImp");
		channelMap.put(14, "com.norretia.juhesdk.middle.channel.MiImp");
		channelMap.put(15, "com.norretia.juhesdk.middle.channel.BiliImp");
		channelMap.put(16, "com.norretia.juhesdk.middle.channel.G4399Imp");
		channelMap.put(17, "com.norretia.juhesdk.middle.channel.HeiShaImp");
		channelMap.put(18, "com.norretia.juhesdk.middle.channel.NubiaImp");
		channelMap.put(19, "com.norretia.juhesdk.middle.channel.MumuImp");
		channelMap.put(20, "com.norretia.juhesdk.middle.channel.TapTapImp");
		channelMap.put(21, "com.norretia.juhesdk.middle.channel.GbImp");
		channelMap.put(22, "com.norretia.juhesdk.middle.channel.YuMingImp");
		channelMap.put(23, "com.norretia.juhesdk.middle.channel.ZhongChenImp");
		channelMap.put(24, "com.norretia.juhesdk.middle.channel.LdImp");
		channelMap.put(25, "com.norretia.juhesdk.middle.channel.NoxImp");
		channelMap.put(26, "com.norretia.juhesdk.middle.channel.YouXiFanImp");
		channelMap.put(27, "com.norretia.juhesdk.middle.channel.GpImp");
		channelMap.put(28, "com.norretia.juhesdk.middle.channel.XiaoqiImp");
		channelMap.put(30, "com.norretia.juhesdk.middle.channel.UmarkImp");
		channelMap.put(31, "com.norretia.juhesdk.middle.channel.QidianImp");
		channelMap.put(32, "com.norretia.juhesdk.middle.channel.UmarkSdkImp");
		channelMap.put(33, "com.norretia.juhesdk.middle.channel.YeHuaImp");
		channelMap.put(34, "com.norretia.juhesdk.middle.channel.SiPuImp");
		channelMap.put(35, "com.norretia.juhesdk.middle.channel.BwhImp");
		channelMap.put(36, "com.norretia.juhesdk.middle.channel.ChangMengImp");
		channelMap.put(38, "com.norretia.juhesdk.middle.channel.HonorImp");
		channelMap.put(39, "com.norretia.juhesdk.middle.channel.TTsdkImp");
		channelMap.put(40, "com.norretia.juhesdk.middle.channel.g233Imp");
		channelMap.put(41, "com.norretia.juhesdk.middle.channel.mumayiImp");
		channelMap.put(42, "com.norretia.juhesdk.middle.channel.DownJoyImp");
		channelMap.put(43, "com.norretia.juhesdk.middle.channel.SamSungImp");
		channelMap.put(44, "com.norretia.juhesdk.middle.channel.WuFanImp");
		channelMap.put(57, "com.norretia.juhesdk.middle.channel.HuanXiImp");
		channelMap.put(64, "com.norretia.juhesdk.middle.channel.YouGuImp");
		Log.d("channelMapInit","init");


		// The preferences are opened only once per instance, so a repeated init reuses the same
		// SharedPreferences object.
		if (settings == null) {
			// 先从本地获取
			settings = context.getSharedPreferences("Juhe", Context.MODE_PRIVATE);
		}
		localEditor = settings.edit();
		Map<String, ?> localConfig = settings.getAll();
		if (localConfig.containsKey("SDK_STAGE")) {
			// setSdkStage stores this value with putInt, so the cast to Integer holds.
			sdkStage = (Integer) localConfig.get("SDK_STAGE");
		}

		try {
			String packageName = context.getPackageName();
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (appInfo == null) {
				return;
			}

			if (appInfo.metaData != null) {
				// Read on every init, even when the stored config is already complete; getBoolean
				// returns false when the key is absent.
				isDebug = appInfo.metaData.getBoolean("IS_DEBUG");
			}

			// After a run has committed JUHE_INITIALIZED, resources are not read again and the
			// stored values are reused. This path returns before the commit, so the initialized
			// field stays false.
			if (settings.getBoolean("JUHE_INITIALIZED", false)) {
				return;
			}
			String appIdStr = context.getResources().getString(context.getResources().getIdentifier("JUHE_APPID", "string", context.getPackageName()));
			// A non-numeric or empty resource makes parseInt throw, and the outer catch handles
			// it. For example, " 12 " trims to 12.
			int appid = appIdStr != null ? Integer.parseInt(appIdStr.trim()) : 0;
			localEditor.putInt("JUHE_APPID", appid);
			String channelStr = context.getResources().getString(context.getResources().getIdentifier("JUHE_CHANNEL", "string", context.getPackageName()));
			int channel = channelStr != null ? Integer.parseInt(channelStr.trim()) : 0;
			localEditor.putInt("JUHE_CHANNEL", channel);
			String appKeyStr = context.getResources().getString(context.getResources().getIdentifier("JUHE_APPKEY", "string", context.getPackageName()));
			localEditor.putString("JUHE_APPKEY", appKeyStr);

			if(channel==0){
				// A missing toast setting is tolerated; getShowReportToast then falls back to "0".
				try{
					String juhe_show_report_toast_str = context.getResources().getString(context.getResources().getIdentifier("JUHE_SHOW_REPORT_TOAST", "string", context.getPackageName()));
					localEditor.putString("JUHE_SHOW_REPORT_TOAST", juhe_show_report_toast_str);

				} catch (Exception e) {
					Log.e("channelMapInit", "configManager初始化失败：" + e.toString());
				}
			}

			// Unlike the toast setting, a missing SPLASH_TYPE resource for these channels aborts
			// the whole init through the outer catch.
			if (channel == 1 || channel == 22) {
				String splashTypeStr = context.getResources().getString(context.getResources().getIdentifier("SPLASH_TYPE", "string", context.getPackageName()));
				localEditor.putString("SPLASH_TYPE", splashTypeStr);
			}
			// Put last so the flag is written only when every earlier resource read succeeded.
			localEditor.putBoolean("JUHE_INITIALIZED", true);

		} catch (Exception e) {
			Log.e("channelMapInit", "configManager初始化失败：" + e.toString());
			// Returns without a commit. Puts already made stay pending on the shared editor and
			// are written by its next commit, for example in setSdkStage.
			return;
		}
		// commit writes synchronously before the initialized field is set.
		localEditor.commit();
		initialized = true;
	}


	public int getAppId() {
		return settings.getInt("JUHE_APPID", 0);
	}

	public Boolean getIsDebug() {
		return isDebug;
	}
	
	public int getJuheChannel() {
		return settings.getInt("JUHE_CHANNEL", 0);
	}

	public String getAppKey() {
		return settings.getString("JUHE_APPKEY", "");
	}

	public String getChannelClassName() {
		int channelId = getJuheChannel();
		Log.d("channelId",channelId+"");
		// For example, a stored channel of 29 is not a key, so the key 0 class name is returned.
		// Before init the table is null and this call throws.
		if (channelMap.containsKey(channelId)) {
			return this.channelMap.get(channelId);
		}
		return this.channelMap.get(0);
	}

	public int getSdkStage() {
		return sdkStage;
	}

	public void setSdkStage(int stage) {
		// Updates the in-memory value and persists it at once, so the next init reloads it from
		// SDK_STAGE.
		sdkStage = stage;
		localEditor.putInt("SDK_STAGE", sdkStage);
		localEditor.commit();
	}
	
	public String getSplashType() {
		return settings.getString("SPLASH_TYPE", "default");
	}

	public String getShowReportToast() {
		return settings.getString("JUHE_SHOW_REPORT_TOAST", "0");
	}

	/**
	 * Written only by setJuheCacheServerUrl, never by init, so this returns an empty string until
	 * a URL has been set.
	 */
	public String getJuheCacheServerUrl(){
		return settings.getString("juheCacheServerUrl","");
	}

	public void setJuheCacheServerUrl(String url){
		localEditor.putString("juheCacheServerUrl", url);
		localEditor.commit();
	}

}
