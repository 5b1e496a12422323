/*
 * Cordova host activity that decides at startup whether to load the web app directly or run a
 * shell self-update first. onCreate registers the link receiver and records the static instance,
 * then showUpdateMsg reads the update_type preference (1 optional, 2 forced, 3 delayable). It
 * either shows a dialog, whose listener leads to confirmDownloadOnWifi and the downloadApk
 * variants, or posts message 1 to the main-thread handler. The download methods share apkPath,
 * paused, downloading, cancelled and the progress widgets with the helper listener and thread
 * classes, and they report back through handler message codes. Pages are loaded through launchUrl,
 * which showUserGuideOrLoad sets, and loadPageUrl resolves relative pages against url.
 */
package com.prilalix.framework;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.prilalix.api.RequestBuilder;
import com.prilalix.api.http.PostRequest;
import com.prilalix.cache.AppHelper;
import com.prilalix.log.LogManager;
import com.prilalix.loc.QDlocation;
import com.prilalix.net.HttpHelper;
import com.prilalix.network.Downloader;
import com.prilalix.usergiude.UserGiudeActivity;
import com.prilalix.util.AppUtils;
import com.prilalix.util.Md5Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.cordova.DroidGap;

/**
 * NewApi lint warnings are suppressed for the whole class, so API-level checks on the newer
 * framework calls below are not enforced at build time.
 */
@SuppressLint("NewApi")
public  class ShellActivity extends DroidGap{
	/**
	 * Assigned in onCreate before buildApkPath, showUpdateMsg and the download methods run; those
	 * read directories and preferences through it, so they need onCreate to have run first.
	 */
	public static ShellActivity instance;
	
	int apkSize;
	/**
	 * progressBar, statusText and progressDialog stay null until showDownloadDialog creates them.
	 */
	ProgressBar progressBar;
	TextView statusText;
	AlertDialog progressDialog;
	/**
	 * Assigned by downloadApkForced and downloadApkWithProgress; downloadApk uses a local
	 * Downloader and leaves this field untouched.
	 */
	Downloader downloader;
	Downloader splashDownloader;
	private AlertDialog.Builder dialogBuilder;
	/**
	 * notificationManager and notification are filled only by createNotification.
	 */
	NotificationManager notificationManager;
	Notification notification;
	AppHelper appHelper;
	/**
	 * Set in onCreate to the files directory with a trailing slash.
	 */
	String filesDirPath = "" ;
	private LinkReceiver linkReceiver;
	/**
	 * Every download writes here, and the MD5 of this file decides whether a download is skipped;
	 * onCreate fills it through buildApkPath.
	 */
	String apkPath = "";
	
	/**
	 * Comes from the manifest meta-data "url", with view/index/index.html as the fallback in
	 * loadLaunchPage; loadPageUrl takes protocol and host from it.
	 */
	private String url = "";
	/**
	 * Set by showUserGuideOrLoad and loaded by loadLaunchUrl, either at once or after the guide
	 * activity returns.
	 */
	private String launchUrl = "";//要加载的地址
	private String tempName = "";
	int downloadedSize = 0;
	/**
	 * True between onPause and onResume; while it is true, the download methods download again
	 * even when the MD5 already matches.
	 */
	boolean paused = false;
	/**
	 * loadLaunchPage does nothing once setInitialized(true) has been called; nothing in this class
	 * sets it itself.
	 */
	private boolean initialized = false;
	 /**
	  * downloading is set true only by downloadApk, and cancelled is reset to false at the start
	  * of every download method.
	  */
	 boolean downloading = false;
	 boolean cancelled = false;
	

	
	public ShellActivity() { 
	}
	
	/**
	 * Bound to the main looper, so messages posted from background threads are handled on the UI
	 * thread; MainHandler interprets the what codes.
	 */
	public Handler handler = 
	 new MainHandler(this,Looper.getMainLooper()) ;
	/**
	 * Posts the splash work to the UI thread so callers on any thread can use it; msec is passed
	 * through unchanged.
	 */
	@Override
	protected void showSplashScreen(int msec) {
		runOnUiThread(new SplashShowRunnable(this, ShellActivity.this, msec));
	}
	
	/**
	 * 按启动地址的协议和主机加载相对路径的页面
	 * @param url2load
	 */
	void loadPageUrl(String url2load) {
		if(url == null || "".equals(url))
			loadUrl("file:///android_asset/www/"+url2load);
		else{
			try {
				URL launchAddress = new URL(this.url);
				String protocol = launchAddress.getProtocol();
				
				if(!"file".equals(protocol)){
					String host = launchAddress.getHost();
					
					loadUrl(protocol+"://"+host+"/"+url2load);
				}
				else{
					loadUrl("file:///android_asset/www/"+url2load);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				
				// A relative launch address such as the default view/index/index.html is not a
				// valid URL, so it lands here; a leading view/ is stripped and JavaScript
				// redirects relative to the current page, so view/a.html gives
				// redirect('../a.html').
				String tmp = url2load;
				tmp = tmp.indexOf("view/")==0? tmp.substring(5) : tmp;
					
				this.sendJavascript("redirect('../"+tmp+"');");
			}
		}
		
		
		
	}
	/**
	 * 打开默认浏览器；
	 * @param url
	 */
	final void openUrlInBrowser (String url) {
	    // Hands the URL to whichever activity handles ACTION_VIEW; startActivity throws if there
	    // is none.
	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    startActivity(intent);
	}
	
	/**
	 * Both branches stay in app-private storage: the files directory when external storage reports
	 * mounted, otherwise the cache directory. A trailing slash is added only if missing.
	 */
	private String buildApkPath(String name){
		String  filePath;
		if (Environment.getExternalStorageState().equals(  
	            Environment.MEDIA_MOUNTED)) {  
			String extPath = instance.getFilesDir().getAbsolutePath();
			
			if(!extPath.substring(extPath.length()-1).equals("/")){
				extPath = extPath+"/";
			}
			filePath = extPath+name;
	    }else{
	    	filePath = instance.getCacheDir().getAbsolutePath()+"/"+name;
	    }
		return filePath;
	}

	/**
	 * 处理链接.
	 * @param link
	 */
	final void handleLink(String link){
		Message msg = new Message();
		msg.what = 101;
		if(!link.contains("http://") && !link.contains("https://")){
			while(link.charAt(0)=='/')
				link = link.substring(1);
			msg.what = 100;
		}
		msg.obj = link;
		// Posting to the main handler lets the receiver and onCreate hand off links without
		// touching the web view on their own thread.
		handler.sendMessage(msg);
	}
	
	private void handleClientId(String clientId) {
	}

	
	
	/**
	 * The receiver object is created once and reused. The action ends with the package name, so
	 * each app built on this shell listens on its own action string.
	 */
	private void registerLinkReceiver(){
		if(linkReceiver == null){
			linkReceiver = new LinkReceiver(this);
		}
		IntentFilter filter = new IntentFilter();  
		filter.addAction("com.prilalix.intent.action.GE_TUI_ACTION_LINK"+getPackageName());
		registerReceiver(linkReceiver,filter);
	}
	
	
	
	
	/**
	 * Sends the same version and device fields as checkFramework, but NoopResponseListener handles
	 * the reply.
	 */
	final void checkDelayUpdate(){
		AppUtils.logDebug("doNetDelayUpdate");
		String channel = AppUtils.getChannel(instance);
		String req = RequestBuilder.buildDelayUpdateJson(this, channel, AppUtils.getAppVersionName(instance), AppUtils.readWebVersion(instance, "root"), AppUtils.getDeviceId(instance),   AppUtils.getDeviceModelInfo()[1]);
		PostRequest request = new PostRequest(this);
		request.setUrl("https://update.shellapp.example/entry.php");
		request.addParam("req", req);
		HttpHelper.getInstance().sendAsync(request,new NoopResponseListener(this));
	}
	



	/**
	 * Packs channel, shell version, root web version, device id and model (element 1 of
	 * getDeviceModelInfo) into one req parameter. UpdateInfoListener handles the reply
	 * asynchronously, so nothing here blocks.
	 */
	final void checkFramework() {
		AppUtils.logDebug("doNetCheckFramework");
		String channel = AppUtils.getChannel(instance);
		String req = RequestBuilder.buildCheckShellVersionJson(this, channel, AppUtils.getAppVersionName(instance), AppUtils.readWebVersion(instance, "root"),
				AppUtils.getDeviceId(instance),   AppUtils.getDeviceModelInfo()[1]);
		PostRequest request = new PostRequest(this);
		request.setUrl("https://update.shellapp.example/entry.php");
		AppUtils.logDebug("doNetCheckFramework:req"+req);
		request.addParam("req", req);
		HttpHelper.getInstance().sendAsync(request,new UpdateInfoListener(this));
	}
	
	/**
	 * Posts a tap-to-install notification with id 2; noticeInstallApkOld uses id 0, so the two do
	 * not replace each other.
	 */
	final void noticeInstallApkNew() {
		AppUtils.logDebug("noticeInstallApkNew");
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
		  
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);  
        builder.setSmallIcon(DrawableIds.icon);
        builder.setDefaults(Notification.DEFAULT_ALL);  
        
        builder.setContentTitle(getResources().getString(StringIds.app_name)+"新版本下载完成");
        builder.setContentText("点击安装最新版本");  
        builder.setAutoCancel(true);  
        // 指定一个Intent  
        Intent intent = new Intent("android.intent.action.VIEW");  
         
        AppUtils.logDebug("下载安装地址"+apkPath);
        // The file URI points at apkPath, so the APK must already be written there when the user
        // taps.
        intent.setDataAndType(Uri.parse("file://" + apkPath),  
                "application/vnd.android.package-archive");  

        // 创建一个 PendingIntent 栈  
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);  

        // 把之前创建的 Intent 添加到 stack  
        stackBuilder.addNextIntent(intent);  

        // FLAG_UPDATE_CURRENT makes a repeated call with request code 0 keep the pending intent
        // but refresh its extras.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,  
                PendingIntent.FLAG_UPDATE_CURRENT);  

        builder.setContentIntent(pendingIntent);  

        manager.notify(2, builder.getNotification());  
	}
	
	/**
	 * Prepares but does not post a notification using the framework_notification layout, and keeps
	 * it and the manager in fields. Its content intent wraps an empty Intent.
	 */
	final void createNotification(){
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        
        String fileName = this.getResources().getString(StringIds.app_name);
        int icon = DrawableIds.icon;
        long when = System.currentTimeMillis();
        notification = new Notification(icon, fileName, when);
        
        RemoteViews contentView = new RemoteViews(getPackageName(), LayoutIds.framework_notification);
        notification.contentView = contentView;
        Intent notificationIntent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, StringIds.app_name, notificationIntent, 
        	PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;
	}
	

	/**
	 * Finds the task whose base activity is this component and reports whether it holds more than
	 * one running activity; a numRunning of 2 makes onCreate finish this copy.
	 */
	private boolean isAlreadyRunning()
    {
        int count = 0;  
        
        ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo info : list) {
        	
			if (info.baseActivity.toString().equals(this.getComponentName().toString())) {
				count = info.numRunning;
				break;
			}
		}
      
        return count > 1;
    }
	
	/**
	 * A missing or empty "url" meta-data falls back to the bundled index page, after which the
	 * guide or the page is shown and the shortcut check runs.
	 */
	public void loadLaunchPage() {
		if(!initialized ){
			url = AppUtils.getMetaData("url", ShellActivity.this);
			AppUtils.logDebug("url:"+url);
			if(url == null || "".equals(url)){
				url = "view/index/index.html";
			}
			AppUtils.logDebug("**************");
			showUserGuideOrLoad(url);
			createShortcutIfNeeded();
		}
	}
	/**
	 * 显示更新信息
	 * @param activity
	 */
	public void showUpdateMsg(Context activity){
		AppUtils.logDebug("showUpdateMsg");
		
		// Every update branch also needs the stored new shell version to differ from the installed
		// version name and a non-empty download URL. Example: update_type 2, stored 1.1, installed
		// 1.0, URL present gives the forced dialog; stored 1.0 falls through to message 1.
		if("1".equals(AppUtils.getStringPref(activity, "update_type",""))
				&& !AppUtils.getStringPref(activity, "new_shell_version_shell","").equals(AppUtils.getAppVersionName(activity))
				&& !"".equals(AppUtils.getStringPref(activity, "download_url_shell",""))
				){//此时为非强制更新 ,而且有新版本才显示对话框						
			
			AppUtils.logDebug("非强制更新");
			// On Wi-Fi the optional update skips the dialog: the launch page loads and
			// StartupThread starts alongside it.
			if ("wifi".equalsIgnoreCase(AppUtils.getNetworkType(activity))) {
				//如果不稍后提示 直接下载
				loadLaunchPage();
				(new StartupThread(this)).start();
			}else{
				// On other networks the user chooses; the prompt text comes from update_tip_shell,
				// with a built-in default.
				AppUtils.showConfirmDialog(activity, null, AppUtils.getStringPref(activity,"update_tip_shell","发现新版本是否更新？"), "立即更新", "下次再说", new UpdateContextListener(this,activity));
			}
		}
		else if("2".equals(AppUtils.getStringPref(activity, "update_type",""))
				&& !AppUtils.getStringPref(activity, "new_shell_version_shell","").equals(AppUtils.getAppVersionName(activity))
				&& !"".equals(AppUtils.getStringPref(activity, "download_url_shell",""))
				){//强制更新
			AppUtils.logDebug("强制更新");
			// Unlike the other branches, the second button here ends the process through
			// ForceUpdateListener instead of continuing to the page.
			AppUtils.showConfirmDialog(activity, null, AppUtils.getStringPref(activity,"update_tip_shell","发现新版本是否更新？"), "立即更新", "退出", new ForceUpdateListener(this,activity));
		}
		else if("3".equals(AppUtils.getStringPref(activity, "update_type",""))
				&& !AppUtils.getStringPref(activity, "new_shell_version_shell","").equals(AppUtils.getAppVersionName(activity))
				&& !"".equals(AppUtils.getStringPref(activity, "download_url_shell",""))
				){//此时为可选强制更新 ,而且有新版本才显示对话框						
			
			AppUtils.logDebug("可选强制更新");
			// UpdateConfirmListener handles the delayable choice.
			AppUtils.showConfirmDialog(activity, null, AppUtils.getStringPref(activity,"update_tip_shell","发现新版本是否更新？"), "立即更新", "延迟更新", new UpdateConfirmListener(this,activity));
		}
		else{//没有新版本直接加载page
			AppUtils.logDebug("没有更新正常启动");
			// Posting instead of loading directly means the normal start runs on the main looper
			// after onCreate has returned.
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * The guide appears only when the show_usergiude meta is exactly "on" and the onUserGiude
	 * preference is still false. The preference is set right after the guide is launched, so it
	 * shows once per install.
	 */
	public void showUserGuideOrLoad(String url){
		launchUrl  = url;
		String showGuide = AppUtils.getManifestMeta("show_usergiude", ShellActivity.this);
		if (showGuide == null || !"on".equals(showGuide) || AppUtils.getBooleanPref(
				instance, "onUserGiude", false)) {//未设置引导页面或引导页面结束后直接加载url
			//加载传入的URL或者(初始化的URL)
			loadLaunchUrl();
		} else {
			//显示引导页面，结束时调用loadUrl(launchUrl)
			int[] imgpaths = { DrawableIds.usergiude_1, DrawableIds.usergiude_2,
					DrawableIds.usergiude_3 };
			int[] xqd_imgpaths = { DrawableIds.usergiude_1, DrawableIds.usergiude_2,
					DrawableIds.usergiude_3 };
			Intent intent = new Intent(ShellActivity.this,UserGiudeActivity.class);
	
			// The channel meta-data is compared without regard to case.
			if("com.prilalix.xqd".equalsIgnoreCase(AppUtils.getManifestMeta("channels", ShellActivity.this))){
				intent.putExtra("imgpath", xqd_imgpaths);
			} else {
				intent.putExtra("imgpath", imgpaths);
			}
			// onActivityResult matches request code 1235 and loads launchUrl whatever the guide's
			// result code.
			startActivityForResult(intent, 1235);
			AppUtils.setBooleanPref(instance, "onUserGiude", true);
		}
	}

	
	/**
	 * Runs chmod as a separate process with its arguments joined by spaces; the process is not
	 * waited on, and an IOException is only logged.
	 */
	public void chmodFile(String permission, String path) {
		try {
			String cmd = "chmod "+ permission + " " + path;
            Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
	/**
	 * The isShowIcon flag lives in its own preferences file of the same name.
	 */
	public void createShortcutIfNeeded(){
		final String isShowIcon = "isShowIcon";
		final SharedPreferences preferences = getSharedPreferences(isShowIcon,
				android.content.Context.MODE_PRIVATE);
		boolean iconShown = preferences.getBoolean(isShowIcon, false);
		// The flag is written only on this branch, right after InitThread starts, so the attempt
		// is made at most once. When the launcher already has the shortcut, the flag stays false
		// and the check repeats on later launches.
		if (!iconShown && !AppUtils.hasLauncherShortcut(ShellActivity.this, getPackageName())) {
			AppUtils.logDebug("没有快捷方式");
			(new InitThread(this)).start();
			//将状态保存到sp中
     		SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(isShowIcon, true);
			// commit writes synchronously, so the flag is on disk before the method returns.
			editor.commit();
		}else{
			AppUtils.logDebug("有快捷方式");
		}
	}
	/**
	 * On Wi-Fi the download thread starts at once. Any other network type, including an unknown
	 * one, asks first, and ShellDialogListener handles the answer.
	 */
	public void confirmDownloadOnWifi(Context context){
		//确认下载框
		if(!"wifi".equalsIgnoreCase(AppUtils.getNetworkType(context))){
			AppUtils.showConfirmDialog(context, null, "检测到您当前不是wifi方式，是否下载?", "下载", "取消", new ShellDialogListener(this));
		}else{
			startWifiDownload();
		}
	}
	
	
	/**
	 * Resolves this package's launcher activity by querying all MAIN/LAUNCHER activities and
	 * taking the first whose package matches.
	 */
	public void createShortcut() {
		// 快捷方式启动的Intent
		Intent shortcutIntent = new Intent();

		Intent intent = new Intent("android.intent.action.MAIN", null);
		intent.addCategory("android.intent.category.LAUNCHER");
		final PackageManager packageManager = getPackageManager();
		List<ResolveInfo> resolveInfos = packageManager
				.queryIntentActivities(intent, 0);

		String activityName = "";
		for (int i = 0; i < resolveInfos.size(); i++) {
			ResolveInfo resolveInfo = resolveInfos.get(i);
			if (resolveInfo.activityInfo.packageName
					.equalsIgnoreCase(getPackageName())) {
				activityName = resolveInfo.activityInfo.name;

				break;
			}
		}
		Class<?> activityClass = null;
		try {
			// 类名
			activityClass = Class.forName(activityName);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		// If no activity matched, activityName stays empty and the ClassNotFoundException above is
		// only logged, leaving activityClass null here.
		shortcutIntent.setClass(this, activityClass);
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Legacy launcher broadcast; launchers match shortcuts by name and intent.
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, this
				.getString(StringIds.app_name).trim());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		// Asks the launcher not to add a second icon with the same name.
		shortcut.putExtra("duplicate", false);

		// 快捷方式的图标
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				ShellActivity.this, DrawableIds.icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		// 发送创建快捷方式的广播
		sendBroadcast(shortcut);
	}

	/**
	 * Launchers remove by name and intent, so this targets this activity's own class, which must
	 * be the class createShortcut resolved.
	 */
	public void removeShortcut() {
		Intent shortcut = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");
		// 名字
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, this
				.getString(StringIds.app_name).trim());
		// 快捷方式的动作
		Intent shortcutIntent = new Intent();
		shortcutIntent.setClass(this, this.getClass());
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		sendBroadcast(shortcut);
	}

	/**
	 * 开始安装
	 */
	protected void installDownloadedApk() {
		// Installation runs on InstallApkThread, not on the caller's thread.
		AppUtils.logDebug("下载完成开始安装");
		(new InstallApkThread(this)).start();
	}
	/**
	 * If apkPath holds no file, the placeholder md5apk stays; a normal hex digest in md5_shell
	 * cannot equal it, so the download goes ahead.
	 */
	public void downloadApk(){
		AppUtils.logDebug("downloadApk");
		cancelled = false;
		String md5apk = "md5apk";
		try {
			md5apk = Md5Util.md5Hex(new FileInputStream(apkPath));
			AppUtils.logDebug("md5apk>>>>" + md5apk);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// On an MD5 match while not paused, message 6 is posted and nothing is downloaded; while
		// paused, the download runs again anyway.
		if (md5apk.equalsIgnoreCase(AppUtils.getStringPref(instance, "md5_shell",""))) {
			// md5相同,已经下载过.
			downloading = false;
			AppUtils.logDebug("已经下载过");
			if(!paused){
				handler.sendEmptyMessage(6);
				return;
			}
		}
		// Local instance, so the downloader field is not changed; WifiDownloadListener receives
		// this instance directly.
		Downloader downloader = new Downloader(AppUtils.getStringPref(instance, "download_url_shell",""),apkPath);
		AppUtils.logDebug("download_url_shell:"+AppUtils.getStringPref(instance, "download_url_shell",""));
		downloader.setResumable(true);
		downloading = true;
		downloader.setListener(new WifiDownloadListener(this, downloader));
		try {
			downloader.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The thread started here chooses the update path; nothing runs on the calling thread.
	 */
	public void startUpdateThread() {

		(new UpdateTypeDispatchThread(this)).start();
	}

	/**
	 * 开始wifi下载
	 */
	public void startWifiDownload() {
		(new UpdateFlowThread(this)).start();
	}
	
	/**
	 * 开始下载安装包
	 */
	public void downloadApkForced(){
		// Same MD5 skip as downloadApk but posts 5 on a match. Otherwise the downloader goes into
		// the field, 3 is posted before start, and -1 is posted if start throws. downloading is
		// never set here.
		AppUtils.logDebug("downloadApkCompulsory");
		cancelled = false;
		String md5apk = "md5apk";
		try {
			md5apk = Md5Util.md5Hex(new FileInputStream(apkPath));
			AppUtils.logDebug("md5apk>>>>" + md5apk);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (md5apk.equalsIgnoreCase(AppUtils.getStringPref(instance, "md5_shell",""))) {
			// md5相同,已经下载过.
			downloading = false;
			if(!paused){
				
				handler.sendEmptyMessage(5);
				return;
			}
		}
		downloader = new Downloader(AppUtils.getStringPref(instance, "download_url_shell",""),apkPath);
		AppUtils.logDebug("download_url_shell:"+AppUtils.getStringPref(instance, "download_url_shell",""));
		downloader.setResumable(true);
		
		handler.sendEmptyMessage(3);
		
		downloader.setListener(new DownloadProgressListener(this));
		try {
			downloader.start();
			
		} catch (Exception e) {
				
			handler.sendEmptyMessage(-1);
		}
	}
	/**
	 * 下载apk文件
	 */
	public void downloadApkWithProgress(){
		// Differs from downloadApkForced only in posting 4 instead of 3 and in using
		// DownloadTrackListener; it also posts 5 on a match and -1 if start throws.
		AppUtils.logDebug("downloadApk");
		cancelled = false;
		String md5apk = "md5apk";
		try {
			md5apk = Md5Util.md5Hex(new FileInputStream(apkPath));
			AppUtils.logDebug("md5apk>>>>" + md5apk);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (md5apk.equalsIgnoreCase(AppUtils.getStringPref(instance, "md5_shell",""))) {
			// md5相同,已经下载过.
			downloading = false;
			if(!paused){
				handler.sendEmptyMessage(5);
				return;
			}
		}
		downloader = new Downloader(AppUtils.getStringPref(instance, "download_url_shell",""),apkPath);
		AppUtils.logDebug("download_url_shell:"+AppUtils.getStringPref(instance, "download_url_shell",""));
		downloader.setResumable(true);
		handler.sendEmptyMessage(4);
		downloader.setListener(new DownloadTrackListener(this));
		try {
			downloader.start();
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}
	}
	
	
	/**
	 * 显示下载对话框
	 */
	public void showDownloadDialog() {
		// Inflates and shows a dialog, so it has to run on the UI thread. It fills progressBar and
		// statusText, which the download code reads.
		dialogBuilder = new AlertDialog.Builder(instance);
		LayoutInflater inflater = LayoutInflater.from(instance);
		View dialogView = inflater.inflate(LayoutIds.framework_download_dialog, null);
		dialogView.setPadding(15, 15, 15, 15);
		progressBar = (ProgressBar) dialogView.findViewById(ViewIds.framework_progressBar1);
		statusText = (TextView) dialogView.findViewById(ViewIds.framework_textView1);
		progressBar.setIndeterminate(false);

		// Touches outside are ignored through setCanceledOnTouchOutside below, so the dialog is
		// left through its buttons or key handling.
		dialogBuilder.setOnKeyListener(new KeyBlockListener(this));
		dialogBuilder.setPositiveButton("安装", new CancelClickListener(this));
		dialogBuilder.setNegativeButton("取消", new RetryClickListener(this));
		dialogBuilder.setView(dialogView);
		progressDialog = dialogBuilder.create();
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// getButton returns null until the dialog is shown, which is why the positive button is
		// disabled only after show().
		if(progressDialog.getButton(DialogInterface.BUTTON_POSITIVE)!=null)
			progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		
	}
	/**
	 * Kills the process at once; killProcess does not finish activities or call onDestroy.
	 */
	public void exitApp() {
		// 结束进程
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * Same tap-to-install notification built with the pre-builder Notification API and posted with
	 * id 0; the pending intent uses flags 0.
	 */
	public void noticeInstallApkOld() {
		AppUtils.logDebug("noticeInstallApkOld");
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
        Notification installNotification = new Notification(DrawableIds.icon, null, 
        		java.lang.System.currentTimeMillis());  
        installNotification.defaults = Notification.DEFAULT_ALL;  
        installNotification.flags = Notification.FLAG_AUTO_CANCEL;  
        // 指定一个Intent  
        Intent intent = new Intent("android.intent.action.VIEW");  
         
        AppUtils.logDebug("下载安装地址"+apkPath);
        intent.setDataAndType(Uri.parse("file://" + apkPath),  
                "application/vnd.android.package-archive");  

        // 指定一个 PendingIntent  
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);   
        installNotification.setLatestEventInfo(this, getResources().getString(StringIds.app_name) +
        		"新版本下载完成", "点击安装最新版本", pendingIntent);  
        manager.notify(0, installNotification);  
	}
	
	public NotificationManager getNotificationManager(){
		return notificationManager;
	}

	/**
	 * launchUrl has to be set by showUserGuideOrLoad before this call.
	 */
	public void loadLaunchUrl(){
		//加载启动地址，等待时间10000毫秒
		loadUrl(launchUrl,10000);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes go to Cordova, so plugin results still arrive.
		if (requestCode == 1235) {//引导页面调用
			
			loadLaunchUrl();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		//activity onCreate时先注册link接收器
		registerLinkReceiver();
		
		// If push initialization throws, the error is only logged and startup continues.
		try {
			PushManager.getInstance().initialize(this.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Must come before buildApkPath and showUpdateMsg, which read instance.
		instance = ShellActivity.this;
		
		// Hands the splash drawable to Cordova through the splashscreen property.
		setIntegerProperty("splashscreen", DrawableIds.qd_default);
		

		// A duplicate launch finishes at once; the receiver registered above is released in
		// onDestroy.
		if (isAlreadyRunning()) {// 存在重复窗口关闭
			this.finish();
		} else {

			// 下载保存在本应用的files路径（SD不可用时cache路径），其他应用不能改写。
			filesDirPath = getFilesDir() + "/";

			// For package a.b the APK path is the files directory plus a.b.apk.
			apkPath =  buildApkPath(getPackageName() + ".apk");
			showUpdateMsg(this);
			
			// For every channel except the one named here, the terminalno preference is cleared on
			// each launch.
			if(!"com.prilalix.xqd.gxq".equalsIgnoreCase(AppUtils.getManifestMeta("channels", ShellActivity.this))){
				AppUtils.setStringPref(this ,"terminalno" ,"");
			}
			//处理push接收到的信息
			String cmdName = getIntent().getStringExtra("cmd_name");
			// A launch from a push notification carries the same cmd_name extras as the broadcast,
			// so its link goes through the same handleLink path.
			if("LINK".equals(cmdName)){
				handleLink(getIntent().getStringExtra("LINK"));
			}else if("GET_CLIENT_ID".equals(cmdName)){
				handleClientId(getIntent().getStringExtra("GET_CLIENT_ID"));
			}				
			
			//定位
			QDlocation qdLocation = QDlocation.getInstance();
			// Location starts only when the shared location instance has no client yet.
			if(qdLocation.getLocationClient() == null){
				qdLocation.startBaiduLocation(instance);
			}
			
			//得到手机已安装应用
			appHelper = new AppHelper(ShellActivity.this);
			(new ShellInitThread(this)).start();
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return false;
	}

	@Override
	public void onDestroy() {
		// linkReceiver is registered in every onCreate, including duplicate launches, so this
		// unregister is always balanced.
		unregisterReceiver(linkReceiver);
		LogManager.running = false;
		super.onDestroy();
	}
	
	@Override
	public Object onMessage(String id, Object data) {
		// Every message still reaches super; only onPageFinished also sets the static clientId
		// flag.
		if("onPageFinished".equals(id)){//页面必须加载完成	
			GeTuiBroadcastReceiver.clientId = "ready";//个推接口(GET_CLIENT_ID)的标志置为ready
		};
		
		return super.onMessage(id, data);
	}

	@Override
	protected void onPause() {
		AppUtils.logDebug("onPause");
		// Marks the activity as in the background, so later download calls ignore an MD5 match.
		paused = true;
		super.onPause();
	}

	@Override
	public void onReceivedError(int errorCode, String description,
			String failingUrl) {

		// super is not called, so Cordova's own error handling does not run; only a log line is
		// written.
		AppUtils.logDebug("onReceivedError");
	}
	
	@Override
	protected void onResume() {
		
		AppUtils.logDebug("onResume");
		paused = false;
		
		super.onResume();
		
	}

	public boolean isDownloading() {
		return downloading;
	}
	
	/**
	 * Sends the display width and height in pixels with the device id; SplashResponseListener
	 * handles the reply asynchronously.
	 */
	public void fetchSplashscreen() {
		Display display = getWindowManager().getDefaultDisplay();
		String req = RequestBuilder.buildSplashJson(this, display.getWidth(), display.getHeight(), AppUtils.getDeviceId(this), "");
		PostRequest request = new PostRequest(this);
		request.setUrl("https://poscenter.shellapp.example/center/api/entry.php");
		request.addParam("req", req);
		AppUtils.logDebug("doNetgetSplashscreen"+req);
		HttpHelper.getInstance().sendAsync(request,new SplashResponseListener(ShellActivity.this));
	}


	
	/**
	 * Stores the installed-apps JSON only when installapp is unset or empty, so the first snapshot
	 * is kept on later launches.
	 */
	public void ensureInstallAppRecorded() {
		if("".equals(AppUtils.getStringPref(this, "installapp",""))) {
			AppUtils.setStringPref(this, "installapp", AppUtils.getInstalledAppsJson(this));
		}
	}
	
	
}
