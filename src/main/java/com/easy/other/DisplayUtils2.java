package com.easy.other;

import android.content.Context;
import android.text.format.Formatter;

public class DisplayUtils2 {

	public static String formatFileSize(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
