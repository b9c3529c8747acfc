/*
 * Creates a fresh TextView on DianJinPlatform.sContext, which must be set before the first call,
 * and styles it by type. REMAIN_FILE_SIZE has no case of its own and takes the default style.
 */
package com.easy.other;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easy.DianJinPlatform;

/**
 * The SDK's styled text views, made on DianJinPlatform.sContext.
 */
public class TextViewFactory {

	public enum TextViewType {
		APPSUMMARY, REMAIN_FILE_SIZE, TITLE
	}

	public static TextView create(TextViewType type) {
		TextView textView = new TextView(DianJinPlatform.sContext);
		switch (type) {
		case TITLE:
			// Sizes given as plain numbers are in scaled pixels.
			textView.setTextSize(20);
			textView.setTextColor(Color.WHITE);
			textView.setTypeface(Typeface.DEFAULT_BOLD);
			textView.setGravity(Gravity.CENTER);
			// The CENTER_IN_PARENT rule is honoured by a RelativeLayout parent.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			textView.setLayoutParams(params);
			break;
		case APPSUMMARY:
			textView.setTextSize(12);
			textView.setTextColor(Color.DKGRAY);
			break;
		default:
			textView.setTextSize(12);
			textView.setTextColor(Color.GRAY);
			break;
		}
		return textView;
	}
}
