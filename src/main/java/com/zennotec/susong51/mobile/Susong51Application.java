/*
 * Process-wide setup that runs once when the application starts. It forces the Simplified Chinese
 * locale, initialises the database helper and the image loader, and checks the Umeng app key,
 * wiping app data if the key has changed. If auto-login is enabled, it copies the saved
 * credentials into LoginCache. It then registers a receiver for finished downloads, which
 * addDownload feeds. The injected fields are filled by the generated subclass before onCreate
 * runs.
 */
package com.zennotec.susong51.mobile;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EApplication;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zennotec.susong51.mobile.cache.LoginCache;
import com.zennotec.susong51.mobile.datasource.DBHelper;
import com.zennotec.susong51.mobile.receiver.DownloadCompleteReceiver;
import com.zennotec.susong51.mobile.receiver.DownloadCompleteReceiver_;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.DataCleanManager;
import com.zennotec.susong51.mobile.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Locale;

@EApplication
public class Susong51Application extends Application {

	@Pref
	ConfigPrefs_ configPrefs;

	@Bean
	DataCleanManager dataCleanManager;

	@Bean
	LoginCache loginCache;
	
	private DownloadCompleteReceiver completeReceiver;

	@Override
	public void onCreate() {
		initLanguage();
		DBHelper.init(this);

		initImageLoader(getApplicationContext());
		checkAppKey();

		// Login state is restored only when auto-login is enabled. Otherwise the LoginCache stays
		// as the bean created it.
		if (configPrefs.autoLogin().get()) {
			loginCache.setLogin(true);
			loginCache.setUsername(configPrefs.username().get());
			loginCache.setPassword(configPrefs.password().get());
		}

		completeReceiver = new DownloadCompleteReceiver_();
		// The receiver is created only here and stays registered for the life of the process, so
		// addDownload needs onCreate to have run first.
		registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/**
	 * 初始化为中文
	 */
	private void initLanguage() {
		Configuration config = getResources().getConfiguration();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// This overrides the device locale for this process's resources, whatever the system
		// language is.
		config.locale = Locale.SIMPLIFIED_CHINESE;
		getResources().updateConfiguration(config, dm);
	}

	/**
	 * 初始化图片加载器
	 */
	private static void initImageLoader(Context context) {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).build();
		// Threads run at NORM_PRIORITY - 2, which is 3. LIFO loads the most recently requested
		// image first, and disk cache files are named by MD5 hash.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(
				Thread.NORM_PRIORITY - 2).defaultDisplayImageOptions(defaultOptions).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(
				new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 检查appKey，appKey变化时清除缓存
	 */
	private void checkAppKey() {
		String appKey = null;
		try {
			ApplicationInfo appi = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			appKey = appi.metaData.getString("UMENG_APPKEY");
		} catch (PackageManager.NameNotFoundException e) {
			MobclickAgent.reportError(this, e);
		}

		// A null or empty key changes nothing. On first run the key is only stored. If the stored
		// key is "a" and the manifest has "b", data is cleared and then "b" is saved.
		if (StringUtils.isNotEmpty(appKey)) {
			if (configPrefs.appKey().exists()) {
				if (!configPrefs.appKey().get().equals(appKey)) {
					clearData();
					configPrefs.appKey().put(appKey);
				}
			} else {
				configPrefs.appKey().put(appKey);
			}
		}
	}

	private void clearData() {
		// The "splcgk" directory under external storage is handed to the cleaner together with the
		// app's own data.
		File tmpPath = new File(Environment.getExternalStorageDirectory(), "splcgk");
		dataCleanManager.cleanApplicationData(this, tmpPath.getPath());
	}
	
	public void addDownload(long downloadId, String filePath) {
		// The id and path are passed to the receiver, which can match them when the download
		// finishes.
		completeReceiver.addDownload(downloadId, filePath);
	}
}
