/*
 * Two install helpers. installApk opens the system installer on the file that DownloadHelper's
 * path gives for a URL. refresh brings every saved record's state in line with the packages the
 * device actually has.
 */
package com.easy.other;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.easy.DianJinPlatform;

import java.io.File;

public class ApkInstaller {

	/**
	 * Opens the system installer for the file downloaded from url.
	 */
	public static void installApk(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(DownloadHelper.getDownloadFilePath(context, url))), "application/vnd.android.package-archive");
		// Needed because the context may be the application's, and starting an activity from a
		// non-activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Makes each record's state follow the device: installed when its package is, and an
	 * uninstalled one back to downloaded or not installed, by whether its file is still there.
	 */
	public static void refresh() {
		Context context = DianJinPlatform.sContext;
		// Before initialize there is no context to ask, so no record changes.
		if (context == null) {
			return;
		}
		for (AppDetail bean : AppDownloadManager.getInstance().getAll()) {
			boolean installed;
			try {
				// Throws NameNotFoundException when the package is absent, which is how the test
				// tells installed from not.
				context.getPackageManager().getPackageInfo(bean.getPackageName(), 0);
				installed = true;
			} catch (PackageManager.NameNotFoundException e) {
				installed = false;
			}
			if (installed) {
				bean.setAppInstallState(AppStatus.AppInstallState.APP_INSTALLED);
			} else if (bean.getAppInstallState() == AppStatus.AppInstallState.APP_INSTALLED) {
				boolean downloaded = new File(DownloadHelper.getDownloadFilePath(context, bean.getDownloadUrl())).exists();
				bean.setAppInstallState(downloaded ? AppStatus.AppInstallState.APP_DOWNLOADED_NOT_INSTALL : AppStatus.AppInstallState.APP_NOT_INSTALLED);
			}
		}
	}
}
