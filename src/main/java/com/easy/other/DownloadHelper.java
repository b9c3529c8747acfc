/*
 * Builds local paths for downloaded APKs, stores the state of each download in the
 * "download_share" preferences, and sends numbered commands to easyDownloadService through
 * explicit intents. Each download's entries are keyed by its URL plus a suffix: "_key_url" holds
 * the state word, "_key_file_name" holds a package name, and "_progress" holds the saved progress.
 * The download directory and the service and receiver action strings all come from
 * AppStatus.packageName. They are computed once when the class loads and recomputed only in
 * resetDownloadState.
 */
package com.easy.other;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.easy.appdownload.DownloadReceiver;
import com.easy.appdownload.easyDownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadHelper {
	protected static final String storageRoot = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator;
	/**
	 * 下载文件默认目录 如 /sdcard/<package_name>/download
	 */
	protected static String downloadDir = storageRoot
			+ AppStatus.packageName
			+ File.separator
			+ "download";

	/**
	 * Recomputes the directory and the action strings from the current package name, then clears
	 * the manager's in-memory download state.
	 */
	public static void resetDownloadState() {
		downloadDir = storageRoot + AppStatus.packageName + File.separator
				+ "download";
		easyDownloadService.ACTION_DOWNLOAD_SERVICE = AppStatus.packageName;
		DownloadReceiver.ACTION_DOWNLOAD_HANDLE = AppStatus.packageName
				+ ".downloader";
		AppDownloadManager.getInstance().clear();
	}

	/**
	 * Does nothing unless a download is running; otherwise it sends command 7 to the service, then
	 * clears the manager state and saves it.
	 */
	public static void cancelAppDownload(Context context) {
		if (AppDownloadManager.getInstance().isAppDownloading()) {
			sendCommand(context, 7, null);
			AppDownloadManager.getInstance().clear();
			AppDownloadManager.getInstance().save();
		}
	}

	public static void sendCommandWithFileName(Context context,String url,String fileName){
		sendCommand(context, 6, url,fileName);
	}

	public static void sendCommandWithUrl(Context context,String url){
		sendCommand(context, 5, url);
	}

	public static void sendPauseCommand(Context context,String url){

		sendCommand(context, 3, url);
	}

	public static void sendDeleteCommand(Context context,String url){
		sendCommand(context, 4, url);
	}

	/**
	 * Uses the app's internal files directory when external storage is not mounted.
	 */
	public static String getDownloadDir(Context context) {
		String dirPath = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dirPath = downloadDir;
		} else {
			File dir = context.getFilesDir();
			dirPath = dir.getAbsolutePath();
		}
		return dirPath;
	}

	/**
	 * The file name comes from the URL's hash, so the same URL always maps to the same file: "a"
	 * gives "97.apk". A negative hash gives a name with a leading minus sign.
	 */
	public static String getApkFileName(String fileUrl) {
		return TextUtils.isEmpty(fileUrl) ? null : fileUrl.hashCode() + ".apk";
	}

	public static String getDownloadFilePath(Context context, String fileUrl) {
		String filePath = null;
		if (!TextUtils.isEmpty(fileUrl)) {
			filePath = getDownloadDir(context) + File.separator
					+ getApkFileName(fileUrl);
		}
		return filePath;
	}

	/**
	 * Returns "" when no progress was saved for this URL.
	 */
	public static String getDownloadProgress(Context context, String fileUrl) {
		SharedPrefsHelper spf = SharedPrefsHelper.getPrefs(context,
				"download_share");
		return spf.getString(fileUrl + "_progress", "");
	}

	public static String getDownloadUrl(Context context, String fileUrl) {
		SharedPrefsHelper spf = SharedPrefsHelper.getPrefs(context,
				"download_share");
		return spf.getString(fileUrl + "_key_url", "");
	}

	protected static void markDownloading(Context context, String fileUrl,
			String packageName) {
		saveDownloadState(context, fileUrl, packageName, "downloading");
	}

	protected static void markWaiting(Context context, String fileUrl,
			String packageName) {
		saveDownloadState(context, fileUrl, packageName, "waiting");
	}

	/**
	 * Saves the progress and sets the state to "pause", leaving the file-name entry as it was.
	 */
	protected static void pauseDownload(Context context, String fileUrl,
			String progress) {
		SharedPrefsHelper spf = SharedPrefsHelper.getPrefs(context,
				"download_share");
		spf.putString(fileUrl + "_progress", progress);
		spf.putString(fileUrl + "_key_url", "pause");
		spf.commit();
	}

	protected static void removeDownloadRecord(Context context, String fileUrl) {
		SharedPrefsHelper spf = SharedPrefsHelper.getPrefs(context,
				"download_share");
		spf.remove(fileUrl + "_key_url");
		spf.remove(fileUrl + "_key_file_name");
		spf.remove(fileUrl + "_progress");
		spf.commit();
	}

	protected static List<DownloadRecord> listDownloadRecords(Context context) {
		List<DownloadRecord> urls = new ArrayList<DownloadRecord>();
		SharedPrefsHelper spf = SharedPrefsHelper.getPrefs(context,
				"download_share");
		// Only "_key_url" entries produce records, in the map's iteration order. The file name is
		// null when no "_key_file_name" entry was written for that URL.
		Map<String, ?> records = spf.getAll();
		for (Map.Entry<String, ?> entry : records.entrySet()) {
			String key = entry.getKey();
			if (key.endsWith("_key_url")) {
				String url = key.replace("_key_url", "");
				String fileName = (String) records.get(url + "_key_file_name");
				urls.add(new DownloadRecord(url, fileName));
			}
		}

		return urls;
	}

	/**
	 * 直接写入sharedpreferences，没有商定机制(什么时候读，什么时候写之类)
	 */
	private static void saveDownloadState(Context context, String fileUrl,
			String packageName, String urlState) {
		SharedPrefsHelper spf = SharedPrefsHelper.getPrefs(context,
				"download_share");
		spf.putString(fileUrl + "_key_url", urlState);
		spf.putString(fileUrl + "_key_file_name", packageName);
		// Starting a download discards saved progress, while "waiting" keeps it for a later
		// resume.
		if ("downloading".equalsIgnoreCase(urlState)) {
			spf.remove(fileUrl + "_progress");
		}
		spf.commit();
	}

	private static void sendCommand(Context context,int cmd, String fileUrl) {
		sendCommand(context, cmd, fileUrl, null);
	}

	private static void sendCommand(Context context, int cmd, String fileUrl,
			String fileName) {
		Logger.logDebug("DownloadManager",
				"executeDownloadCommand called.");
		// The intent names the service class explicitly; the command code goes in "type", and
		// "file_url" and "file_name" are added only when not null.
		Intent srvIntent = new Intent(easyDownloadService.ACTION_DOWNLOAD_SERVICE);
		srvIntent.setClass(context, easyDownloadService.class);

		if (null != fileUrl) {
			srvIntent.putExtra("file_url", fileUrl);
		}

		if (fileName != null)
			srvIntent.putExtra("file_name", fileName);

		srvIntent.putExtra("type", cmd);
		context.startService(srvIntent);
	}

	/**
	 * Pairs a download URL with the package name stored under its "_key_file_name" key.
	 */
	protected static class DownloadRecord {
		protected String url;
		protected String fileName;

		protected DownloadRecord(String url, String fileName) {
			this.url = url;
			this.fileName = fileName;
		}
	}
}
