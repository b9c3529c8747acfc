/*
 * Starts the SDK. initialize must be called once, before any screen opens, to fill the static
 * state the rest of the SDK reads: the application context, the app id and key, and the host's
 * package name. It then resets the download state, loads the saved download records, registers the
 * shared DownloadReceiver for its action, and starts the screen timer.
 */
package com.easy;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.easy.appdownload.DownloadReceiver;
import com.easy.other.ActivityTracker;
import com.easy.other.AppDownloadManager;
import com.easy.other.AppStatus;
import com.easy.other.DownloadHelper;
import com.easy.other.PlatformDataHub;

/**
 * The SDK's start: a host app calls initialize once before it opens any of the SDK's screens.
 */
public class DianJinPlatform {

	/**
	 * Null until initialize runs; ButtonFactory, ApkInstaller.refresh and AppDownloadManager.save
	 * all read it.
	 */
	public static Context sContext;

	/**
	 * The screens' colour styles, in the order of DownloadBar.ButtonColor.
	 */
	public enum OfferWallStyle {
		BLUE, BROWN, PINK, ORANGE
	}

	public static void initialize(Context context, int appId, String appKey) {
		// The application context, so that holding it statically does not keep any screen alive.
		sContext = context.getApplicationContext();
		PlatformDataHub.setAppId(appId);
		PlatformDataHub.setAppKey(appKey);
		AppStatus.packageName = sContext.getPackageName();
		DownloadHelper.resetDownloadState();
		AppDownloadManager.getInstance().load(sContext);
		IntentFilter filter = new IntentFilter(DownloadReceiver.ACTION_DOWNLOAD_HANDLE);
		// From Android 13 a receiver registered at runtime must state whether other apps may send
		// to it; NOT_EXPORTED limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			sContext.registerReceiver(DownloadReceiver.getInstance(), filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			sContext.registerReceiver(DownloadReceiver.getInstance(), filter);
		}
		ActivityTracker.init(sContext, appKey, "dianjin_sdk");
	}
}
