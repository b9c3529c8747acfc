package com.easy.other;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {

	public static Display getDisplay(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}
}
