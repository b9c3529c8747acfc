/*
 * Keeps the screen's bean for each URL and copies onto it the state and progress of the manager's
 * record for that URL, loading the records first if needed.
 */
package com.easy.other;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins the bean a screen shows with the download record AppDownloadManager holds for its URL.
 */
public class DownloadBeanLookup {

	private static final Map<String, AppDetail> categoryBeans = new HashMap<>();

	/**
	 * The screen's bean takes the record's state and progress, and is what getCategoryBean returns
	 * for its URL from now on.
	 */
	public static void bind(Context context, AppDetail bean) {
		// Ensures the records are loaded before the lookup.
		init(context);
		AppDetail record = getMainBean(bean.getDownloadUrl());
		if (record != null) {
			bean.setAppInstallState(record.getAppInstallState());
			bean.setProgress(record.getProgress());
		}
		// Stored even when no record exists; a later bind for the same URL replaces the earlier
		// bean.
		categoryBeans.put(bean.getDownloadUrl(), bean);
	}

	public static AppDetail getCategoryBean(String url) {
		return categoryBeans.get(url);
	}

	public static AppDetail getMainBean(String url) {
		return AppDownloadManager.getInstance().getDownloadBeanByUrl(url);
	}

	public static void init(Context context) {
		AppDownloadManager.getInstance().load(context);
	}
}
