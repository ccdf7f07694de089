/*
 * Sets up process-wide state at start: it stores itself as the static instance and prepares the
 * database. In the main process only, it initializes the network library and registers a push
 * callback, and then it registers a crash handler. The push callback keeps the latest notification
 * and its content text and passes the "data" part to the network library. It also offers storage
 * folder helpers, a foreground check, package version lookups and exitApp, which tears services
 * and resources down in a fixed order.
 */
package com.rallador.flemwifi;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.rallador.flemwifi.api.NetLibApi;
import com.rallador.flemwifi.crash.CrashManager;
import com.rallador.flemwifi.crash.CrashManagerConstants;
import com.rallador.flemwifi.db.DBHelper;
import com.rallador.flemwifi.service.DeviceSynchService;
import com.rallador.flemwifi.utils.AppManager;
import com.rallador.rec.netlib.constants.NetworkLibConstants;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushNotifactionCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null only before the application object has started.
	 */
	private static MApplication instance = null;

	private XGNotifaction xGNotifaction;// 最近收到的推送通知
	/**
	 * The "content" field of the latest push's custom JSON. It is empty when that field is absent
	 * and keeps its earlier value when the JSON fails to parse.
	 */
	private String notifyContent;
	private boolean isAppActive;
	public static MApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getInstance already returns this object for the rest of startup.
		instance = this;
		// 初始化数据库
		DBHelper.newInstance(instance);
		// sdk和Push的初始化只需要在主进程中
		if (isMainProcess()) {
			initJNISdk();
			setXGPushConfig();
		}
		// Crash handling is set up in every process, unlike the SDK and push setup above.
		CrashManagerConstants.loadFromContext(this);
		CrashManager.registerHandler();
	}

	/**
	 * 初始化sdk
	 */
	private void initJNISdk() {
		NetLibApi.getInstance().init();// 初始化so
		NetLibApi.getInstance().setLog(NetworkLibConstants.LogLevel.CLOSE);// 设置日志输出
		NetLibApi.getInstance().setServer(NetworkLibConstants.ServerType.AMAZON_RELEASE);
		NetLibApi.getInstance().setNetworkIp();
	}

	private void setXGPushConfig() {
		NetLibApi.getInstance().setPushNotifactionCallback(new XGPushNotifactionCallback() {
			
			@Override
			public void handleNotify(XGNotifaction notifaction) {
				// Stored before parsing, so a notification whose custom content is not valid JSON
				// is still kept.
				xGNotifaction=notifaction;
				String customContent = notifaction.getCustomContent();
				try {
					JSONObject object=new JSONObject(customContent);
					// optString yields an empty string for a missing key, so cmdAnalysisPushMsg
					// gets empty data instead of the parse failing.
					String data=object.optString("data");
					notifyContent=object.optString("content");
					NetLibApi.getInstance().cmdAnalysisPushMsg(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 返回App的临时文件夹位置
	 */
	public File getTempDir() {
		return createFloder("/ruilian/temp/", true);
	}

	/**
	 * 返回App的图片存放目录
	 */
	public File getImgDir() {
		return createFloder("/ruilian/img/", true);
	}

	/**
	 * 返回App的日志文件存放位置
	 */
	public File getLogDir() {
		return createFloder("/ruilian/log/", true);
	}

	public File getApkDir() {
		return createFloder("/ruilian/apk/", true);
	}

	/**
	 * 创建一个文件夹(最多只会返回最内层文件夹)
	 * 
	 * @param path
	 *            　　文件夹的路径,相对于SDcard主目录(未挂载时相对于应用目录)
	 * @return 返回具体File对象
	 */
	private File createFloder(String path, boolean nomedia) {
		// When external storage is not mounted, the folder goes under the parent of getFilesDir,
		// so "/ruilian/temp/" becomes ruilian/temp inside the app's data directory. Otherwise it
		// sits under the external storage root.
		File file = null;
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			File sdPath = this.getFilesDir().getParentFile();
			file = new File(sdPath, path);
		} else {
			file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + path);
		}
		if (!file.exists()) {
			file.mkdirs();
		}

		// 创建.nomedia文件
		if (nomedia) {
			try {
				File noMediaFile = new File(file, ".nomedia");
				if (!noMediaFile.exists()) {
					noMediaFile.createNewFile();
				}
			} catch (IOException e) {
				Log.i("MyApplication", "Can't create \".nomedia\" file in application directory");
			}
		}
		return file;
	}

	// 判断在前台
	public boolean isAppOnForeground() {
		// True only when a process named after the package has foreground importance; a null
		// process list gives false.
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	
	public String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return (String) packageManager.getApplicationLabel(applicationInfo);
	}

	/**
	 * Falls back to 0 when the package lookup fails; getVersionName below falls back to an empty
	 * string the same way.
	 */
	public int getVersionCode() {
		int versionCode = 0;
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public String getVersionName() {
		String versionName = "";
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Both this pid and the package name must match, so a process running under another name
	 * returns false and onCreate skips SDK and push setup there.
	 */
	public boolean isMainProcess() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stops the sync service and shuts the network library down before the database is closed and
	 * AppManager finishes the exit. The null check skips closing when no database helper is held.
	 */
	public void exitApp() {
		Intent intent = new Intent(this, DeviceSynchService.class);
		stopService(intent);
		NetLibApi.getInstance().deInit();
		// 关闭数据库
		if (DBHelper.getInstance() != null) {
			DBHelper.getInstance().closeDB();
		}
		AppManager.getInstance().appExit(this);
	}

	public XGNotifaction getxGNotifaction() {
		return xGNotifaction;
	}

	public String getNotifyContent() {
		return notifyContent;
	}
	
	public boolean isAppActive() {
		return isAppActive;
	}
	
	public void setAppActive(boolean active) {
		this.isAppActive = active;
	}
	
	
}
