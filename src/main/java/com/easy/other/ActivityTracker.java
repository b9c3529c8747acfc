/*
 * Times screens by keying each resume time under the context's class name and logging the elapsed
 * milliseconds on the matching pause. init only stores the key and channel; the context it
 * receives is not used.
 */
package com.easy.other;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs how long each screen stays between onResume and onPause, with the app key and channel.
 */
public class ActivityTracker {

	private static String appKey;

	private static String channel;

	private static final Map<String, Long> resumeTimes = new HashMap<>();

	public static void init(Context context, String key, String channelName) {
		appKey = key;
		channel = channelName;
	}

	public static void onResume(Context context) {
		resumeTimes.put(context.getClass().getName(), SystemClock.elapsedRealtime());
	}

	public static void onPause(Context context) {
		String screen = context.getClass().getName();
		// Removed so a pause without a prior resume logs nothing; a resume at 1000 and a pause at
		// 4500 logs "3500ms".
		Long resumed = resumeTimes.remove(screen);
		if (resumed != null) {
			Logger.info("ActivityTracker", appKey + "/" + channel + " " + screen + " " + (SystemClock.elapsedRealtime() - resumed) + "ms");
		}
	}
}
