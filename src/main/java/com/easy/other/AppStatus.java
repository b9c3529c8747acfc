/*
 * Holds the host's package name and the install-state enum that ActionBar maps to labels and click
 * actions.
 */
package com.easy.other;

/**
 * The host app's package name, set by DianJinPlatform.initialize, and the install states of an app.
 */
public class AppStatus {

	public static String packageName;

	public enum AppInstallState {
		APP_NOT_INSTALLED, APP_CAN_UPDATE, APP_INSTALLED, APP_DOWNLOAD_WAITING, APP_DOWNLOADING, APP_DOWNLOAD_PAUSE, APP_DOWNLOADED_NOT_INSTALL
	}
}
