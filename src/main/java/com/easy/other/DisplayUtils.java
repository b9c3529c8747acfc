/*
 * Small display helpers: the default display, a size formatted for the locale, and a dp value
 * rounded to pixels.
 */
package com.easy.other;

import android.content.Context;
import android.text.format.Formatter;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {

	public static Display getDisplay(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	public static String formatFileSize(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}

	public static int dpToPx(Context context, float dp) {
		// Adds 0.5 before truncating, so positive values round half up: 7dp at density 1.5 gives
		// 10.5 + 0.5, which is 11px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
