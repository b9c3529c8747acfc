/*
 * Makes the title bar's two buttons with the style's normal and pressed images, laid out for a
 * RelativeLayout parent. They are built on DianJinPlatform.sContext, so initialize must run first.
 */
package com.easy.other;

import android.graphics.Color;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.easy.DianJinPlatform;

/**
 * The title bar's buttons, made on DianJinPlatform.sContext: back on the left, edit on the right.
 */
public class ButtonFactory {

	public enum ButtonType {
		BACK, DOWNLOAD_EDIT
	}

	public static Button create(ButtonType type, DianJinPlatform.OfferWallStyle style) {
		Button button = new Button(DianJinPlatform.sContext);
		ButtonTheme theme = ThemeResources.getTheme(style);
		button.setBackgroundDrawable(ThemeResources.getStateDrawable(DianJinPlatform.sContext, theme.getNormalBackground(), theme.getPressedBackground()));
		button.setTextColor(Color.WHITE);
		// 64 by 36dp, vertically centred, with 8dp on both sides.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(DianJinPlatform.sContext, 64), DisplayUtils.dpToPx(DianJinPlatform.sContext, 36));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		int margin = DisplayUtils.dpToPx(DianJinPlatform.sContext, 8);
		params.setMargins(margin, 0, margin, 0);
		// Every type other than BACK becomes the right-hand edit button.
		if (type == ButtonType.BACK) {
			button.setText("返回");
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else {
			button.setText("编辑");
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		button.setLayoutParams(params);
		return button;
	}
}
